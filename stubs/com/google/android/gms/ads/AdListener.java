/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not rebuilt here.
 * It never has an ad: nothing is requested, loaded or shown. Only the members the app calls.
 */
package com.google.android.gms.ads;

/**
 * Ad event listener stand-in. The stand-in fires no events.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
