/*
 * Stores the device id on the shared ApiClient once the provider returns it. When the provider
 * fails, or its result can't be read, the system ANDROID_ID is stored instead.
 */
package com.login.user;

import app.gateway.ApiClient;

import android.provider.Settings;

import com.gg.user.provider.Provider;

import org.json.JSONObject;

public final class IdCallback implements Callback {
  public final Provider provider;
  public final Login login;

  public IdCallback(Login login, Provider provider) {
    this.login = login;
    this.provider = provider;
  }

  @Override
  public final void onSuccess(Object o) {
    try {
      login.logDebug("id: " + o.toString());
      var api = ApiClient.getInstance(login.application, login.config);
      // Providers whose class name contains "adjust" in any letter case return the id as a String.
      // Other providers return a JSONObject that holds it under _android_id.
      var isAdjust = provider.getClass().getName().toLowerCase().contains("adjust");
      api.deviceId = isAdjust ? (String) o : ((JSONObject) o).getString("_android_id");
    } catch (Exception e) {
      login.logDebug("err: " + e);
      // A failed cast or a missing _android_id key ends up here, so deviceId is still set, through
      // the fallback.
      onFailed(1005, e.toString());
    }
  }

  @Override
  public final void onFailed(int code, String msg) {
    // The code and message are ignored; the fallback id is read from Settings.Secure.
    var app = login.application;
    var resolver = app.getContentResolver();
    var androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    var api = ApiClient.getInstance(login.application, login.config);
    api.deviceId = androidId;
  }
}
