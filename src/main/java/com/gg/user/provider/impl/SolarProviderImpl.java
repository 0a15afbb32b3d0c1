/*
 * Connects the SolarEngine SDK to the Provider contract. initialize pre-initializes with the app
 * key, registers this object as the attribution listener and starts the SDK using Login's debug
 * flag. Requests for attribution and preset properties answer the Callback synchronously, while
 * attribution the SDK pushes goes to Login.notifyResult.
 */
package com.gg.user.provider.impl;

import android.content.Context;
import android.util.Log;

import com.login.user.Callback;
import com.login.user.Login;
import com.gg.user.provider.Provider;
import com.reyun.solar.engine.OnAttributionListener;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;

import org.json.JSONObject;

public final class SolarProviderImpl extends Provider implements OnAttributionListener {

    public SolarProviderImpl(Context context) {
        super(context);
    }

    @Override
    public void initialize(String appKey) {
        SolarEngineManager.getInstance().preInit(_mContext, appKey);

        SolarEngineConfig config = new SolarEngineConfig.Builder().build();
        // Registered before initialize so that attribution pushed by the SDK reaches
        // onAttributionSuccess or onAttributionFail.
        config.setOnAttributionListener(this);
        boolean debugEnabled = Login.getInstance(_mContext).debugEnabled;
        config.setDebugModel(debugEnabled);
        SolarEngineManager.getInstance().initialize(_mContext, appKey, config, code -> {
            if (debugEnabled) {
                Log.d("[Solar]", "init code: " + code);
            }
        });
    }

    @Override
    public void getAttribution(Callback callback) {
        JSONObject attribution = SolarEngineManager.getInstance().getAttribution();
        // Reads the SDK's current attribution. A null result is reported as failure code 1005
        // instead of being passed on.
        if (attribution == null) {
            callback.onFailed(1005, "no attribution");
        } else {
            callback.onSuccess(attribution);
        }
    }

    @Override
    public void getId(Callback callback) {
        JSONObject properties = SolarEngineManager.getInstance().getPresetProperties();
        if (properties == null) {
            callback.onFailed(1005, "no id");
        } else {
            callback.onSuccess(properties);
        }
    }

    @Override
    public void onAttributionSuccess(JSONObject attribution) {
        Login.getInstance(_mContext).notifyResult(true, attribution);
    }

    @Override
    public void onAttributionFail(int code) {
        // On failure, Login receives the SDK's int code in place of an attribution object.
        Login.getInstance(_mContext).notifyResult(false, code);
    }
}
