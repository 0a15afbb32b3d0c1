/*
 * In onCreate it gets the Login singleton with itself as the callback, initializes it with a token
 * and calls go(). The outcome comes back through onSuccess or onFailed. Each prints the outcome
 * and releases the done latch that ExampleRunner waits on.
 */
package com.login.example;

import android.app.Activity;
import android.os.Bundle;

import com.login.user.Callback;
import com.login.user.Login;

import java.util.concurrent.CountDownLatch;

// The host app's part: what an app does with the library at start.
public class MainActivity extends Activity implements Callback {
  /**
   * Starts at one; whichever callback fires first brings it to zero, and later calls leave it at
   * zero.
   */
  public final CountDownLatch done = new CountDownLatch(1);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    var login = Login.getInstance(getApplication(), this);
    login.initialize("example-app-token");
    login.go();
  }

  @Override
  public void onSuccess(Object obj) {
    System.out.println("onSuccess: " + obj);
    done.countDown();
  }

  @Override
  public void onFailed(int code, String msg) {
    System.out.println("onFailed: " + code + " " + msg);
    done.countDown();
  }
}
