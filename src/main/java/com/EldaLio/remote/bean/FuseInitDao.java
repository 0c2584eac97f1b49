/*
 * The app id and key a game passes to init; toString prints both values, the key included.
 */
package com.EldaLio.remote.bean;

/**
 * 渠道初始化参数（FuseSDK.init）
 */
public class FuseInitDao {
    private String appId;
    private String appKey;

    public FuseInitDao(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "FuseInitDao{appId='" + appId + "', appKey='" + appKey + "'}";
    }
}
