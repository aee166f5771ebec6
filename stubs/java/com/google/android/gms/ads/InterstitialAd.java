/*
 * Stand-in for Google Play services' interstitial ad, which is not served here. There is no ad
 * network to load from, so an ad never loads: isLoaded() stays false, the listener is never told
 * of a loaded ad and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
