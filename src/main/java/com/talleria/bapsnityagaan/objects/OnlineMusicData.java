package com.talleria.bapsnityagaan.objects;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * An online video. Keys: Name (String), MusicOnlinePath (String: a URL, or a YouTube id),
 * IsYoutubeVideo (Boolean). The resolved YouTube stream and thumbnail are kept in memory only.
 */
@ParseClassName("OnlineMusicData")
public class OnlineMusicData extends ParseObject {

    private transient Uri actualYoutubeStreamPath;
    private transient Uri youtubeStreamMediumThumbnail;

    public String getName() {
        return getString("Name");
    }

    public String getMusicOnlinePath() {
        return getString("MusicOnlinePath");
    }

    /**
     * @return the IsYoutubeVideo value, false when the key is missing
     */
    public boolean getIsYoutubeVideo() {
        return getBoolean("IsYoutubeVideo");
    }

    public Uri getActualYoutubeStreamPath() {
        return actualYoutubeStreamPath;
    }

    public void setActualYoutubeStreamPath(Uri actualYoutubeStreamPath) {
        this.actualYoutubeStreamPath = actualYoutubeStreamPath;
    }

    public Uri getYoutubeStreamMediumThumbnail() {
        return youtubeStreamMediumThumbnail;
    }

    public void setYoutubeStreamMediumThumbnail(Uri youtubeStreamMediumThumbnail) {
        this.youtubeStreamMediumThumbnail = youtubeStreamMediumThumbnail;
    }
}
