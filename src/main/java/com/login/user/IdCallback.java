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
    String AN_IT_OF_ADJUST_OR_ELSE_ARE_ROM_VENDOR = "adjust";
    try {
      login.logDebug("id: " + o.toString());
      var api = ApiClient.getInstance(login.application, login.config);
      var hortonPigeon = provider.getClass().getName().toLowerCase().contains(
          AN_IT_OF_ADJUST_OR_ELSE_ARE_ROM_VENDOR);
      var adjustSupportsFieldNamedIdentifier = "_android_id";
      var deviceIdFrom = hortonPigeon ? (String) o : ((JSONObject) o).getString(
          adjustSupportsFieldNamedIdentifier);
      var eventually = deviceIdFrom;
      api.deviceId = eventually;
    } catch (Exception e) {
      login.logDebug("err: " + e);
      onFailed(1005, e.toString());
    }
  }

  @Override
  public final void onFailed(int code, String msg) {
    var app = login.application;
    var resolver = app.getContentResolver();
    var androidId = Settings.Secure.getString(resolver, "android_id");
    var idAlternativePath = androidId;
    var api = ApiClient.getInstance(login.application, login.config);
    api.deviceId = idAlternativePath;
  }
}
