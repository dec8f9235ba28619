package com.talleria.bapsnityagaan.objects;

/**
 * A bundled Nitya Gaan track shown in the list: its name, thumbnail and raw resource ids, and
 * whether it is playing.
 */
public class MusicData {

    private boolean isPlaying;
    private String musicName;
    private int musicThumbnailPath;
    private int musicResPath;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public int getMusicThumbnailPath() {
        return musicThumbnailPath;
    }

    public void setMusicThumbnailPath(int musicThumbnailPath) {
        this.musicThumbnailPath = musicThumbnailPath;
    }

    public int getMusicResPath() {
        return musicResPath;
    }

    public void setMusicResPath(int musicResPath) {
        this.musicResPath = musicResPath;
    }
}
