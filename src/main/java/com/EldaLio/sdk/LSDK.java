/*
 * Shared helper that passes init and login results to the game's account listener, asks before
 * quitting, and sends role data to the platform. The exit dialog does nothing until the player
 * confirms. Role reports are only logged: the game gets no callback for them.
 */
package com.EldaLio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.EldaLio.common.ExitListener;
import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.http.RequestParamsFactory;
import com.EldaLio.remote.retrofit.progress.ProgressSubscriber;
import com.EldaLio.remote.retrofit.progress.SubscriberOnNextListener;
import com.EldaLio.remote.retrofit.util.RetrofitUtil;
import com.EldaLio.remote.retrofit.util.TransformUtil;
import com.EldaLio.utils.DialogUtil;
import com.EldaLio.utils.LLog;

/**
 * 把结果交给游戏设置的 UserApiListenerInfo，处理退出和角色数据上报
 */
public class LSDK {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static LSDK instance;

    public static synchronized LSDK getInstance() {
        if (instance == null) {
            instance = new LSDK();
        }
        return instance;
    }

    /**
     * @param code 0：初始化结果，1001：登录结果
     */
    public void send(int code, Object data) {
        // The listener is read from FuseSDK.userlistenerinfo at call time. Codes other than 0 and
        // 1001 are ignored.
        switch (code) {
            case 0:
                FuseSDK.userlistenerinfo.onInit(data);
                break;

            case 1001:
                FuseSDK.userlistenerinfo.onLogin(data);
                break;
        }
    }

    public void exit(final Activity activity, final ExitListener exitListener) {
        DialogUtil.showTipTwoDialog(activity, "确定退出游戏吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null, in which case confirming only finishes the activity.
                if (exitListener != null) {
                    exitListener.onExit();
                }
                // Runs after the game's callback, so the callback still sees a live activity.
                activity.finish();
            }
        }, "退出");
    }

    public static void setExtData(Context context, ExtraDataInfo extraDataInfo) {
        // The signing key must be the same one the platform server checks with.
        String params = TransformUtil.getParams(RequestParamsFactory.getExtData(context, extraDataInfo), AppConfig.SECRETTOKEN + AppConfig.appKey);
        // No progress dialog, so this can be called without blocking the screen; both outcomes
        // only go to the log.
        RetrofitUtil.getInstance().setExtData(params, new ProgressSubscriber<>(false, context, new SubscriberOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LLog.e("角色数据上报结果 = " + result);
            }

            @Override
            public void onError(String e) {
                LLog.e("角色数据上报失败 = " + e);
            }
        }));
    }
}
