/*
 * Callback interface that receives either a typed request result or an error message.
 */
package com.EldaLio.remote.retrofit.progress;

/**
 * 请求结果回调
 */
public interface SubscriberOnNextListener<T> {
    void onNext(T t);

    void onError(String e);
}
