package com.talleria.bapsnityagaan.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Local datastore record telling whether an online audio is cached on the device. Keys:
 * AudioObjectId, AudioName, AudioPath (String), IsOffline (Boolean).
 */
@ParseClassName("OfflineAudio")
public class OfflineAudio extends ParseObject {

    public void setAudioObjectId(String audioObjectId) {
        put("AudioObjectId", audioObjectId);
    }

    public void setAudioName(String audioName) {
        put("AudioName", audioName);
    }

    public void setAudioPath(String audioPath) {
        put("AudioPath", audioPath);
    }

    public void setIsOffline(boolean isOffline) {
        put("IsOffline", isOffline);
    }

    /**
     * @return the IsOffline value, false when the key is missing
     */
    public boolean isOfflineAvailable() {
        return getBoolean("IsOffline");
    }
}
