package com.talleria.bapsnityagaan.interfaces;

/**
 * Called by a paged list adapter when its end is reached and the next page should load.
 */
public interface NeedMoreDataListener {

    void onNeedMoreData();
}
