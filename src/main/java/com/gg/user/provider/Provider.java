/*
 * Abstract base for attribution providers built on the Application context: subclasses are set up
 * with an app id, then report attribution and a device id asynchronously through a Callback.
 */
package com.gg.user.provider;

import android.app.Application;
import android.content.Context;

import com.login.user.Callback;

abstract public class Provider {
  protected final Context _mContext;

  public Provider(Context context) {
    assert context instanceof Application;
    _mContext = context;
  }

  abstract public void initialize(String appId);

  abstract public void getAttribution(Callback cb);

  abstract public void getId(Callback cb);
}
