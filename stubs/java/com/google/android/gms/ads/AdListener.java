/*
 * Stand-in for Google Mobile Ads' AdListener (the ads service is not rebuilt here): the callbacks
 * this app overrides, all doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
