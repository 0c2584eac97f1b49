/*
 * Connects a game to the MiCommplatform login and payment calls and to MimoSdk interstitial,
 * rewarded-video and banner ads, all through one shared FuseSDK instance. initAdSDK stores the ad
 * listener and the placement names and starts MimoSdk. A later init then preloads ads: it resolves
 * each placement name through a signed server request (getServerConfigAdIdByName) into a server ad
 * id and a type, and caches each loaded worker in mAdObjectMap under that id. playAd resolves the
 * name again, then either shows a cached worker that is ready or loads a new one and shows it, and
 * closing an ad starts the next preload. Login hands the platform uid and session to a signed
 * server login whose result goes to LSDK with code 1001 and sets the static login flag. onDestroy
 * recycles the workers it holds and empties the cache.
 */
package com.EldaLio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.EldaLio.common.ExitListener;
import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.common.IOnAdListener;
import com.EldaLio.common.UserApiListenerInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.bean.FuseInitDao;
import com.EldaLio.remote.bean.LoginDao;
import com.EldaLio.remote.bean.PayOrderDao;
import com.EldaLio.remote.http.RequestParamsFactory;
import com.EldaLio.remote.retrofit.progress.ProgressSubscriber;
import com.EldaLio.remote.retrofit.progress.SubscriberOnNextListener;
import com.EldaLio.remote.retrofit.util.RetrofitUtil;
import com.EldaLio.remote.retrofit.util.TransformUtil;
import com.EldaLio.utils.DialogUtil;
import com.EldaLio.utils.LLog;
import com.EldaLio.utils.LUtils;
import com.google.gson.Gson;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The ad workers, the cache and the ad listener live in instance fields, but the login flag and
 * the user listener are static, so logout, setUserListener and getLoginState work without
 * getInstance.
 */
public class FuseSDK {
    /**
     * Created lazily by getInstance and never reset, so every caller shares the same ad state.
     */
    private static FuseSDK instance = null;
    /**
     * Set only by setUserListener; logout dereferences it, so setUserListener must run before any
     * logout.
     */
    static UserApiListenerInfo userlistenerinfo; //  LSDK 把结果交给它
    /**
     * Becomes true when the server login returns data and false on logout; nothing else writes it.
     */
    private static boolean isLogin = false;

    /**
     * Set by init and cast to Activity for the preload, so a non-Activity context fails there.
     */
    Context mContext;
    /**
     * Holds the listener most recently passed to exit, which also forwards it to LSDK.
     */
    ExitListener exitlistener;

    /**
     * Refers to the IAdWorker created last by any of preLoadInsertAd, loadInsertVideoAdAndPlay or
     * playBannerAd; each listener uses its own captured worker rather than this field, because a
     * later load can replace the field at any time.
     */
    private IAdWorker mWorker;
    /**
     * Refers to the reward-video worker created last by preLoadInspireAd or loadInspireAdAndPlay;
     * onDestroy recycles it.
     */
    private IRewardVideoAdWorker rewardVideoAdWorker; //  激励视频广告
    private IAdWorker mBannerWorker; //  当前的 Banner 广告
    private FrameLayout mBannerContainer; //  当前 Banner 广告的容器

    /**
     * Written by initAdSDK; preLoadAd walks it, and with null or an empty list no preload happens.
     */
    private List<String> mPlacementIdList; //  cp传入的广告id集合

    /**
     * Holds the result of MimoSdk.init. preLoadAd, playAd, playInsertAd and playInspireAd read it,
     * while the banner path asks MimoSdk.isSdkReady instead.
     */
    public boolean isADInitSuccess = false;
    private boolean isAdInit = false;

    /**
     * May stay null; every ad callback checks it before forwarding, so events without a listener
     * are dropped.
     */
    private IOnAdListener mOnAdListener = null;

    /**
     * Maps a server ad id to a loaded IAdWorker or IRewardVideoAdWorker. Only the preload
     * onAdLoaded callbacks put entries, so a second preload for the same id replaces the first,
     * the play paths read it, and onDestroy empties it.
     */
    private HashMap<String, Object> mAdObjectMap = new HashMap<>();

    public static FuseSDK getInstance() {
        // Off the main thread the exception is thrown and caught at once, so the only effect is a
        // printed stack trace and the instance is still returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                throw new Exception("The SDK must use in the main thread");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Checks twice, the second time under the lock, so two threads racing on the first call
        // still end with a single instance.
        if (instance == null) {
            synchronized (LSDK.class) {
                if (instance == null) {
                    instance = new FuseSDK();
                }
            }
        }
        return instance;
    }


    /**
     * 获取当前账户的登录状态
     *
     * @return true：已登录，false：未登录
     */
    public boolean getLoginState() {
        // Reflects the static flag, so the value is shared by the whole process, not by this
        // instance.
        return isLogin;
    }


    /**
     * 初始化方法
     *
     * @param context        上下文（必须为Activity实例）
     * @param fuseInitConfig 聚合初始化类
     */
    public void init(final Context context, FuseInitDao fuseInitConfig) {
        // The config is only logged; a null config is accepted and changes nothing.
        if (fuseInitConfig != null) {
            LLog.e("小米初始化返回的参数 = " + fuseInitConfig.toString());
        }

        // The context must be an Activity, because the cast on the preload call throws
        // ClassCastException otherwise; init does not call checkIsActivity.
        mContext = context;
        // Reports code 0 with "success" to LSDK straight away, before any ad request, so
        // initialisation succeeds even if every preload later fails.
        LSDK.getInstance().send(0, "success");
        // The preload depends on initAdSDK having run first, because only that call sets
        // mPlacementIdList; if init comes first, preLoadAd logs and returns.
        preLoadAd((Activity) mContext);
    }

    /**
     * 广告预加载
     * 请务必在初始化成功后加载广告，不然拿不到广告位id集合，就不会加载广告
     *
     * @param activity
     */
    private void preLoadAd(final Activity activity) {
        // A null activity or a missing placement list ends the preload silently apart from the log
        // line, and no later retry is scheduled.
        if (activity == null) return;
        if (mPlacementIdList == null || mPlacementIdList.size() <= 0) {
            Log.e("米盟广告预加载", "cp初始化没有传广告位id集合");
            return;
        }
        // The wait and the requests run on their own thread, so init does not block the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is read once; after the sleep the requests go out whether or not
                // MimoSdk.init ever succeeded.
                if (!isADInitSuccess) {
                    try {
                        // Waits three seconds when initAdSDK did not start the ad SDK.
                        Thread.sleep(3000);
                    } catch (Exception e) {

                    }
                }

                // Each placement name costs one server request, and every answer arrives on the UI
                // thread because getServerConfigAdIdByName posts it through runOnUiThread.
                for (String placementId : mPlacementIdList) {
                    /**
                     * 根据cp穿入的广告位名称，请求服务器配置的广告信息
                     */
                    getServerConfigAdIdByName(activity, placementId, new IFetchAdIdListener() {
                        @Override
                        public void fetchAdIdSuccess(String serverConfigAdId, int fetchAdTypeId) {
                            // Only type ids 3 and 4 start a preload; any other id, such as a
                            // banner, is ignored, so nothing is cached for it and its play path
                            // loads on demand.
                            switch (fetchAdTypeId) {
                                case 3:  //  后台配置的是插屏广告
                                    preLoadInsertAd(activity, serverConfigAdId, IOnAdListener.Ad_Type.Ad_Type_Insert);
                                    break;

                                case 4:  //  后台配置的是激励广告
                                    preLoadInspireAd(activity, serverConfigAdId, IOnAdListener.Ad_Type.Ad_Type_Inspire);
                                    break;

                                default:
                                    break;
                            }

                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Called only by payment; it rejects null and non-Activity contexts with a RuntimeException
     * before any payment object is built.
     */
    private void checkIsActivity(Context context) {
        if (context == null) {
            throw new RuntimeException("init初始化方法的context不能为空");
        }
        if (!(context instanceof Activity)) {
            throw new RuntimeException("初始化的参数必须为 Activity 实例");
        }
    }

    /**
     * 广告初始化
     *
     * @param activity
     * @param appId
     * @param placementIdList
     * @param onAdListener
     */
    public void initAdSDK(Activity activity, String appId, List<String> placementIdList, IOnAdListener onAdListener) {

        // Starts the ad SDK and stores the listener and the placement list. Preloading reads the
        // list later, in init.
        mOnAdListener = onAdListener;
        // The list is kept by reference, so later changes made by the caller are seen by
        // preLoadAd.
        mPlacementIdList = placementIdList;
        // When MimoSdk.init returns false, playAd shows a toast and returns for every ad type, and
        // preLoadAd still waits three seconds before sending its requests.
        isADInitSuccess = MimoSdk.init(activity, appId);
    }

    /**
     * 登录
     *
     * @param activity
     */
    public void login(final Activity activity) {
        // MiCommplatform runs its own login UI and reports a result code and an account object to
        // the listener.
        MiCommplatform.getInstance().miLogin(
                activity, new OnLoginProcessListener() {
                    public void finishLoginProcess(final int code,
                                                   final MiAccountInfo miAccountInfo) {

                        // The result is moved to the UI thread, so the toasts and the follow-up
                        // server login start from there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (miAccountInfo != null) {
                                    LLog.e("miAccount = " + miAccountInfo.toString());
                                }
                                LLog.e("code   -->  " + code);

                                // Code -18006 and code -102 each show their own toast, 0 continues
                                // to the server login, -12 is ignored without a toast, and any
                                // other code shows the failure toast.
                                switch (code) {
                                    case -18006:
                                        FuseSDK.this.Toast(activity, "登录操作正在进行中");
                                        break;

                                    case -102:
                                        FuseSDK.this.Toast(activity, "登录失败");
                                        break;

                                    case 0:
                                        // On code 0 the account object is used without a null
                                        // check, so a success code always expects account data.
                                        String uid = miAccountInfo.getUid();
                                        String session = miAccountInfo.getSessionId();
                                        LLog.e("uid = " + uid + "\n" + "session = " + session);
                                        /**
                                         * 将sessionId传递给游戏后台进行验证
                                         */
                                        FuseSDK.this.login(activity, uid, session, "", "");
                                        break;

                                    case -12:

                                        break;

                                    default:
                                        FuseSDK.this.Toast(activity, "登录失败");
                                        break;
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 支付
     *
     * @param context
     * @param payOrderDao
     */

    public void payment(final Context context, final PayOrderDao payOrderDao) {

        // Runs first, so a bad context fails before the order is built or the platform is called.
        checkIsActivity(context);

        final MiBuyInfoOnline online = new MiBuyInfoOnline();
        // The game's order id is passed through unchanged as the platform's cp order id.
        online.setCpOrderId(payOrderDao.getOrderId());
        // The amount is a decimal string: "6.00" splits on the literal dot into "6" and "00" and
        // gives 6, "12" gives 12, and "0.99" gives 0. An integer part such as "" from ".5" makes
        // Integer.valueOf throw NumberFormatException, which is outside the try and reaches the
        // caller.
        String amount = payOrderDao.getAmount();
        // 取金额的整数部分作为米币数
        online.setMiBi(Integer.valueOf(amount.split("\\.")[0]));
        // Carries the player's role details as string extras under fixed keys; null getters simply
        // store null values.
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", payOrderDao.getBalance());
        mBundle.putString("vip", payOrderDao.getVip());
        mBundle.putString("lv", payOrderDao.getLevel());
        mBundle.putString("partyName", payOrderDao.getPartyName());
        mBundle.putString("roleName", payOrderDao.getRoleName());
        mBundle.putString("roleId", payOrderDao.getRoleId());
        mBundle.putString("serverName", payOrderDao.getServerName());

        try {

            // The try covers only exceptions thrown while the call starts; the payment result
            // comes later through finishPayProcess.
            MiCommplatform.getInstance().miUniPayOnline((Activity) context, online, mBundle, new OnPayProcessListener() {
                public void finishPayProcess(final int code) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            LLog.e("小米 充值回调 ： code  --> " + code);
                            // Only codes 0, -18003 and -18004 show a toast, and any other code
                            // passes silently; none of the codes is reported to the game from
                            // here.
                            switch (code) {
                                case 0:      // 购买成功。
                                    FuseSDK.this.Toast((Activity) context, "支付成功");
                                    break;

                                case -18003: //购买失败。
                                    FuseSDK.this.Toast((Activity) context, "支付失败");
                                    break;

                                case -18004: //取消支付
                                    FuseSDK.this.Toast((Activity) context, "已取消支付");
                                    break;
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // This toast is shown only when starting the payment throws, not for a failed result.
            Toast((Activity) context, "支付异常");
            LLog.e("支付异常   ------>   " + e.getMessage());
        }
    }

    /**
     * @param activity
     * @param msg
     */
    public void Toast(final Activity activity, final String msg) {
        // With a null activity nothing is shown; otherwise the toast is posted to the UI thread,
        // so the helper may be called from any thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 退出
     *
     * @param activity     上下文
     * @param exitListener 退出监听
     */
    public void exit(Activity activity, ExitListener exitListener) {

        // The listener is stored here and also handed on, so LSDK drives the exit flow.
        exitlistener = exitListener;

        LSDK.getInstance().exit(activity, exitListener);
    }


    /**
     * 退出账户，让用户再次登录
     * @param context Activity实例上下文
     */
    public static void logout(Activity context) {
        // The flag is cleared before onLogout is called, so getLoginState already returns false
        // inside the callback; a null user listener throws NullPointerException after the flag is
        // cleared.
        isLogin = false;
        userlistenerinfo.onLogout("logout");
    }

    /**
     * 设置SDK账户登录的结果监听(必须设置)
     * @param userListenerInfo 账户登录结果监听
     */
    public static void setUserListener(UserApiListenerInfo userListenerInfo) {
        // Replaces any previous listener; only one listener is kept.
        userlistenerinfo = userListenerInfo;
    }

    /**
     * 设置扩展数据
     * @param context               Activity实例上下文
     * @param extraDataInfo         数据类
     */
    public static void setExtData(Context context, ExtraDataInfo extraDataInfo) {

        // Pure delegation; no state is kept in this class.
        LSDK.setExtData(context, extraDataInfo);
    }

    /**
     * 当前Activity的回调接口实现
     * @param activity              Activity实例上下文
     */
    public static void onResume(Activity activity) {

    }


    /**
     * 当前Activity的回调接口实现
     * @param activity 上下文Activity
     */
    public static void onPause(Activity activity) {
    }

    /**
     * 当前Activity的回调接口实现
     * @param activity 上下文Activity
     */
    public static void onRestart(Activity activity) {
    }

    /**
     * 当前Activity的回调接口实现
     * @param intent Intent
     */
    public static void onNewIntent(Intent intent) {
    }

    /**
     * 当前Activity的回调接口实现
     * @param activity    Activity上下文Activity
     * @param requestCode 请求代码
     * @param resultCode  返回代码
     * @param data        相应数据Intent
     */
    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
    }

    /**
     * 数据登录封装方法
     * @param context   上下文
     * @param uid       渠道ID
     * @param token     渠道Token
     * @param userName  渠道角色名（非必需）
     * @param data      渠道数据（非必需）
     */
    private void login(final Context context, String uid, String token, String userName, String data) {

        // A new CompositeSubscription is made for every call and holds only this request; it is
        // not kept in a field.
        CompositeSubscription mSubscriptions = new CompositeSubscription();
        // RequestParamsFactory builds the request map from the context and the four login values.
        HashMap<String, Object> params = RequestParamsFactory.getFuseLoginParamsData(context, uid, token, userName, data);
        // TransformUtil.getParams turns the map into the request string, given the concatenation
        // of AppConfig.SECRETTOKEN and AppConfig.appKey; getServerConfigAdIdByName uses the same
        // pair.
        String signedParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        Subscription subscription = RetrofitUtil.getInstance()
                .fuseLogin(signedParams, new ProgressSubscriber<>(true, context, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onNext(String json) {
                        Gson gson = new Gson();
                        // The JSON is parsed into LoginDao before the flag is set, so a parse
                        // exception leaves isLogin false and sends nothing to LSDK.
                        LoginDao loginDao = gson.fromJson(json, LoginDao.class);
                        isLogin = true;
                        // LSDK receives code 1001 together with the parsed LoginDao; init uses
                        // code 0 for its own report.
                        LSDK.getInstance().send(1001, loginDao);
                    }

                    @Override
                    public void onError(String e) {
                        // Server errors show only a toast; isLogin stays unchanged and LSDK is not
                        // told.
                        Toast.makeText(context, e, Toast.LENGTH_SHORT).show();

                    }
                }));

        mSubscriptions.add(subscription);
    }


    /**
     * 动态申请读取手机状态、存储和网络权限
     *
     * @param activity
     */
    public static void onCreate(final Activity activity) {
        // 6.0 才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            boolean noPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
            // Each permission is checked on its own, and any missing one triggers a request for
            // all three together.
            boolean noStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean noInternet = ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED;
            // 如果没有授予该权限，就去提示用户请求
            if (noPhoneState || noStorage || noInternet) {
                // Request code 0 is used; the user's answer goes to the activity's
                // onRequestPermissionsResult, which this class does not handle.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET

                }, 0);
            }
        }

    }

    //    activity.onDestroy() 时调用：
    public void onDestroy(Activity activity) {

        // Recycle failures are ignored so cleanup continues; mWorker is cleared so no later call
        // reaches the recycled worker through it.
        if (mWorker != null) {
            try {
                mWorker.recycle();
                mWorker = null;
            } catch (Exception e) {

            }
        }

        // The reward worker is recycled but the field keeps its reference.
        if (rewardVideoAdWorker != null) {
            try {
                rewardVideoAdWorker.recycle();
            } catch (Exception e) {

            }
        }

        // A worker may sit both here and in mWorker or rewardVideoAdWorker, so recycle can be
        // called on it more than once; each call is wrapped so one failure does not stop the loop.
        for (Object worker : mAdObjectMap.values()) {  //  缓存的广告
            try {
                if (worker instanceof IAdWorker) {
                    ((IAdWorker) worker).recycle();
                } else {
                    ((IRewardVideoAdWorker) worker).recycle();
                }
            } catch (Exception e) {

            }
        }
        // After clearing, every play path finds no cached entry and falls back to loading on
        // demand.
        mAdObjectMap.clear();
    }


    /**
     * 加载激励广告
     *
     * @param activity
     * @param serverConfigAdId  广告id
     * @param ad_type_inspire
     */
    private void preLoadInspireAd(final Activity activity, final String serverConfigAdId, final IOnAdListener.Ad_Type ad_type_inspire) {

        // Any exception from creating or loading is caught below and only logged, so nothing gets
        // cached for that id.
        try {
            rewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(activity, serverConfigAdId, AdType.AD_REWARDED_VIDEO);
            // The local copy is what onAdLoaded caches, so a later call that replaces the field
            // cannot change which worker is stored for this id.
            final IRewardVideoAdWorker worker = rewardVideoAdWorker;
            rewardVideoAdWorker.setListener(new MimoRewardVideoListener() {
                // Each listener, and so each worker, has its own flag, which starts false and is
                // set only by onStimulateSuccess.
                private boolean stimulated; //  达到了奖励条件

                @Override
                public void onStimulateSuccess() {
                    Log.e("米盟预激励广告", "onStimulateSuccess: ");
                    stimulated = true;
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onAdPresent() {

                }

                @Override
                public void onAdClick() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdClick(ad_type_inspire);
                    }
                }

                @Override
                public void onAdDismissed() {
                    // The reward is reported on dismissal, right after the close, and only when the
                    // SDK called onStimulateSuccess before it. The reload for the next show
                    // happens only when a listener is set.
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdClose(ad_type_inspire);
                        if (stimulated) {
                            mOnAdListener.onStimulateSuccess(ad_type_inspire);
                        }
                        preLoadInspireAd(activity, serverConfigAdId, ad_type_inspire);
                    }
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e("米盟预激励广告", "onAdFailed: " + s);
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdError(ad_type_inspire, s);
                    }
                }

                @Override
                public void onAdLoaded(int i) {

                    Log.e("米盟预激励广告", "onAdLoaded: " + i);
                    // Reads the shared field, but the value cached is the captured local worker.
                    if (rewardVideoAdWorker != null) {
                        Log.e("米盟广告", "预加载激励广告成功：" + serverConfigAdId);

                        // Replaces any earlier worker cached under this server id without
                        // recycling it.
                        mAdObjectMap.put(serverConfigAdId, worker);

                        if (mAdObjectMap != null) {
                            Log.e("米盟广告预加载", "广告位id = " + serverConfigAdId + "\n缓存的广告对象个数：" + mAdObjectMap.size());
                        }
                    }
                }
            });
            // No id is passed here, because the id was already given to the factory.
            rewardVideoAdWorker.load();
        } catch (Exception e) {
            // When creation fails, the reward field may already point to the new worker or still
            // to the previous one, depending on where the exception was thrown.
            Log.e("米盟广告", "预加载激励视频广告异常：" + e.getMessage());
        }
    }

    /**
     * 预加载插屏广告
     *
     * @param activity
     * @param serverConfigAdId 后台给的广告id
     * @param ad_type_insert
     */
    private void preLoadInsertAd(final Activity activity, final String serverConfigAdId, final IOnAdListener.Ad_Type ad_type_insert) {

        // 如果 mWorker 被回收，再重新申请下
        try {
            // A one-element array is used because the listener is built inside the factory call,
            // before the worker exists; it is filled in after the factory returns and before load,
            // so every callback can reach it.
            final IAdWorker[] worker = new IAdWorker[1];  //  本次预加载的广告，回调里只用它
            // The decor view is the container, so the interstitial covers the whole window.
            mWorker = AdWorkerFactory.getAdWorker(
                    activity,
                    (ViewGroup) activity.getWindow().getDecorView(),
                    new MimoAdListener() {
                        @Override
                        public void onAdPresent() {   //  广告展示
                            if (mOnAdListener != null) {
                                mOnAdListener.onAdShow(ad_type_insert);
                            }
                        }

                        @Override
                        public void onAdClick() {

                            if (mOnAdListener != null) {
                                mOnAdListener.onAdClick(ad_type_insert);
                            }
                        }

                        @Override  //  广告关闭
                        public void onAdDismissed() {

                            if (mOnAdListener != null) {
                                mOnAdListener.onAdClose(ad_type_insert);
                            }

                            try {
                                // Only this load's own worker is recycled, not whatever mWorker
                                // refers to now.
                                if (worker[0] != null) {
                                    worker[0].recycle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The new preload makes a new worker whose onAdLoaded replaces this
                            // id's cache entry, so a close followed by a load always leaves a
                            // fresh worker for the next play.
                            preLoadInsertAd(activity, serverConfigAdId, ad_type_insert);  //  广告关闭的时候重新拉取下一次广告并缓存
                        }

                        @Override
                        public void onAdFailed(String s) {
                            if (mOnAdListener != null) {
                                mOnAdListener.onAdError(ad_type_insert, s);
                            }

                            // On failure the worker is recycled but no reload starts, and an older
                            // entry for the id stays in the map until something replaces it.
                            try {
                                if (worker[0] != null) {
                                    worker[0].recycle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onAdLoaded(int size) {

                            Log.e("米盟广告", "预加载插屏广告成功：" + serverConfigAdId);
                            // Caches this preload's own worker under its id, even if another preload
                            // or play replaced mWorker in the meantime.
                            mAdObjectMap.put(serverConfigAdId, worker[0]);

                            if (mAdObjectMap != null) {
                                Log.e("米盟广告预加载", "广告位id = " + serverConfigAdId + "\n缓存的广告对象个数：" + mAdObjectMap.size());
                            }
                        }

                        @Override
                        public void onStimulateSuccess() {

                        }
                    },
                    AdType.AD_INTERSTITIAL  //     广告的类型   插屏：AdType.AD_INTERSTITIAL
            );

            // Assigned before load, so a callback fired during load already sees the worker.
            worker[0] = mWorker;
            // Loading is asynchronous; the result arrives through onAdLoaded or onAdFailed.
            mWorker.load(serverConfigAdId);
        } catch (Exception e) {
            Log.e("米盟广告", "1、加载插屏广告异常：" + e.getMessage());
        }
    }

    /**
     * 播放广告 需要在UI线程中调用
     *
     * @param activity
     * @param id
     * @param ad_type
     */
    public void playAd(final Activity activity, final String id, final IOnAdListener.Ad_Type ad_type) {

        // A failed MimoSdk.init stops all three ad types here, although the banner branch makes
        // its own readiness check later.
        if (!isADInitSuccess) {
            Toast.makeText(activity, "米盟广告初始化失败，请重新打开游戏", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any other enum value falls through and does nothing.
        switch (ad_type) {
            case Ad_Type_Insert:          //  插屏广告 MimoSdk
                playInsertAd(activity, id, ad_type);
                break;

            case Ad_Type_Inspire:          //  激励广告
                playInspireAd(activity, id, ad_type);
                break;

            case Ad_Type_Banner:          //  Banner广告(右边广告)
                playBannerAd(activity, id, ad_type);
                break;
        }

    }

    /**
     * 播放插屏广告
     *
     * @param activity
     * @param id       广告位id
     * @param ad_type
     */
    private void playInsertAd(final Activity activity, final String id, final IOnAdListener.Ad_Type ad_type) {

        // playAd already checks this flag, so the check only matters if the method is reached
        // another way.
        if (!isADInitSuccess) {
            Toast(activity, "米盟还未初始化成功，请重新打开游戏");
            return;
        }
        // Every play resolves the name again over the network, so even a cached ad waits for one
        // server answer.
        getServerConfigAdIdByName(activity, id, new IFetchAdIdListener() {

            @Override
            public void fetchAdIdSuccess(final String serverConfigAdId, int fetchAdTypeId) {

                LLog.e("serverConfigAdId = " + serverConfigAdId);
                try {
                    if (mAdObjectMap != null) {
                        // The lookup uses the server id, not the name the game passed. For
                        // example, if the name "x" resolves to "A" with type 3 and the preload
                        // cached a ready IAdWorker under "A", that worker is shown, and its own
                        // close callback recycles it and preloads "A" again; a missing entry, a
                        // reward worker or a worker that is not ready all lead to a fresh load.
                        Object obj = mAdObjectMap.get(serverConfigAdId);
                        if (obj != null) {
                            if (obj instanceof IAdWorker) {  //   判断是否是同一个类型的Object
                                // The worker cached for this id is shown, not the shared
                                // mWorker, which holds whichever worker was created last.
                                if (((IAdWorker) obj).isReady()) {  //  判断预加载的插屏广告是否加载成功
                                    Log.e("米盟插屏广告", "fetchAdIdSuccess: 插屏预加载成功，直接播放");

                                    ((IAdWorker) obj).show();

                                } else {   // 预加载失败时，重新加载一次

                                    loadInsertVideoAdAndPlay(activity, serverConfigAdId, ad_type);

                                }
                            } else {
                                loadInsertVideoAdAndPlay(activity, serverConfigAdId, ad_type);
                            }

                        } else {
                            loadInsertVideoAdAndPlay(activity, serverConfigAdId, ad_type);
                        }
                    } else {
                        loadInsertVideoAdAndPlay(activity, serverConfigAdId, ad_type);

                    }
                } catch (Exception e) {
                    // Errors are only logged; the game's ad listener gets no error call for them.
                    Log.e("米盟广告", "1、加载插屏广告异常：" + e.getMessage());
                }
            }
        });

    }

    /**
     * 重新加载插屏广告 并播放
     *
     * @param activity
     * @param serverConfigAdId
     * @param ad_type
     */
    private void loadInsertVideoAdAndPlay(final Activity activity, final String serverConfigAdId, final IOnAdListener.Ad_Type ad_type) {

        try {


            // Reached for a missing, wrong-type or not-ready cache entry alike, so this log line
            // does not tell which of them happened.
            Log.e("米盟插屏广告", "fetchAdIdSuccess: 插屏预加载失败，重新加载并播放");
            // Same one-element array as in the preload, for the same reason: the listener exists
            // before the worker does.
            final IAdWorker[] worker = new IAdWorker[1];  //  本次加载的广告，回调里只用它
            mWorker = AdWorkerFactory.getAdWorker(
                    activity,
                    (ViewGroup) activity.getWindow().getDecorView(),
                    new MimoAdListener() {
                        @Override
                        public void onAdPresent() {   //  广告展示
                            if (mOnAdListener != null) {
                                mOnAdListener.onAdShow(ad_type);
                            }
                        }

                        @Override
                        public void onAdClick() {

                            if (mOnAdListener != null) {
                                mOnAdListener.onAdClick(ad_type);
                            }
                        }

                        @Override  //  广告关闭
                        public void onAdDismissed() {

                            if (mOnAdListener != null) {
                                mOnAdListener.onAdClose(ad_type);
                            }

                            try {
                                if (worker[0] != null) {
                                    worker[0].recycle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            preLoadInsertAd(activity, serverConfigAdId, ad_type);  //  广告关闭的时候重新拉取下一次广告并缓存
                        }

                        @Override
                        public void onAdFailed(String s) {
                            if (mOnAdListener != null) {
                                mOnAdListener.onAdError(ad_type, s);
                            }

                            try {
                                if (worker[0] != null) {
                                    worker[0].recycle();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                        // The ad is shown as soon as it reports ready; if it is not ready yet,
                        // load is called again and its next onAdLoaded checks once more.
                        @Override
                        public void onAdLoaded(int size) {
                            try {
                                if (worker[0] != null) {
                                    if (worker[0].isReady()) {
                                        worker[0].show();
                                    } else {
                                        worker[0].load(serverConfigAdId);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onStimulateSuccess() {

                        }
                    },
                    AdType.AD_INTERSTITIAL  //     广告的类型   插屏：AdType.AD_INTERSTITIAL
            );
            // This worker is never put into mAdObjectMap; the preload started after it is closed
            // is what refills the cache for this id.
            worker[0] = mWorker;
            mWorker.load(serverConfigAdId);
        } catch (Exception e) {
            Log.e("米盟广告", "2、加载插屏广告异常：" + e.getMessage());
        }
    }

    /**
     * 播放激励广告
     * @param activity
     * @param id
     * @param ad_type
     */
    private void playInspireAd(final Activity activity, final String id, final IOnAdListener.Ad_Type ad_type) {

        // Same guard as in playAd, repeated for the reward path.
        if (!isADInitSuccess) {
            Toast(activity, "米盟还未初始化成功，请重新打开游戏");
            return;
        }

        getServerConfigAdIdByName(activity, id, new IFetchAdIdListener() {

            @Override
            public void fetchAdIdSuccess(final String serverConfigAdId, int fetchAdTypeId) {

                try {
                    Log.e("米盟视频广告", "广告位id: " + serverConfigAdId);
                    if (mAdObjectMap != null) {
                        Object obj = mAdObjectMap.get(serverConfigAdId);
                        if (obj != null) {
                            // Type mismatch example: if the server id was preloaded as an
                            // interstitial, the cached IAdWorker fails this check and a new reward
                            // worker is loaded instead.
                            if (obj instanceof IRewardVideoAdWorker) {  //   判断是否是同一个类型的Object
                                if (((IRewardVideoAdWorker) obj).isReady()) {  //  判断预加载的激励广告是否加载成功
                                    Log.e("米盟视频广告", "fetchAdIdSuccess: 视频预加载成功，直接播放");

                                    ((IRewardVideoAdWorker) obj).show();

                                } else {   // 预加载失败时，重新加载一次

                                    loadInspireAdAndPlay(activity, serverConfigAdId, ad_type);

                                }
                            } else {
                                loadInspireAdAndPlay(activity, serverConfigAdId, ad_type);
                            }

                        } else {
                            loadInspireAdAndPlay(activity, serverConfigAdId, ad_type);
                        }
                    } else {
                        loadInspireAdAndPlay(activity, serverConfigAdId, ad_type);

                    }
                } catch (Exception e) {
                    // Only logged; the ad listener is not told.
                    Log.e("米盟广告", "1、加载激励广告异常：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 加载激励广告并播放
     *
     * @param activity
     * @param serverConfigAdId
     * @param ad_type
     */
    private void loadInspireAdAndPlay(final Activity activity, final String serverConfigAdId, final IOnAdListener.Ad_Type ad_type) {
        try {
            // The worker made here is not cached; once closed, preLoadInspireAd creates a new one
            // for the next play.
            Log.e("米盟视频广告", "fetchAdIdSuccess: 视频没有预加载成功，重新加载并播放");
            rewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(activity, serverConfigAdId, AdType.AD_REWARDED_VIDEO);
            final IRewardVideoAdWorker worker = rewardVideoAdWorker;
            rewardVideoAdWorker.setListener(new MimoRewardVideoListener() {
                // The flag is per listener, so a reward earned on one playback cannot leak into
                // another.
                private boolean stimulated; //  达到了奖励条件

                @Override
                public void onStimulateSuccess() {
                    stimulated = true;
                }

                @Override
                public void onVideoStart() {
                    Log.e("米盟视频广告", "onVideoStart: ");
                }

                @Override
                public void onVideoPause() {
                    Log.e("米盟视频广告", "onVideoPause: ");
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onAdPresent() {
                    Log.e("米盟视频广告", "onAdPresent: ");
                }

                @Override
                public void onAdClick() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdClick(ad_type);
                    }
                }

                @Override
                public void onAdDismissed() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdClose(ad_type);
                        // The reward is reported only after the close call and only when
                        // onStimulateSuccess fired first.
                        if (stimulated) {
                            mOnAdListener.onStimulateSuccess(ad_type);
                        }
                    }
                    // Unlike the preload path, this reload runs even when no ad listener is set.
                    preLoadInspireAd(activity, serverConfigAdId, ad_type);

                }

                @Override
                public void onAdFailed(String s) {
                    Log.e("米盟激励广告", "onAdFailed: " + s);
                    // A failure is forwarded but no retry or reload is started.
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdError(ad_type, s);
                    }
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.e("米盟激励广告", "onAdLoaded: " + i);
                    // Shows this call's own worker once it is ready, even if a later call replaced
                    // the shared field.
                    if (worker != null && worker.isReady()) {
                        try {
                            worker.show();
                        } catch (Exception e) {
                            Log.e("米盟激励广告", "onAdLoaded: " + e.getMessage());
                        }

                    }
                }
            });

            // The reward worker takes no id on load, because the factory already received it.
            rewardVideoAdWorker.load();
        } catch (Exception e) {
            Log.e("米盟广告", "重新加载视频失败：" + "loadInspireAdAndPlay: " + e.getMessage());
        }
    }

    /**
     * 播放Banner广告
     *
     * @param activity
     * @param id
     * @param ad_type
     */
    private void playBannerAd(final Activity activity, final String id, final IOnAdListener.Ad_Type ad_type) {

        // Banners check MimoSdk.isSdkReady directly rather than the isADInitSuccess flag.
        if (!MimoSdk.isSdkReady()) {
            Toast(activity, "米盟还未初始化成功，请重新打开游戏");
            return;
        }

        // Banner placements resolve on every play and are never cached in mAdObjectMap.
        getServerConfigAdIdByName(activity, id, new IFetchAdIdListener() {  // banner广告不需要预加载
            @Override
            public void fetchAdIdSuccess(final String serverConfigAdId, int fetchAdTypeId) {

                // Each call adds a full-width container, 54 dp high, to the decor view, after
                // removing the previous banner's container and recycling its worker.
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();           //  创建Banner广告
                if (mBannerContainer != null) {
                    // The old container comes off the view tree before its worker is recycled, so
                    // only one banner container is in the decor view at a time.
                    rootView.removeView(mBannerContainer);
                    try {
                        // A recycle failure is ignored so the new banner still gets created.
                        mBannerWorker.recycle();
                    } catch (Exception e) {

                    }
                }
                // The container is built with the application context, not the activity.
                FrameLayout container = new FrameLayout(activity.getApplicationContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, LUtils.dip2px(activity.getApplicationContext(), 54f));
                container.setLayoutParams(lp);
                // Added with no gravity, so the decor view lays it out at its default top position
                // across the full width.
                rootView.addView(container);
                mBannerContainer = container;

                try {
                    // mWorker is pointed at the banner worker too, so onDestroy recycles the
                    // banner only while it is still the latest worker created.
                    mWorker = AdWorkerFactory.getAdWorker(
                            activity,
                            container,
                            new MimoAdListener() {
                                @Override
                                public void onAdPresent() {   //  广告展示
                                    if (mOnAdListener != null) {
                                        mOnAdListener.onAdShow(ad_type);
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    if (mOnAdListener != null) {
                                        mOnAdListener.onAdClick(ad_type);
                                    }

                                }

                                @Override  //  广告关闭
                                public void onAdDismissed() {

                                    try {
                                        // Reads the field when the ad is closed, so after a newer
                                        // banner replaces it, the newer worker is the one
                                        // reloaded.
                                        mBannerWorker.load(serverConfigAdId);   //   轮询刷新 banner 广告
                                    } catch (Exception e) {

                                    }
                                    if (mOnAdListener != null) {
                                        mOnAdListener.onAdClose(ad_type);
                                    }
                                }

                                @Override
                                public void onAdFailed(String s) {  //  广告加载失败

                                    // Failures are forwarded only; there is no retry, and the
                                    // empty container stays in place.
                                    if (mOnAdListener != null) {
                                        mOnAdListener.onAdError(ad_type, s);
                                    }

                                }

                                @Override
                                public void onAdLoaded(int size) {
                                    LLog.e("加载Banner广告    onAdLoaded");
                                }

                                @Override
                                public void onStimulateSuccess() {

                                }
                            },
                            AdType.AD_BANNER  //     广告的类型   Banner：AdType.AD_BANNER
                    );
                    // The field is kept so the next playBannerAd and this listener's reload reach
                    // the current banner worker.
                    mBannerWorker = mWorker;
                    // Loads and shows in one call, with no preload step and no ready check.
                    mWorker.loadAndShow(serverConfigAdId);//  加载并显示
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("米盟广告", "加载Banner广告异常：" + e.getMessage());
                }
            }
        });
    }

    /**
     * ** 根据广告id 获取服务器配置的 真实广告id
     *
     * @param activity
     * @param placementId cp定义的广告id
     */
    public void getServerConfigAdIdByName(final Activity activity, final String placementId, final IFetchAdIdListener fetchAdIdListener) {

        // As with login, a fresh CompositeSubscription is made per call and only holds this one
        // request.
        CompositeSubscription mSubscriptions = new CompositeSubscription();
        // Only the placement name and the application context go into the request map.
        HashMap<String, Object> params = RequestParamsFactory.getAdId(
                activity.getApplicationContext(),
                placementId
        );
        String signedParams = TransformUtil.getParams(params, AppConfig.SECRETTOKEN + AppConfig.appKey);
        Subscription subscription = RetrofitUtil.getInstance()
                .getAdId(signedParams, new ProgressSubscriber<>(false, activity, new SubscriberOnNextListener<String>() {
                    @Override
                    public void onNext(String json) {
                        // An empty body ends the request quietly: no callback and no dialog.
                        if (!TextUtils.isEmpty(json)) {
                            // Parsing and the callback run on the UI thread, so preloads started
                            // from the background thread continue there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);

                                        // The response must hold a string "Adv" and an int "Type".
                                        // A missing key throws JSONException, and the dialog then
                                        // shows the fixed text.
                                        String serverConfigAdId = jsonObject.getString("Adv");
                                        int fetchAdTypeId = jsonObject.getInt("Type");
                                        // A non-empty "Adv" goes to the listener together with the
                                        // type id. An empty one shows "Msg", and if "Msg" is also
                                        // empty, the fixed text.
                                        if (!TextUtils.isEmpty(serverConfigAdId)) {
                                            if (fetchAdIdListener != null) {
                                                fetchAdIdListener.fetchAdIdSuccess(serverConfigAdId, fetchAdTypeId);
                                            }
                                        } else {
                                            // "Msg" is read only when "Adv" is empty; for example,
                                            // {"Adv":"","Type":0,"Msg":"closed"} shows "closed",
                                            // while a body without "Msg" takes the JSONException
                                            // branch.
                                            String msg = jsonObject.getString("Msg");
                                            if (TextUtils.isEmpty(msg)) {
                                                msg = "广告功能暂未开放";
                                            }
                                            DialogUtil.showTipTwoDialog(activity, msg, null, "");
                                        }
                                    } catch (JSONException e) {
                                        DialogUtil.showTipTwoDialog(activity, "广告功能暂未开放", null, "");
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(String e) {
                        // An empty error text is swapped for the fixed message so the dialog never
                        // shows a blank.
                        if (TextUtils.isEmpty(e)) {
                            e = "广告功能暂未开放";
                        }
                        DialogUtil.showTipTwoDialog(activity, e, null, "");
                    }
                }));
        // The CompositeSubscription only holds the request and is then dropped.
        mSubscriptions.add(subscription);
    }

    /**
     * 获取服务器配置的广告id 成功后回调
     */
    interface IFetchAdIdListener {
        /**
         * Called only after a server ad id that is not empty has been read; failures are shown as
         * dialogs inside getServerConfigAdIdByName and never reach this listener, so callers have
         * no failure path.
         */
        void fetchAdIdSuccess(String serverConfigAdId, int fetchAdTypeId);
    }

}
