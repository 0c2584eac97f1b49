/*
 * Signs a request's parameters and turns them into the JSON body the platform server expects.
 */
package com.EldaLio.remote.retrofit.util;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数加签：sign = md5(按键名排序的非空 key=value&...&key=value& + 密钥)，与参数一起转为 JSON 发送
 */
public class TransformUtil {

    public static String getParams(HashMap<String, Object> params, String key) {
        // A TreeMap, so the JSON keys come out sorted. Any "sign" already in params is overwritten
        // on the next line.
        Map<String, Object> signed = new TreeMap<>(params);
        // The signature is computed from the parameters before "sign" itself is added.
        signed.put("sign", sign(params, key));
        return new Gson().toJson(signed);
    }

    public static String sign(Map<String, ?> params, String key) {
        StringBuilder sb = new StringBuilder();
        // Example: {time="5", name="a", x=null} gives "name=a&time=5&", with the trailing
        // ampersand kept. The key is appended to that before hashing.
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            // Skipping "sign" keeps an old signature from feeding into the new one.
            if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + key).getBytes("UTF-8"));
            // The signum of 1 keeps the number positive, and %032x pads with leading zeros, so the
            // result is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
