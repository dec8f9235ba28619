package com.talleria.bapsnityagaan.interfaces;

/**
 * Clicks on a row of the bundled music list.
 */
public interface MusicListListner {

    void onIteamClickListner(int position);

    void onPlayPauseClickListner(int position);

    void onAlarmClickListner(int position);
}
