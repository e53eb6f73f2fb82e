package app.mediastore.entity;

import app.library.model.MediaItem;

/** A row of MediaStore's video table. */
public class VideoEntry extends MediaItem {
    /**
     * Read from MediaStore's DURATION column, which holds milliseconds.
     */
    public long duration;
}
