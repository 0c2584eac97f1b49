/*
 * Builds the parameter maps for the three platform requests. Each map starts from the same base,
 * the package name and the time in seconds, then gets the request's own fields. Callers pass the
 * map to TransformUtil.getParams, which signs it and turns it into the JSON body.
 */
package com.EldaLio.remote.http;

import android.content.Context;

import com.EldaLio.common.ExtraDataInfo;

import java.util.HashMap;

/**
 * 各个请求的参数
 */
public class RequestParamsFactory {

    /**
     * Returns a new map on each call, so one request's keys never leak into another.
     */
    private static HashMap<String, Object> getBaseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        // Whole seconds as a String: 12,345,678 ms gives "12345", so the value signs and
        // serializes as plain digits.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * Null arguments are stored as null values, and TransformUtil.sign leaves them out of the
     * signature.
     */
    public static HashMap<String, Object> getFuseLoginParamsData(Context context, String uid, String token, String userName, String data) {
        HashMap<String, Object> params = getBaseParams(context);
        params.put("uid", uid);
        params.put("token", token);
        params.put("userName", userName);
        params.put("data", data);
        return params;
    }

    public static HashMap<String, Object> getAdId(Context context, String name) {
        HashMap<String, Object> params = getBaseParams(context);
        params.put("name", name);
        return params;
    }

    /**
     * info must not be null, since each of its getters is called.
     */
    public static HashMap<String, Object> getExtData(Context context, ExtraDataInfo info) {
        HashMap<String, Object> params = getBaseParams(context);
        params.put("roleId", info.getRoleId());
        params.put("roleName", info.getRoleName());
        params.put("level", info.getLevel());
        params.put("serverName", info.getServerName());
        return params;
    }
}
