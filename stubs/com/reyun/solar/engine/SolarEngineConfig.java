// Stand-in for the Solar Engine SDK's config (see SolarEngineManager).
package com.reyun.solar.engine;

/**
 * Plain holder of an attribution listener and debug flag; Builder.build() sets neither.
 */
public final class SolarEngineConfig {
  public OnAttributionListener attributionListener;
  public boolean debugModel;

  public void setOnAttributionListener(OnAttributionListener listener) {
    attributionListener = listener;
  }

  public void setDebugModel(boolean debug) {
    debugModel = debug;
  }

  public static final class Builder {
    public SolarEngineConfig build() {
      return new SolarEngineConfig();
    }
  }
}
