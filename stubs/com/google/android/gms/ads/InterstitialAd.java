/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here.
 * It never has an ad: nothing is requested, loaded or shown. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Interstitial stand-in: never loaded, so show() is never reached by the app.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing: the stand-in never has an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Kept by no one: the stand-in fires no ad events.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Always false: the stand-in never has an ad.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing: there is never an ad to show.
     */
    public void show() {
    }
}
