/*
 * Stand-in for Google Play services' ad listener, which is not served here. The callbacks do
 * nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
