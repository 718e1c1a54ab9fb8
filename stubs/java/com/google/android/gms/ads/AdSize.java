/*
 * Stand-in for Google Mobile Ads' AdSize (the ads service is not rebuilt here): the banner size
 * this app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * This BANNER has no width or height, unlike the library's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
