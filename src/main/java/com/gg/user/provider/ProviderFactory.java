/*
 * Picks and builds one Provider per Context by reflection. Each ProviderInfo pairs an
 * implementation class with an SDK class, and an adapter counts as usable only when both load. A
 * string resource named preferred_provider may name the implementation to try first. Otherwise
 * adapters are tried in array order, Adjust before Solar, and getCachedProvider stores the first
 * one that builds.
 */
package com.gg.user.provider;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

abstract public class ProviderFactory {
  public static final ConcurrentHashMap<Context, Provider> cache = new ConcurrentHashMap<>();
  public static final ProviderInfo[] adapters;

  static {
    var adjustInfo = new ProviderInfo(
        "com.gg.user.provider.impl.AdjustProviderImpl",
        "com.adjust.sdk.Adjust"
    );
    var solarInfo = new ProviderInfo(
        "com.gg.user.provider.impl.SolarProviderImpl",
        "com.reyun.solar.engine.SolarEngineManager"
    );
    adapters = new ProviderInfo[]{
        adjustInfo, solarInfo
    };
  }

  /**
   * computeIfAbsent runs findProvider only when the Context has no entry yet; if findProvider
   * throws, nothing is stored and the Error reaches the caller.
   */
  public static Provider getCachedProvider(Context context) {
    return cache.computeIfAbsent(
        context,
        ProviderFactory::findProvider
    );
  }

  public static Provider findProvider(Context context) {
    String preferredName = null;

    try {
      var id = context.getResources().getIdentifier(
          "preferred_provider",
          "string",
          context.getPackageName()
      );
      if (id != 0) {
        preferredName = context.getString(id);
      }
    } catch (Exception ignored) {
    }
    if (preferredName != null && !preferredName.isEmpty()) {
      for (ProviderInfo info : adapters) {
        // The resource must hold the full implementation class name, e.g.
        // com.gg.user.provider.impl.SolarProviderImpl; a short name matches nothing and falls
        // through to the ordered scan.
        if (info.className.equals(preferredName)) {
          var preferred = instantiateProvider(context, info);
          if (preferred != null) {
            return preferred;
          }
        }
      }
    }
    // Fallback scan in array order; it may try the preferred adapter a second time if it failed
    // above.
    for (var info : adapters) {
      var provider = instantiateProvider(context, info);
      if (provider != null) {
        return provider;
      }
    }
    throw new Error("hooray");
  }

  public static Provider instantiateProvider(Context context, ProviderInfo info) {
    try {
      // Loaded only as a presence check: a missing SDK throws ClassNotFoundException, which is
      // logged here and returned as null.
      Class.forName(info.sdkClassName);
      var providerClass = Class.forName(info.className);
      // The implementation needs a public constructor taking a single Context.
      @SuppressWarnings("unchecked") var constructor =
          providerClass.getConstructor(Context.class);
      return (Provider) constructor.newInstance(context);
    } catch (Exception e) {
      var TAG = "[sg]";
      Log.e(TAG, e.toString());
      return null;
    }
  }
}
