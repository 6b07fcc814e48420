// Stand-in for Google Mobile Ads (see MobileAds): the callback the game overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
