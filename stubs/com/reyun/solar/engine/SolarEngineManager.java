// Stand-in for the Solar Engine attribution SDK, which no registry here serves: it keeps what it is
// given and has no attribution server, so getAttribution() is always null.
package com.reyun.solar.engine;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

public final class SolarEngineManager {
  private static final SolarEngineManager instance = new SolarEngineManager();
  public Context context;
  public SolarEngineConfig config;

  public interface OnInitializationCallback {
    void onInitializationCompleted(int code);
  }

  public static SolarEngineManager getInstance() {
    return instance;
  }

  public void preInit(Context context, String appKey) {
    this.context = context;
  }

  public void initialize(Context context, String appKey, SolarEngineConfig config,
      OnInitializationCallback callback) {
    preInit(context, appKey);
    this.config = config;
    callback.onInitializationCompleted(0);
  }

  public JSONObject getAttribution() {
    return null;
  }

  public JSONObject getPresetProperties() {
    var properties = new JSONObject();
    try {
      properties.put("_android_id",
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    } catch (Exception e) {
      return null;
    }
    return properties;
  }
}
