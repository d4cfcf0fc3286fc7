/*
 * Mutable bean for one song with eleven String fields. Only songName, thmnail and file can be read
 * back; the rest have setters alone. Every field, duration included, is a String, so any numeric
 * or timing use means parsing by the caller, and an unset field reads null.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * One song of the music content feed.
 */
public class MusicContentData {

    private String lifeStyle;
    private String songId;
    private String songName;
    private String thmnail;
    private String albumId;
    private String albumName;
    private String artistId;
    private String artistName;
    private String mediaId;
    /**
     * The value is passed through unchanged, with no check for null or empty, so callers of
     * getFile must handle both cases.
     */
    private String file;
    private String duration;

    public void setLifeStyle(String lifeStyle) {
        this.lifeStyle = lifeStyle;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getThmnail() {
        return thmnail;
    }

    public void setThmnail(String thmnail) {
        this.thmnail = thmnail;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
