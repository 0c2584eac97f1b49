/*
 * Singleton that posts signed JSON strings to the platform server and delivers the reply body, or
 * the error, on the main thread. A request runs only once a subscriber is attached. Each public
 * method fixes one path, and post joins it to AppConfig.BASE_URL at call time.
 */
package com.EldaLio.remote.retrofit.util;

import android.os.Handler;
import android.os.Looper;

import com.EldaLio.config.AppConfig;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 向平台服务器（AppConfig.BASE_URL）发送加签后的参数，结果在主线程交给 subscriber
 */
public class RetrofitUtil {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static RetrofitUtil instance;

    private final Api api;
    private final Scheduler mainThread;

    interface Api {
        @POST
        Observable<String> post(@Url String url, @Body String params);
    }

    private RetrofitUtil() {
        // The scalars converter sends the JSON string as the body unchanged and returns the reply
        // as a String. The RxJava adapter turns each call into an Observable. Retrofit rejects a
        // base URL that does not end in a slash.
        api = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
        // Every emission is posted to the main looper, so subscribers may touch views and dialogs.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainThread = Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized RetrofitUtil getInstance() {
        if (instance == null) {
            instance = new RetrofitUtil();
        }
        return instance;
    }

    /**
     * The network call runs on the io scheduler, and results come back through mainThread.
     * Unsubscribing the returned Subscription drops a reply that has not yet been delivered.
     */
    private Subscription post(String path, String params, Subscriber<String> subscriber) {
        return api.post(AppConfig.BASE_URL + path, params)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread)
                .subscribe(subscriber);
    }

    public Subscription fuseLogin(String params, Subscriber<String> subscriber) {
        // With BASE_URL ending in a slash, the request goes to that address followed by fuseLogin.
        return post("fuseLogin", params, subscriber);
    }

    public Subscription getAdId(String params, Subscriber<String> subscriber) {
        return post("getAdId", params, subscriber);
    }

    public Subscription setExtData(String params, Subscriber<String> subscriber) {
        return post("setExtData", params, subscriber);
    }
}
