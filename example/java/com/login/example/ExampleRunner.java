/*
 * Starts MainActivity under Robolectric with a fixed Android ID, then waits for the app's result.
 * Before that, it points Java's HTTP proxy properties at the url from Login's config. It must set
 * them before the activity starts, because onCreate already begins the requests.
 */
package com.login.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.login.user.Login;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs the example app under Robolectric against the gateway stand-in (stubs/Gateway.java), which
// also answers the country lookup: Java's HTTP proxy setting points that lookup at it.
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
  @Test
  public void run() throws Exception {
    var app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
    var gateway = new URL(Login.getInstance(app).config.getString("url"));
    System.setProperty("http.proxyHost", gateway.getHost());
    // URL.getPort() gives -1 when the config url names no port, so that url must carry an explicit
    // one.
    System.setProperty("http.proxyPort", String.valueOf(gateway.getPort()));
    var activity = Robolectric.setupActivity(MainActivity.class);
    // Runs main-thread tasks due within five seconds of fake looper time. The network answers come
    // on OkHttp's threads, which is why the latch is needed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    // Both callbacks count the latch down, so a failure result also passes; the test fails only
    // when nothing arrives within ten seconds.
    assertTrue("no result", activity.done.await(10, TimeUnit.SECONDS));
  }
}
