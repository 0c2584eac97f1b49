/*
 * Checks the calls that go through the local PlatformServer shared by the test class. These are
 * login at the store and then the platform, the login failure messages, ad id lookup by place
 * name, and the role report. Asynchronous replies arrive on the main looper, so each test waits
 * with await. Tests that change static config must restore it, because other tests share it.
 */
package com.EldaLio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.bean.LoginDao;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlatformTest extends SdkTestBase {

    @Test
    public void loginSignsInAtTheStoreAndThePlatform() throws Exception {
        FuseSDK sdk = FuseSDK.getInstance();
        sdk.login(activity);
        await(() -> loginResult != null);
        LoginDao dao = (LoginDao) loginResult;
        // The server returns "player" plus the user id as the name, and a non-empty token.
        assertEquals("player" + dao.getUserId(), dao.getUserName());
        assertFalse(dao.getToken().isEmpty());
        assertTrue(sdk.getLoginState());

        FuseSDK.logout(activity);
        // Logout clears the login state at once.
        assertFalse(sdk.getLoginState());
    }

    @Test
    public void loginFailuresShowTheirMessages() throws Exception {
        FuseSDK sdk = FuseSDK.getInstance();
        // Store code -18006 shows the in-progress toast.
        MiCommplatform.getInstance().loginCode = -18006;
        sdk.login(activity);
        assertEquals("登录操作正在进行中", ShadowToast.getTextOfLatestToast());
        // Store code -102 shows the login-failed toast.
        MiCommplatform.getInstance().loginCode = -102;
        sdk.login(activity);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        MiCommplatform.getInstance().loginCode = -12;
        sdk.login(activity);
        // Code -12 shows no toast, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());

        MiCommplatform.getInstance().loginCode = 0;
        String appKey = AppConfig.appKey;
        // A wrong key makes the server reject the signature. The finally block restores the key,
        // because AppConfig is static and shared by later tests.
        AppConfig.appKey = "not-the-key";
        try {
            sdk.login(activity);
            await(() -> ShadowToast.shownToastCount() == 3);
        } finally {
            AppConfig.appKey = appKey;
        }
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertNull(loginResult);
        // A rejected login never reaches onLogin and leaves the player logged out.
        assertFalse(sdk.getLoginState());
    }

    @Test
    public void adIdOfAKnownNameReachesTheListener() throws Exception {
        List<String> found = new ArrayList<>();
        FuseSDK.getInstance().getServerConfigAdIdByName(activity, "level_end_insert",
                (adId, type) -> found.add(adId + " " + type));
        await(() -> !found.isEmpty());
        // The listener gets the id and type the server table holds for level_end_insert.
        assertEquals("5f1c2a9e7b3d4c6a8e0f1a2b3c4d5e6f 3", found.get(0));
    }

    @Test
    public void adIdFailuresShowADialog() throws Exception {
        FuseSDK sdk = FuseSDK.getInstance();
        sdk.getServerConfigAdIdByName(activity, "no_such_place", (adId, type) -> events.add(adId));
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        // An unknown place name gives a dialog naming that place.
        assertEquals("广告位 no_such_place 未配置", shownDialogMessage());

        // The socket frees its port when the block ends, so BASE_URL then points at a port where
        // nothing listens. The request fails to connect, ProgressSubscriber passes an empty
        // message, and the SDK shows its default dialog text.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.BASE_URL = "http://localhost:" + closed.getLocalPort() + "/";
        }
        sdk.getServerConfigAdIdByName(activity, "level_end_insert", (adId, type) -> events.add(adId));
        await(() -> shownDialogMessage().equals("广告功能暂未开放"));
        assertEquals("广告功能暂未开放", shownDialogMessage());
        // On failure the ad id listener is never called.
        assertTrue(events.isEmpty());
    }

    private static String shownDialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void setExtDataReportsTheRole() throws Exception {
        // The server list is shared across the class, so the new role is looked up from the count
        // before the call.
        int before = server.roles.size();
        FuseSDK.setExtData(activity, new ExtraDataInfo("r-7", "Lio", "12", "s1"));
        await(() -> server.roles.size() > before);
        Map<String, String> role = server.roles.get(before);
        assertEquals("r-7 Lio 12 s1", role.get("roleId") + " " + role.get("roleName") + " " + role.get("level") + " " + role.get("serverName"));
    }
}
