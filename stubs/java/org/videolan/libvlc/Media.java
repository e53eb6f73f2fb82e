package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

/** Stand-in for LibVLC's media (see LibVLC): the local file a file:// URI names. */
public class Media {
    public final File file;

    public Media(LibVLC libVlc, Uri uri) {
        file = new File(uri.getPath());
    }

    public void release() {
    }
}
