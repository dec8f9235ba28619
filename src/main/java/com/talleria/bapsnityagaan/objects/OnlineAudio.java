package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * An audio track on the server. Keys: Name (String), AudioPath (String URL), AudioCategory
 * (Pointer to AudioCategory), Month (Pointer to MonthMaster, optional). The offline flag is kept
 * in memory only and never stored.
 */
@ParseClassName("OnlineAudio")
public class OnlineAudio extends ParseObject {

    private transient boolean isOffline = false;

    public String getAudioName() {
        return getString("Name");
    }

    public String getAudioPath() {
        return getString("AudioPath");
    }

    /**
     * @return the month of the audio, or null when it has none
     */
    public MonthMaster getMonth() {
        return (MonthMaster) getParseObject("Month");
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isOfflineAvailable() {
        return isOffline;
    }
}
