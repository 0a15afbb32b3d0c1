/*
 * Connects the Adjust SDK to the shared Provider contract. initialize checks the SDK version, then
 * starts Adjust in sandbox or production mode based on Login's debug flag, and requests
 * attribution. Attribution never goes back through the caller's Callback: Adjust delivers it to
 * onAttributionRead, which passes it to Login.notifyResult, while getId answers the Callback
 * directly.
 */
package com.gg.user.provider.impl;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionReadListener;
import com.login.user.Callback;
import com.login.user.Login;
import com.gg.user.provider.Provider;

public final class AdjustProviderImpl extends Provider implements OnAttributionReadListener {

    public AdjustProviderImpl(Context context) {
        super(context);
    }

    // Throws if the reported Adjust SDK version is older than 5.0.1
    public static void checkMinVersion(String currentVersion) {
        String minVersion = "5.0.1";
        String currentVersionNum = currentVersion.replace("android", "");
        int result;
        if (currentVersionNum == null) {
            result = -1;
        } else {
            String[] pre = minVersion.split("\\.");
            String[] op = currentVersionNum.split("\\.");

            result = 0;
            int minLen = Math.min(pre.length, op.length);
            // Segments are compared without parsing numbers. A longer digit string counts as
            // larger, and strings of equal length compare lexicographically, so "10" beats "9".
            // For "android5.0.0", the third segment compares "1" with "0", result becomes 1, and
            // the method throws.
            for (int i = 0; i < minLen; i++) {
                int preV = pre[i].length();
                int opV = op[i].length();
                result = preV - opV;
                if (result != 0) {
                    break;
                }

                result = pre[i].compareTo(op[i]);
                if (result != 0) {
                    break;
                }
            }

            // When every shared segment matches, the version with more segments counts as newer,
            // so "5.0" against 5.0.1 gives 3 - 2 = 1 and throws.
            if (result == 0) {
                result = pre.length - op.length;
            }
        }

        if (result > 0) {
            throw new Error("Adjust version: " + currentVersion + " is too old, must be >= " + minVersion);
        }
    }

    @Override
    public void initialize(String appToken) {
        // The check runs when Adjust hands its version string to this callback, not inline.
        Adjust.getSdkVersion(AdjustProviderImpl::checkMinVersion);

        boolean debugEnabled = Login.getInstance(_mContext).debugEnabled;
        AdjustConfig config = new AdjustConfig(_mContext, appToken, debugEnabled ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(debugEnabled ? LogLevel.VERBOSE :LogLevel.INFO);
        Adjust.initSdk(config);

        // Starts an attribution read right after init. The result arrives in onAttributionRead.
        Adjust.getAttribution(this);
    }

    @Override
    public void getAttribution(Callback callback) {
        // The callback argument is unused here. The result reaches Login through onAttributionRead
        // instead.
        Adjust.getAttribution(this);
    }

    @Override
    public void getId(Callback callback) {
        Adjust.getAdid(callback::onSuccess);
    }

    @Override
    public void onAttributionRead(AdjustAttribution attribution) {
        Login.getInstance(_mContext).notifyResult(true, attribution);
    }
}
