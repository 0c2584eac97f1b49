/*
 * The platform login reply, filled by Gson from the server's JSON. Field names must match the
 * reply's keys. With no setters or constructor, the fields are set only by Gson, and a field stays
 * null when its key is absent.
 */
package com.EldaLio.remote.bean;

/**
 * 平台服务器的登录结果（Gson 解析后交给游戏的 onLogin）
 */
public class LoginDao {
    private String userId;    //  平台账号
    private String userName;
    private String token;     //  平台登录令牌

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginDao{userId='" + userId + "', userName='" + userName + "', token='" + token + "'}";
    }
}
