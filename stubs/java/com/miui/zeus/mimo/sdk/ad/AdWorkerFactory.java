/*
 * Stand-in for the ad SDK, which can't be had here. A load makes a worker ready and calls
 * onAdLoaded; show presents it and, with no player to close it, dismisses it (a banner stays);
 * a rewarded show also completes the video. A test may make loads fail (failLoad), have the player
 * close a video before it ends (closeEarly) and reads what the workers did (log).
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.ArrayList;
import java.util.List;

public class AdWorkerFactory {
    /** "load ID", "show ID", "recycle ID", in order */
    public static final List<String> log = new ArrayList<>();
    /** while set, every load fails with this message */
    public static String failLoad;
    /** while set, a rewarded video is closed before it completes */
    public static boolean closeEarly;

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(null, listener, type);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String adId, AdType type) {
        return new Worker(adId, null, type);
    }

    private static class Worker implements IAdWorker, IRewardVideoAdWorker {
        private String adId;
        private MimoAdListener listener;
        private final AdType type;
        private boolean ready;

        Worker(String adId, MimoAdListener listener, AdType type) {
            this.adId = adId;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void load(String adId) {
            this.adId = adId;
            load();
        }

        @Override
        public void load() {
            log.add("load " + adId);
            if (failLoad != null) {
                listener.onAdFailed(failLoad);
                return;
            }
            ready = true;
            listener.onAdLoaded(1);
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void show() {
            log.add("show " + adId);
            ready = false;
            listener.onAdPresent();
            if (type == AdType.AD_REWARDED_VIDEO && !closeEarly) {
                ((MimoRewardVideoListener) listener).onVideoComplete();
                listener.onStimulateSuccess();
            }
            if (type != AdType.AD_BANNER) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void loadAndShow(String adId) {
            load(adId);
            if (ready) {
                show();
            }
        }

        @Override
        public void recycle() {
            log.add("recycle " + adId);
            ready = false;
        }
    }
}
