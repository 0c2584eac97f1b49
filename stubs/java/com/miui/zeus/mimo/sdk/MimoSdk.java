/*
 * Stand-in for the ad SDK, which can't be had here: init starts it for any non-empty app id.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

public class MimoSdk {
    private static boolean ready;

    /** @return whether the SDK started */
    public static boolean init(Context context, String appId) {
        ready = !TextUtils.isEmpty(appId);
        return ready;
    }

    public static boolean isSdkReady() {
        return ready;
    }
}
