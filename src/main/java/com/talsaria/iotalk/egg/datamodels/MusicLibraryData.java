/*
 * Mutable, Serializable bean for one song. All six fields are Strings with matching getters and
 * setters, so an entry can be copied field by field into a new instance.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * One song of the music shelf.
 */
public class MusicLibraryData implements Serializable {

    private String musicId;
    private String songName;
    private String artistName;
    private String thmCover;
    /**
     * Kept as text exactly as set; converting it to a number or a time is left to the caller, and
     * an unset value is null.
     */
    private String duration;
    private String url;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getThmCover() {
        return thmCover;
    }

    public void setThmCover(String thmCover) {
        this.thmCover = thmCover;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
