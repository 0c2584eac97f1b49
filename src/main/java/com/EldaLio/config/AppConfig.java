/*
 * Static settings. The signing key is SECRETTOKEN followed by appKey, and BASE_URL is read again
 * on every request.
 */
package com.EldaLio.config;

/**
 * SDK 配置：请求签名的密钥为 SECRETTOKEN + appKey
 */
public class AppConfig {
    public static final String SECRETTOKEN = "fuse_secret_";

    /**
     * Must match the key the platform server checks signatures with; PlatformTest changes it to
     * get a signature error.
     */
    public static String appKey = "fuse_app_key";

    /**
     * 平台服务器地址，游戏（或测试）可改为本机的地址
     */
    public static String BASE_URL = "http://localhost:8080/";
}
