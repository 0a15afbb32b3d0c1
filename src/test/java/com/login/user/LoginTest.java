/*
 * Drives Login end to end. Each test resets the Login and ApiClient singletons and the provider
 * cache, and proxies the ApiClient's HTTP client through the server. It queues the answers and
 * reads the app's result from a blocking queue. Successes queue their object and failures their
 * code, so the assertions compare against a LookupMode, a Boolean or an int. Main-looper time is
 * advanced by hand to release delayed work, and sent() reads back each JSON body the library
 * posted.
 */
package com.login.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import app.gateway.ApiClient;
import app.gateway.LookupMode;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.Logger;
import com.gg.user.provider.ProviderFactory;
import com.gg.user.provider.impl.AdjustProviderImpl;
import com.gg.user.provider.impl.SolarProviderImpl;
import com.reyun.solar.engine.SolarEngineManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Drives the library as an app does; a MockWebServer, as the HTTP proxy, plays the gateway and the
// country lookup.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /**
   * Every request through the proxied client reaches this server whatever host its URL names, so
   * the gateway and ip-api.com answers come from one queue, in request order.
   */
  final MockWebServer server = new MockWebServer();
  final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
  Application app;

  @Before
  public void setUp() {
    // Statics outlive a test in Robolectric, so the singletons and the provider cache are cleared
    // before each test.
    Login.instance = null;
    ApiClient.instance = null;
    ProviderFactory.cache.clear();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void configIsPlainOrBase64Json() throws Exception {
    // The default config has debug on; the test expects the packed resource to give a config with
    // debug off and DE first in countries.
    assertTrue(Login.getInstance(app).debugEnabled);
    Login.instance = null;
    var packed = app.getResources().getIdentifier("packed", "raw", app.getPackageName());
    var login = Login.getInstance(app, packed);
    assertEquals(false, login.debugEnabled);
    assertEquals("DE", login.config.getJSONArray("countries").get(0));
    Login.instance = null;
    Login.getInstance(app, app.getResources().getIdentifier("loose", "raw", app.getPackageName()));
    login().go(); // a debug entry that isn't a boolean leaves go() working
    idleFor(0);
    // Two answers are queued because, as the tests below show, a go() can make two gateway
    // requests.
    assertEquals(LookupMode.NONE, result("{\"mode\": 2}", "{\"mode\": 2}"));
  }

  @Test
  public void unreadableConfigOrContextThrows() {
    // android.R.string.ok is not a config resource; the test expects 1001 to reach the callback
    // before getInstance throws.
    var error = assertThrows(Error.class,
        () -> Login.getInstance(app, android.R.string.ok, into(results)));
    assertEquals("No config data.", error.getMessage());
    assertEquals(1001, results.poll());
    // Any Context that is not the Application itself, even a wrapper around it, is rejected.
    error = assertThrows(Error.class, () -> Login.getInstance(new ContextWrapper(app)));
    assertEquals("Context must be Application.", error.getMessage());
  }

  @Test
  public void noNetworkGives1004ToTheLatestCallback() {
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    var stale = new LinkedBlockingQueue<Object>();
    // Both 1004s go to results: the second getInstance replaces the first callback, and
    // go(callback) overrides the registerCallback made just before it.
    Login.getInstance(app, into(stale));
    Login.getInstance(app, into(results)).go();
    Login.instance.registerCallback(into(stale));
    Login.instance.go(into(results));
    assertEquals(List.of(1004, 1004), new ArrayList<>(results));
    assertTrue(stale.isEmpty());
  }

  @Test
  public void preferredProviderElseFirstPresent() {
    // The test expects Solar for this app, cached so the same object comes back; a new, unattached
    // Application gets Adjust instead.
    var provider = ProviderFactory.getCachedProvider(app);
    assertTrue(provider instanceof SolarProviderImpl);
    assertSame(provider, ProviderFactory.getCachedProvider(app));
    assertTrue(ProviderFactory.findProvider(new Application()) instanceof AdjustProviderImpl);
  }

  @Test
  public void adjustStartsInSandboxWhenDebugElseProductionOnlyOnce() {
    var levels = new ArrayList<String>();
    // Records each level with production or sandbox, to see how initialize started Adjust.
    AdjustFactory.setLogger(new Logger() {
      @Override
      public void setLogLevel(LogLevel level, boolean production) {
        super.setLogLevel(level, production);
        levels.add(level + (production ? " production" : " sandbox"));
      }
    });
    adjust();
    var login = Login.getInstance(app);
    login.initialize("adjust-token");
    assertEquals("VERBOSE sandbox", levels.get(levels.size() - 1));
    // A second initialize on the same Login throws.
    var error = assertThrows(Error.class, () -> login.initialize("adjust-token"));
    assertEquals("Don't call me again.", error.getMessage());
    // A fresh Login with the packed config, whose debug is off, starts Adjust in production at
    // INFO.
    Login.instance = null;
    Login.getInstance(app, app.getResources().getIdentifier("packed", "raw", app.getPackageName()))
        .initialize("adjust-token");
    assertEquals("INFO production", levels.get(levels.size() - 1));
  }

  @Test
  public void adjustVersionCheck() {
    // The accepted minimum lies between 5.0.0, which is rejected, and 5.0.1, which is accepted;
    // the android prefix is part of the input.
    AdjustProviderImpl.checkMinVersion("android5.0.1");
    AdjustProviderImpl.checkMinVersion("android5.0.10");
    assertThrows(Error.class, () -> AdjustProviderImpl.checkMinVersion("android4.38.2"));
    assertThrows(Error.class, () -> AdjustProviderImpl.checkMinVersion("android5.0.0"));
  }

  @Test
  public void solarStartsWithListenerAndDebug() {
    Login.getInstance(app).initialize("solar-key");
    // SolarEngineManager keeps the config it was given, so the test can check the listener and the
    // debug flag that initialize set.
    var config = SolarEngineManager.getInstance().config;
    assertSame(ProviderFactory.getCachedProvider(app), config.attributionListener);
    assertTrue(config.debugModel);
  }

  @Test
  public void firstLaunchWaitsFiveSecondsForAttribution() throws Exception {
    adjust();
    login().go();
    // At 4.9 s of looper time nothing has been sent; the next 100 ms reaches five seconds and lets
    // the mode request out.
    idleFor(4900);
    assertEquals(0, server.getRequestCount());
    idleFor(100);
    assertEquals(LookupMode.ATTRIBUTION_ONLY, result("{\"mode\": 1}", "{\"mode\": 1}"));
  }

  @Test
  public void adjustAttributionEndsTheWaitAsTag() throws Exception {
    var adjust = adjust();
    login().go();
    var attribution = new AdjustAttribution();
    attribution.network = "ads";
    // The attribution ends the wait at once: idleFor(0) runs what it posted. The tag sent is the
    // attribution's toString().
    adjust.onAttributionRead(attribution);
    idleFor(0);
    assertEquals(LookupMode.NONE, result("{\"mode\": 2}", "{\"mode\": 2}"));
    assertEquals(attribution.toString(), sent().getString("tag"));
  }

  @Test
  public void solarSendsAndroidIdAndListenerTag() throws Exception {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    login().go();
    var solar = (SolarProviderImpl) ProviderFactory.getCachedProvider(app);
    // Calling the listener directly plays the SDK reporting attribution; the tag sent is this JSON
    // in compact form.
    solar.onAttributionSuccess(new JSONObject("{\"channel\": \"ads\"}"));
    idleFor(0);
    assertEquals(LookupMode.ATTRIBUTION_ONLY, result("{\"mode\": 1}", "{\"mode\": 1}"));
    var sent = sent();
    assertEquals("device-1", sent.getString("deviceId"));
    assertEquals("{\"channel\":\"ads\"}", sent.getString("tag"));
  }

  @Test
  public void solarFailuresEndTheWaitWithoutTag() throws Exception {
    // With Solar and no attribution, the request goes out after idleFor(0) with no tag, and a
    // later onAttributionFail leaves the tag null.
    login().go();
    idleFor(0);
    assertEquals(LookupMode.NONE, result("{\"mode\": 2}", "{\"mode\": 2}"));
    assertTrue(sent().isNull("tag"));
    ((SolarProviderImpl) ProviderFactory.getCachedProvider(app)).onAttributionFail(7);
    assertNull(ApiClient.instance.tag);
  }

  @Test
  public void failedIdFallsBackToAndroidId() {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
    var login = login();
    // IdCallback is built by hand: both a failure and a success whose JSON carries no ID leave
    // deviceId as the Android ID.
    new IdCallback(login, ProviderFactory.getCachedProvider(app)).onFailed(1005, "no id");
    assertEquals("device-2", ApiClient.instance.deviceId);
    ApiClient.instance.deviceId = null;
    new IdCallback(login, ProviderFactory.getCachedProvider(app)).onSuccess(new JSONObject());
    assertEquals("device-2", ApiClient.instance.deviceId);
  }

  @Test
  public void rememberedTagSkipsTheWait() throws Exception {
    var login = login();
    // notifyResult stores the tag, so go() sends without any looper advance.
    login.notifyResult(true, "seen");
    login.go();
    assertEquals(LookupMode.NONE, result("{\"mode\": 2}", "{\"mode\": 2}"));
    Login.instance = null;
    ApiClient.instance = null;
    // Fresh singletons still send "seen", because the ApiClient constructor reads the saved tag
    // from preferences.
    login().go();
    assertEquals(LookupMode.NONE, result("{\"mode\": 2}", "{\"mode\": 2}"));
    // Four bodies: the test expects two gateway requests for each of the two go() calls, all
    // carrying the saved tag.
    for (int i = 0; i < 4; i++) {
      assertEquals("seen", sent().getString("tag"));
    }
  }

  @Test
  public void ipFirstLetsOnlyListedCountriesThrough() throws Exception {
    var login = login();
    login.notifyResult(true, "seen");
    login.go();
    assertEquals(LookupMode.NONE,
        result("{\"mode\": 0}", "{\"countryCode\": \"US\"}", "{\"mode\": 2}"));
    sent();
    // The second request is the country lookup, a plain GET to ip-api.com sent through the proxy.
    assertEquals("GET http://ip-api.com/json/ HTTP/1.1", server.takeRequest().getRequestLine());
    login.go();
    // A 500 followed by a country outside the list: the test expects false, not a failure code.
    assertEquals(Boolean.FALSE, result("", "{\"countryCode\": \"FR\"}"));
  }

  @Test
  public void failuresReachTheApp() throws Exception {
    var login = login();
    login.notifyResult(true, "seen");
    login.go();
    // A bad answer at any step gives 1003: non-JSON text, a mode out of range, or a lookup answer
    // without countryCode.
    assertEquals(1003, result("{\"mode\": 1}", "not json"));
    login.go();
    assertEquals(1003, result("{\"mode\": 1}", "{\"mode\": 3}"));
    login.go();
    assertEquals(1003, result("{\"mode\": 0}", "{\"status\": \"fail\"}"));
    // With the server down the connection fails, which gives 1002.
    server.shutdown();
    login.go();
    assertEquals(1002, result());
  }

  /**
   * Successes queue their object and failures only their code, so a single queue holds both kinds
   * of result.
   */
  static Callback into(BlockingQueue<Object> queue) {
    return new Callback() {
      @Override
      public void onSuccess(Object obj) {
        queue.add(obj);
      }

      @Override
      public void onFailed(int code, String msg) {
        queue.add(code);
      }
    };
  }

  /**
   * ApiClient.getInstance returns the existing instance, so the config only matters if none exists
   * yet. This must run after Login.getInstance and before go().
   */
  Login login() {
    var login = Login.getInstance(app, into(results));
    ApiClient.getInstance(app, login.config).httpClient =
        new OkHttpClient.Builder().proxy(server.toProxyAddress()).build();
    return login;
  }

  AdjustProviderImpl adjust() {
    var adjust = new AdjustProviderImpl(app);
    // Putting Adjust in the cache under app makes ProviderFactory hand back this object instead of
    // its own choice.
    ProviderFactory.cache.put(app, adjust);
    return adjust;
  }

  // The app's result once the gateway has given these answers in turn.
  Object result(String... answers) throws Exception {
    // An empty string becomes a 500. Queueing after go() works because the client waits for the
    // server's answer.
    for (var answer : answers) {
      server.enqueue(answer.isEmpty() ? new MockResponse().setResponseCode(500)
          : new MockResponse().setBody(answer));
    }
    // Gives null after five seconds without a result, which then fails the caller's assertion.
    return results.poll(5, TimeUnit.SECONDS);
  }

  JSONObject sent() throws Exception {
    // takeRequest with a timeout gives null when nothing arrives, so this throws instead of
    // hanging.
    return new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
  }

  static void idleFor(long millis) {
    // Runs the paused main looper's tasks that fall due within this much fake time; 0 runs only
    // the tasks already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }
}
