/*
 * Relays each result to whatever Login.callback holds at the moment of the call, so a callback
 * registered later still receives it. When no callback is set, the result is dropped.
 */
package com.login.user;

import java.util.Objects;

public final class CallbackForwarder implements Callback {
  public final Login login;

  public CallbackForwarder(Login login) {
    this.login = login;
  }

  @Override
  public final void onSuccess(Object o) {
    if (Objects.nonNull(login.callback)) {
      login.callback.onSuccess(o);
    }
  }

  @Override
  public final void onFailed(int code, String msg) {
    if (Objects.nonNull(login.callback)) {
      login.callback.onFailed(code, msg);
    }
  }
}
