/*
 * Carries one audio row as the Track the music player reads; each getter returns a public field
 * unchanged.
 */
package app.mediastore.entity;

import app.library.model.Track;

import java.io.Serializable;

/** A row of MediaStore's audio table. */
public class AudioEntry implements Track, Serializable {
    public String path;
    public String title;
    public String artist;
    public String album;
    public long albumId;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getFilePath() {
        return path;
    }

    /**
     * The cover picture is read from the song file itself, so this returns the same path as
     * getFilePath().
     */
    public String getCoverPath() {
        return path;
    }

    /**
     * The album id is the fallback when the file holds no embedded picture.
     */
    public long getCoverId() {
        return albumId;
    }
}
