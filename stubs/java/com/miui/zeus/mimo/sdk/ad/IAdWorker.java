/* Stand-in for the ad SDK: an interstitial or banner worker. */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String adId);

    boolean isReady();

    void show();

    void loadAndShow(String adId);

    void recycle();
}
