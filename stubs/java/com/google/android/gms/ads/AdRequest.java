/*
 * Stand-in for Google Mobile Ads' AdRequest (the ads service is not rebuilt here): an empty
 * request built by its Builder, with only the members this app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The ads service's answer when it has no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
