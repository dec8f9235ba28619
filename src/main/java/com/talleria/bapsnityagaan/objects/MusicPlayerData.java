package com.talleria.bapsnityagaan.objects;

/**
 * What the player shows for one track: its name and, for bundled tracks, a local thumbnail
 * resource id (-1 when there is none).
 */
public class MusicPlayerData {

    private String name;
    private String musicThumbnailPath;
    private int localThumbnailPath = -1;

    public MusicPlayerData(String name) {
        this.name = name;
    }

    public MusicPlayerData(String name, int localThumbnailPath) {
        this.name = name;
        this.localThumbnailPath = localThumbnailPath;
    }

    public String getName() {
        return name;
    }

    /**
     * @return a remote thumbnail URL; always null here
     */
    public String getMusicThumbnailPath() {
        return musicThumbnailPath;
    }

    public int getLocalThumbnailPath() {
        return localThumbnailPath;
    }
}
