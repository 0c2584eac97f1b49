/*
 * Walks through a full game session under Robolectric against a local PlatformServer, printing
 * each listener call and new toast. The order matters: the server address is set first, the
 * listeners are registered before init so it can report, and the ads are set up before init so it
 * can preload them. After each asynchronous step, settle runs the main looper so replies posted
 * there are delivered. Session state carries through to logout, the exit dialog and onDestroy, and
 * the server is stopped at the end.
 */
package com.EldaLio.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.common.IOnAdListener;
import com.EldaLio.common.UserApiListenerInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.bean.FuseInitDao;
import com.EldaLio.remote.bean.PayOrderDao;
import com.EldaLio.sdk.FuseSDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/**
 * How a game uses the SDK, run under Robolectric (its host here) against the platform server
 * stand-in: mvn -B -q test -Dtest=GameExample. It prints what the game's listeners get and the
 * toasts shown, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * How many toasts were already printed, so settle prints only a new one.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        // Port 0 lets the server pick a free port. It checks signatures with the SDK's own key and
        // serves ad ids from the table file.
        PlatformServer server = new PlatformServer(0, AppConfig.SECRETTOKEN + AppConfig.appKey, "stubs/ad_table.txt");
        // Set before the first request; RetrofitUtil reads BASE_URL on every post.
        AppConfig.BASE_URL = "http://localhost:" + server.getPort() + "/";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FuseSDK sdk = FuseSDK.getInstance();

        // Asks for any missing permissions, as FuseSDKTest checks.
        FuseSDK.onCreate(game);
        FuseSDK.setUserListener(new UserApiListenerInfo() {
            public void onInit(Object obj) { say("onInit " + obj); }
            public void onLogin(Object obj) { say("onLogin " + obj); }
            public void onLogout(Object obj) { say("onLogout " + obj); }
        });
        // The three places cover all three ad types played below.
        sdk.initAdSDK(game, "ad-app-1", Arrays.asList("level_end_insert", "double_reward", "bottom_banner"), new IOnAdListener() {
            public void onAdShow(Ad_Type type) { say("onAdShow " + type); }
            public void onAdClick(Ad_Type type) { say("onAdClick " + type); }
            public void onAdClose(Ad_Type type) { say("onAdClose " + type); }
            public void onStimulateSuccess(Ad_Type type) { say("onStimulateSuccess " + type); }
            public void onAdError(Ad_Type type, String msg) { say("onAdError " + type + " " + msg); }
        });
        // init reports through onInit, so the user listener must already be set.
        sdk.init(game, new FuseInitDao("app-1", "key-1"));
        settle();
        sdk.login(game);
        settle();
        // Expected true once the platform has accepted the login.
        say("getLoginState " + sdk.getLoginState());

        // Only the order id and amount are set; the other fields stay null.
        PayOrderDao order = new PayOrderDao();
        order.setOrderId("order-1");
        order.setAmount("6.00");
        sdk.payment(game, order);
        settle();
        sdk.playAd(game, "level_end_insert", IOnAdListener.Ad_Type.Ad_Type_Insert);
        settle();
        sdk.playAd(game, "double_reward", IOnAdListener.Ad_Type.Ad_Type_Inspire);
        settle();
        sdk.playAd(game, "bottom_banner", IOnAdListener.Ad_Type.Ad_Type_Banner);
        settle();
        FuseSDK.setExtData(game, new ExtraDataInfo("r-7", "Lio", "12", "s1"));
        settle();
        // Reports onLogout at once, with no server round trip.
        FuseSDK.logout(game);
        // Only shows the confirm dialog; nothing exits until the button is pressed.
        sdk.exit(game, () -> say("onExit"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        say("dialog " + shadowOf(dialog).getMessage());
        // Confirming runs the lambda above, then finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Recycles the ad workers, as AdTest checks.
        sdk.onDestroy(game);
        say("finishing " + game.isFinishing());
        server.stop();
    }

    /** Lets replies from the server arrive, then prints the toast shown, if any. */
    private void settle() throws InterruptedException {
        // 20 rounds of 25 ms give about half a second. Each round runs the main looper, where
        // RetrofitUtil posts replies.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // Comparing against the count already seen skips a toast that was printed before.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void say(String line) {
        System.out.println("[game] " + line);
    }
}
