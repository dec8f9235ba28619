package com.talleria.bapsnityagaan.global;

import com.talleria.bapsnityagaan.R;

/**
 * App-wide constants.
 */
public class Constants {

    /**
     * Raw resources of the bundled Nitya Gaan tracks, in list order.
     */
    public static final int[] MUSIC_FILE_NAME = {R.raw.baps_arti, R.raw.cheshta, R.raw.janmangalnamavali, R.raw.thal};
}
