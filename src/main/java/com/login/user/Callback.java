/*
 * Two-outcome result interface shared by the providers, the gateway client and Login.
 */
package com.login.user;

public interface Callback {
  void onSuccess(Object obj);
  void onFailed(int code, String msg);
}
