/*
 * Adapts an RxJava subscriber to the SDK's two-method SubscriberOnNextListener. It shows an
 * optional progress dialog from onStart until the request completes or fails, forwards each
 * result, and turns any failure into a message string. A connection failure gives an empty
 * message, and an HTTP error gives the server's error body.
 */
package com.EldaLio.remote.retrofit.progress;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * 请求进行中可显示进度框；结果交给 onNext，失败的信息交给 onError
 * （服务器返回的错误为其内容，连不上服务器为空，由调用方给出默认提示）
 */
public class ProgressSubscriber<T> extends Subscriber<T> {
    private final boolean showProgress;
    private final Context context;
    private final SubscriberOnNextListener<T> listener;
    /**
     * Non-null only between onStart and the first of onCompleted or onError.
     */
    private ProgressDialog progressDialog;

    public ProgressSubscriber(boolean showProgress, Context context, SubscriberOnNextListener<T> listener) {
        this.showProgress = showProgress;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        // RxJava calls onStart on the subscribing thread before any item, so showProgress true
        // needs a caller on the main thread with a live context.
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null, "请稍候...");
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second dismiss call do nothing.
            progressDialog = null;
        }
    }

    @Override
    public void onNext(T t) {
        // The dialog stays up here; it is closed in onCompleted, which follows the result.
        listener.onNext(t);
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        // An IOException, such as an unreachable server, gives "" so the listener's owner can show
        // its own text. Other errors give their message, which may be null.
        String msg = e instanceof IOException ? "" : e.getMessage();
        if (e instanceof HttpException) {
            try {
                // For an HTTP error status, the reply body replaces the message. If reading it
                // fails, the exception's own message stays.
                msg = ((HttpException) e).response().errorBody().string();
            } catch (Exception ignored) {
            }
        }
        listener.onError(msg);
    }
}
