/*
 * Passes the mode returned by the gateway to Login.handleStrategy. On failure it goes on with
 * IP_FIRST, so the flow never stops at this step.
 */
package com.login.user;

import app.gateway.LookupMode;

public final class IpLookupCallback implements Callback {
  public final Login login;

  public IpLookupCallback(Login login) {
    this.login = login;
  }

  @Override
  public final void onSuccess(Object o) {
    var mode = (LookupMode) o;
    login.handleStrategy(mode);
  }

  @Override
  public final void onFailed(int code, String msg) {
    LookupMode fallback = LookupMode.IP_FIRST;
    login.handleStrategy(fallback);
  }
}
