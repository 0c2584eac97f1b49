/*
 * Base for the FuseSDK tests. It runs one PlatformServer per test class on a free port and resets
 * FuseSDK, BASE_URL and the switches on AdWorkerFactory and MiCommplatform before each test. It
 * also records what the game's account and ad listeners receive.
 */
package com.EldaLio.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.EldaLio.common.IOnAdListener;
import com.EldaLio.common.UserApiListenerInfo;
import com.EldaLio.config.AppConfig;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PlatformServer;

/** A fresh FuseSDK and game screen for each test, the platform server stand-in on a free port, and the game's listeners. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements UserApiListenerInfo, IOnAdListener {
    static PlatformServer server;
    /**
     * Saved so that setUp can restore BASE_URL after a test points it somewhere else.
     */
    static String baseUrl;
    Activity activity;
    /**
     * Listener calls as text, in order; onLogin is kept apart in loginResult.
     */
    final List<String> events = new ArrayList<>();
    Object loginResult;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the server checks signatures with the SDK's own key.
        server = new PlatformServer(0, AppConfig.SECRETTOKEN + AppConfig.appKey, "stubs/ad_table.txt");
        baseUrl = AppConfig.BASE_URL = "http://localhost:" + server.getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Clears FuseSDK's private static instance through reflection, so each test starts from a
        // new object. This depends on the field being named "instance".
        Field instance = FuseSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.BASE_URL = baseUrl;
        AdWorkerFactory.log.clear();
        AdWorkerFactory.failLoad = null;
        AdWorkerFactory.closeEarly = false;
        // Store logins succeed by default; payments fail with -18003 unless a test sets payCode.
        MiCommplatform.getInstance().loginCode = 0;
        MiCommplatform.getInstance().payCode = -18003;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered after the reset, so the new FuseSDK reports to this test.
        FuseSDK.setUserListener(this);
    }

    /** Runs the main looper until done, or for five seconds at the most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give five seconds. On timeout it returns quietly, and the next
        // assertion fails instead.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override
    public void onInit(Object obj) {
        events.add("onInit " + obj);
    }

    @Override
    public void onLogin(Object obj) {
        // The raw result is kept, and PlatformTest casts it to LoginDao.
        loginResult = obj;
    }

    @Override
    public void onLogout(Object obj) {
        events.add("onLogout " + obj);
    }

    @Override
    public void onAdShow(Ad_Type type) {
        events.add("onAdShow " + type);
    }

    @Override
    public void onAdClick(Ad_Type type) {
        events.add("onAdClick " + type);
    }

    @Override
    public void onAdClose(Ad_Type type) {
        events.add("onAdClose " + type);
    }

    @Override
    public void onStimulateSuccess(Ad_Type type) {
        events.add("onStimulateSuccess " + type);
    }

    @Override
    public void onAdError(Ad_Type type, String msg) {
        events.add("onAdError " + type + " " + msg);
    }
}
