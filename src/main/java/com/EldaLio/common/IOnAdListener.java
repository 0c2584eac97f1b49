/*
 * Ad callbacks for the game; every method carries the Ad_Type, so one listener serves insert,
 * rewarded and banner ads.
 */
package com.EldaLio.common;

/**
 * 游戏设置的广告结果监听（FuseSDK.initAdSDK）
 */
public interface IOnAdListener {
    enum Ad_Type {
        Ad_Type_Insert,   //  插屏广告
        Ad_Type_Inspire,  //  激励广告
        Ad_Type_Banner    //  Banner广告
    }

    void onAdShow(Ad_Type type);

    void onAdClick(Ad_Type type);

    void onAdClose(Ad_Type type);

    /**
     * AdTest expects this only after onAdClose, and only when the rewarded video was not closed
     * early.
     */
    void onStimulateSuccess(Ad_Type type);

    void onAdError(Ad_Type type, String msg);
}
