// Stand-in for the Solar Engine SDK's attribution listener (see SolarEngineManager).
package com.reyun.solar.engine;

import org.json.JSONObject;

public interface OnAttributionListener {
  void onAttributionSuccess(JSONObject attribution);

  void onAttributionFail(int code);
}
