package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for LibVLC's video output (see LibVLC): keeps the views it is given; no frames are drawn,
 * as no video is decoded here.
 */
public class IVLCVout {
    public SurfaceView videoView;
    public SurfaceView subtitlesView;
    public Callback callback;
    public OnNewVideoLayoutListener layoutListener;
    public int width;
    public int height;

    public interface Callback {
        void onSurfacesCreated(IVLCVout vout);

        void onSurfacesDestroyed(IVLCVout vout);
    }

    public interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    public void setVideoView(SurfaceView view) {
        videoView = view;
    }

    public void setSubtitlesView(SurfaceView view) {
        subtitlesView = view;
    }

    /**
     * Only the last callback is kept here, and it is never called; LibVLC keeps each one and calls
     * them as surfaces change.
     */
    public void addCallback(Callback callback) {
        this.callback = callback;
    }

    public void attachViews(OnNewVideoLayoutListener listener) {
        layoutListener = listener;
    }

    public void detachViews() {
        layoutListener = null;
    }

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
