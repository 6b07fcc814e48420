// Stand-in for Google Mobile Ads, which the registries reached here do not serve: an ad
// service is not rebuilt. Only the members the game calls; no ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty, unlike the real SDK start-up.
     */
    public static void initialize(Context context, String appId) {
    }
}
