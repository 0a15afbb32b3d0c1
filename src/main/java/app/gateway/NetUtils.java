/*
 * Reports whether the active network is connected; no active network, for which Android gives null
 * info, gives false.
 */
package app.gateway;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetUtils {
  public static boolean isNetworkAvailable(Context context) {
    var manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    var info = manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
