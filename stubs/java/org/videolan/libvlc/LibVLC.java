package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for LibVLC, whose served build lacks the audio-frame listener the players call and whose
 * native player can't run here (not the app's code): the library instance players are made from.
 */
public class LibVLC {
    public final Context context;

    /**
     * Ignores options, unlike LibVLC.
     */
    public LibVLC(Context context, List<String> options) {
        this.context = context;
    }

    public void release() {
    }
}
