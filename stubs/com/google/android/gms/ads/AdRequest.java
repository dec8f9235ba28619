/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here.
 * It never has an ad: nothing is requested, loaded or shown. Only the members the app calls.
 */
package com.google.android.gms.ads;

/**
 * Ad request stand-in; it carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
