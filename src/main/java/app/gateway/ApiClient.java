/*
 * Holds the gateway state that the library shares: the config, a private preferences store, the
 * attribution tag, the device ID and the OkHttp client. requestMode saves the tag and POSTs tag
 * and deviceId as JSON to the config's url. It then turns the answer's mode number into a
 * LookupMode for the callback. read() is the answer parser that CountryCallback reuses as well.
 * The callers set tag and deviceId before calling requestMode.
 */
package app.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.login.user.Callback;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class ApiClient {
  /**
   * Process-wide instance; getInstance keeps the first config it was given and ignores later ones,
   * so the tests null it between runs.
   */
  public static ApiClient instance;
  public final JSONObject config;
  public final SharedPreferences preferences;
  public OkHttpClient httpClient = new OkHttpClient();
  public String tag;
  public String deviceId;

  public ApiClient(Context context, JSONObject config) {
    this.config = config;
    preferences = context.getSharedPreferences("gateway", Context.MODE_PRIVATE);
    // The tag saved by an earlier requestMode, so a new instance starts with it; null if none was
    // ever saved.
    tag = preferences.getString("tag", null);
  }

  public static ApiClient getInstance(Context context, JSONObject config) {
    if (Objects.isNull(instance)) {
      instance = new ApiClient(context, config);
    }
    return instance;
  }

  public void requestMode(Callback callback) {
    // The tag is saved before the request goes out, so it is kept even when the request fails;
    // apply() writes in the background.
    preferences.edit().putString("tag", tag).apply();
    var body = new JSONObject();
    try {
      // With org.json, put with a null value removes the key, so a missing tag or deviceId is left
      // out of the body.
      body.put("tag", tag).put("deviceId", deviceId);
    } catch (Exception e) {
      log("err: " + e);
    }
    var request = new Request.Builder().url(config.optString("url"))
        .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
    // Both callbacks run on OkHttp's dispatcher thread, not on the caller's thread.
    httpClient.newCall(request).enqueue(new okhttp3.Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        callback.onFailed(1002, e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) {
        var answer = read(response, callback);
        if (Objects.nonNull(answer)) {
          var modes = LookupMode.values();
          var mode = answer.optInt("mode", -1);
          // Example: {"mode": 3} is past the three constants and gives 1003; a missing mode
          // defaults to -1 and also gives 1003.
          if (mode < 0 || mode >= modes.length) {
            callback.onFailed(1003, "mode: " + answer);
          } else {
            callback.onSuccess(modes[mode]);
          }
        }
      }
    });
  }

  // The JSON of a 2xx answer; else null, and the callback gets 1003.
  static JSONObject read(Response response, Callback callback) {
    // try-with-resources closes the response on every path, including the failure path.
    try (response) {
      if (!response.isSuccessful()) {
        throw new IOException("HTTP " + response.code());
      }
      return new JSONObject(response.body().string());
    } catch (Exception e) {
      callback.onFailed(1003, e.toString());
      return null;
    }
  }

  public void log(String msg) {
    // optBoolean gives false for a missing key or for a value it can't read as a boolean, so
    // logging stays off.
    if (config.optBoolean("debug")) {
      Log.d("[sg]", msg);
    }
  }
}
