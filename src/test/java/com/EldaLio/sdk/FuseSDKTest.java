/*
 * Checks the FuseSDK calls that finish without a server: init, payment through the store class,
 * the exit dialog, logout, and the permission request in onCreate. SdkTestBase gives each test a
 * fresh FuseSDK and records listener calls in events. The store's payCode starts at -18003, so
 * payments fail unless a test changes it.
 */
package com.EldaLio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.EldaLio.remote.bean.FuseInitDao;
import com.EldaLio.remote.bean.PayOrderDao;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FuseSDKTest extends SdkTestBase {

    @Test
    public void initTellsTheGameSuccess() {
        FuseSDK.getInstance().init(activity, new FuseInitDao("app-1", "key-1"));
        // The init result is checked straight away, with no await, so init reports it
        // synchronously.
        assertEquals(Arrays.asList("onInit success"), events);
    }

    @Test
    public void paymentSendsTheOrderAndShowsTheStoreResult() {
        FuseSDK sdk = FuseSDK.getInstance();
        PayOrderDao order = new PayOrderDao();
        order.setOrderId("order-1");
        order.setAmount("6.00");
        sdk.payment(activity, order);
        MiCommplatform store = MiCommplatform.getInstance();
        assertEquals("order-1", store.lastOrder.getCpOrderId());
        // "6.00" reaches the store as 6.
        assertEquals(6, store.lastOrder.getMiBi());
        // The default payCode of -18003 gives the payment-failed toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Code 0 gives the success toast, and "6" without decimals also gives 6.
        store.payCode = 0;
        order.setAmount("6");
        sdk.payment(activity, order);
        assertEquals(6, store.lastOrder.getMiBi());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // A null activity makes payment throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> sdk.payment(null, order));
    }

    @Test
    public void exitAsksAndOnConfirmTellsTheGameAndFinishes() {
        final boolean[] exited = {false};
        FuseSDK.getInstance().exit(activity, () -> exited[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper before checking the results.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exited[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutTellsTheGame() {
        FuseSDK.logout(activity);
        // The game's onLogout gets the string "logout", with no server call.
        assertEquals(Arrays.asList("onLogout logout"), events);
    }

    @Test
    public void onCreateAsksForMissingPermissionsOnly() {
        FuseSDK.onCreate(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 0 with the three permissions in this order when none are granted.
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET), Arrays.asList(request.requestedPermissions));

        // A new activity with all three permissions granted must cause no request.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        FuseSDK.onCreate(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
