/*
 * Checks the ad flow through the AdWorkerFactory log, which records each "load", "show" and
 * "recycle" with an ad id, and through the listener events that SdkTestBase collects. The tests
 * cover preloading on init, reuse of cached workers, reloading after an interstitial closes,
 * rewards only for fully watched videos, banner replacement, a non-blocking init, error delivery
 * and recycling on destroy.
 */
package com.EldaLio.sdk;

import static com.EldaLio.common.IOnAdListener.Ad_Type.Ad_Type_Banner;
import static com.EldaLio.common.IOnAdListener.Ad_Type.Ad_Type_Insert;
import static com.EldaLio.common.IOnAdListener.Ad_Type.Ad_Type_Inspire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.EldaLio.remote.bean.FuseInitDao;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdTest extends SdkTestBase {
    /**
     * Ad ids the log is expected to show for level_end_insert, double_reward, revive_reward and
     * bottom_banner. They are compared as opaque strings.
     */
    static final String INSERT = "5f1c2a9e7b3d4c6a8e0f1a2b3c4d5e6f";
    static final String REWARD = "a7e3b1c9d5f24e68b0a1c2d3e4f5a6b7";
    static final String REVIVE = "3b8f0e6d2c4a1f5e9d7c0b2a4e6f8d1c";
    static final String BANNER = "0c9d8e7f6a5b4c3d2e1f0a9b8c7d6e5f";
    /**
     * Static and shared across tests; SdkTestBase.setUp clears it before each one.
     */
    static final List<String> log = AdWorkerFactory.log;

    /**
     * Registers the places without calling init, so nothing is preloaded, and each play must load
     * its own worker.
     */
    FuseSDK startAds() {
        FuseSDK sdk = FuseSDK.getInstance();
        sdk.initAdSDK(activity, "ad-app-1", Arrays.asList("level_end_insert", "double_reward", "revive_reward", "bottom_banner"), this);
        return sdk;
    }

    /**
     * Calling init after initAdSDK preloads the interstitial and both rewarded places, but not the
     * banner.
     */
    FuseSDK startAdsAndPreload() throws Exception {
        FuseSDK sdk = startAds();
        sdk.init(activity, new FuseInitDao("app-1", "key-1"));
        await(() -> log.containsAll(Arrays.asList("load " + INSERT, "load " + REWARD, "load " + REVIVE)));
        return sdk;
    }

    @Test
    public void initPreloadsAndPlayShowsTheCachedWorkers() throws Exception {
        FuseSDK sdk = startAdsAndPreload();
        // Exactly three loads, so the banner is not loaded during init.
        assertEquals(3, log.size());
        sdk.playAd(activity, "bottom_banner", Ad_Type_Banner);
        await(() -> log.contains("show " + BANNER));
        sdk.playAd(activity, "level_end_insert", Ad_Type_Insert);
        sdk.playAd(activity, "double_reward", Ad_Type_Inspire);
        sdk.playAd(activity, "revive_reward", Ad_Type_Inspire);
        await(() -> log.containsAll(Arrays.asList("show " + INSERT, "show " + REWARD, "show " + REVIVE)));
        for (String adId : Arrays.asList(INSERT, REWARD, REVIVE, BANNER)) {
            // For each id there is exactly one load before its first show, so playAd uses the
            // preloaded worker instead of loading again. The banner is loaded once, on play.
            assertEquals(1, Collections.frequency(log.subList(0, log.indexOf("show " + adId)), "load " + adId));
        }
        // A first banner play has no earlier banner to recycle.
        assertFalse(log.contains("recycle " + BANNER));
    }

    @Test
    public void interstitialShowsClosesAndLoadsAgain() throws Exception {
        startAds().playAd(activity, "level_end_insert", Ad_Type_Insert);
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("onAdShow Ad_Type_Insert", "onAdClose Ad_Type_Insert"), events);
        // After closing, the interstitial is loaded again for the next play: once on play and once
        // after close gives 2.
        assertEquals("load " + INSERT, log.get(log.size() - 1));
        assertEquals(2, Collections.frequency(log, "load " + INSERT));
    }

    @Test
    public void rewardedVideoClosesAndRewardsOnlyWhenWatched() throws Exception {
        FuseSDK sdk = startAds();
        sdk.playAd(activity, "double_reward", Ad_Type_Inspire);
        await(() -> events.size() == 2);
        // A watched rewarded video reports close, then the reward.
        assertEquals(Arrays.asList("onAdClose Ad_Type_Inspire", "onStimulateSuccess Ad_Type_Inspire"), events);

        events.clear();
        // With the video closed early, only onAdClose arrives and no reward is given.
        AdWorkerFactory.closeEarly = true;
        sdk.playAd(activity, "double_reward", Ad_Type_Inspire);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onAdClose Ad_Type_Inspire"), events);
    }

    @Test
    public void bannerIsAddedToTheDecorViewAndShows() throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Baseline child count, so the banner's view shows up as exactly one more child.
        int children = decor.getChildCount();
        FuseSDK sdk = startAds();
        sdk.playAd(activity, "bottom_banner", Ad_Type_Banner);
        await(() -> !events.isEmpty());
        assertEquals(children + 1, decor.getChildCount());
        assertEquals(Arrays.asList("onAdShow Ad_Type_Banner"), events);

        // Playing the banner again recycles the old one and keeps the child count, so banners
        // replace each other instead of stacking.
        sdk.playAd(activity, "bottom_banner", Ad_Type_Banner);
        await(() -> events.size() == 2);
        assertEquals(children + 1, decor.getChildCount());
        assertTrue(log.contains("recycle " + BANNER));
    }

    @Test
    public void initDoesNotWaitOnTheMainThreadForTheAdSdk() throws Exception {
        FuseSDK sdk = FuseSDK.getInstance();
        // An empty ad app id still lets the single place load.
        sdk.initAdSDK(activity, "", Arrays.asList("level_end_insert"), this);
        long start = System.currentTimeMillis();
        sdk.init(activity, new FuseInitDao("app-1", "key-1"));
        // init must return within a second, without waiting for the ad SDK.
        assertTrue(System.currentTimeMillis() - start < 1000);
        await(() -> log.contains("load " + INSERT));
        assertEquals(Arrays.asList("load " + INSERT), log);
    }

    @Test
    public void adErrorsReachTheGame() throws Exception {
        // Playing before initAdSDK shows an init-failed toast instead of calling the listener.
        FuseSDK.getInstance().playAd(activity, "level_end_insert", Ad_Type_Insert);
        assertEquals("米盟广告初始化失败，请重新打开游戏", ShadowToast.getTextOfLatestToast());

        // The failure text set here must reach onAdError unchanged.
        AdWorkerFactory.failLoad = "no fill";
        startAds().playAd(activity, "level_end_insert", Ad_Type_Insert);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onAdError Ad_Type_Insert no fill"), events);
    }

    @Test
    public void onDestroyRecyclesTheWorkers() throws Exception {
        startAdsAndPreload().onDestroy(activity);
        // onDestroy recycles the preloaded interstitial and rewarded workers.
        assertTrue(log.containsAll(Arrays.asList("recycle " + INSERT, "recycle " + REWARD)));
    }
}
