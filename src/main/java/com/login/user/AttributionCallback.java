/*
 * Turns attribution results into Login.notifyResult calls. Any non-null result counts as success;
 * on failure the code and message are joined into one string, e.g. 3 and "x" give "3x".
 */
package com.login.user;

import java.util.Objects;

public final class AttributionCallback implements Callback {
  public final Login login;

  public AttributionCallback(Login login) {
    this.login = login;
  }

  @Override
  public final void onSuccess(Object o) {
    var success = Objects.nonNull(o);
    login.notifyResult(success, o);
  }

  @Override
  public final void onFailed(int code, String msg) {
    login.notifyResult(false, code + msg);
  }
}
