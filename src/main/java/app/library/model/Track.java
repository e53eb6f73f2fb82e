package app.library.model;

/** A song the music player plays and shows. */
public interface Track {
    String getTitle();

    String getArtist();

    String getAlbum();

    /**
     * AudioEntry also returns this same path from getCoverPath.
     */
    String getFilePath();

    /** The file whose embedded picture is the cover. */
    String getCoverPath();

    /** The album whose art is the cover when the file has none. */
    long getCoverId();
}
