package app.library.model;

import java.io.Serializable;

/** A video the player opens: its file and the title it shows. */
public class MediaItem implements Serializable {
    /**
     * MediaStoreQuery fills this from the DATA column for video rows.
     */
    public String path;
    public String title;
}
