/*
 * Stand-in for the store's game SDK (sign-in and billing), which can't be had here. Sign-in
 * answers 0 with a local account; payment answers unpaid (-18003). Only a test's own call may
 * set another result code.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.UUID;

public class MiCommplatform {
    private static MiCommplatform instance;

    public int loginCode = 0;
    public int payCode = -18003;
    public MiBuyInfoOnline lastOrder;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, loginCode == 0 ? new MiAccountInfo("local-player", UUID.randomUUID().toString()) : null);
    }

    public void miUniPayOnline(Activity activity, MiBuyInfoOnline order, Bundle extra, OnPayProcessListener listener) {
        lastOrder = order;
        listener.finishPayProcess(payCode);
    }
}
