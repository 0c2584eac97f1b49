/*
 * Account callbacks for the game; LSDK.send routes code 0 to onInit and code 1001 to onLogin.
 */
package com.EldaLio.common;

/**
 * 游戏设置的账户结果监听（FuseSDK.setUserListener）
 */
public interface UserApiListenerInfo {
    void onInit(Object obj);

    void onLogin(Object obj);

    void onLogout(Object obj);
}
