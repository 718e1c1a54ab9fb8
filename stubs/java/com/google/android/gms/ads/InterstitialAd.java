/*
 * Stand-in for Google Mobile Ads' full-screen InterstitialAd (the ads service is not rebuilt
 * here). No ad network answers, so a load reports "no fill" and there is never an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * This does nothing here, whereas the library's show displays a loaded ad.
     */
    public void show() {
    }
}
