/*
 * Acts on the gate decision, which is parsed from the result's string form. A true decision goes
 * on to ApiClient.requestMode, whose results reach the app callback; any other value is reported
 * as a success carrying Boolean.FALSE.
 */
package com.login.user;

import app.gateway.ApiClient;

public final class GateCallback implements Callback {
  public final Login login;

  public GateCallback(Login login) {
    this.login = login;
  }

  @Override
  public final void onSuccess(Object o) {
    // parseBoolean accepts only "true" in any letter case, so "yes" or "1" count as false.
    var proceed = Boolean.parseBoolean(o.toString());
    if (proceed) {
      var api = ApiClient.getInstance(login.application, login.config);
      var forwarder = login.callbackForwarder;
      api.requestMode(forwarder);
    } else {
      var forwarder = login.callbackForwarder;
      forwarder.onSuccess(Boolean.FALSE);
    }
  }

  @Override
  public final void onFailed(int code, String msg) {
    login.callbackForwarder.onFailed(code, msg);
  }
}
