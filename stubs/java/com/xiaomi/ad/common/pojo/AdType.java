/* Stand-in for the ad SDK: the kinds of ad. */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_INTERSTITIAL, AD_REWARDED_VIDEO, AD_BANNER
}
