/*
 * Handles the IP-country lookup's answer for an ApiClient. A transport error gives 1002, and a
 * non-2xx or non-JSON answer gives 1003 through ApiClient.read. An answer without countryCode also
 * gives 1003. Otherwise the callback gets a Boolean.
 */
package app.gateway;

import com.login.user.Callback;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

// Answers the country lookup: true when the IP's country is in the config's "countries".
public final class CountryCallback implements okhttp3.Callback {
  public final ApiClient api;
  public final Callback callback;

  public CountryCallback(ApiClient api, Callback callback) {
    this.api = api;
    this.callback = callback;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    callback.onFailed(1002, e.toString());
  }

  @Override
  public void onResponse(Call call, Response response) {
    var answer = ApiClient.read(response, callback);
    if (Objects.isNull(answer)) {
      return;
    }
    // An answer such as {"status": "fail"} has no countryCode, so it ends here with 1003.
    if (!answer.has("countryCode")) {
      callback.onFailed(1003, "country: " + answer);
      return;
    }
    var country = answer.optString("countryCode");
    api.log("country: " + country);
    var countries = api.config.optJSONArray("countries");
    var listed = false;
    // A missing countries array lists nothing, so the result is false. Matching is exact and
    // case-sensitive: "us" does not match "US".
    for (int i = 0; Objects.nonNull(countries) && i < countries.length(); i++) {
      listed |= country.equals(countries.optString(i));
    }
    callback.onSuccess(listed);
  }
}
