/*
 * A full-screen video player that plays the "item" extra on creation and releases its player when
 * destroyed.
 */
package com.brinetix.sender.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorvilia.view.VideoPlayView;

import app.library.model.MediaItem;

/** Plays the video of the "item" extra full screen; the volume keys set the player's volume. */
public class VideoPlayActivity extends Activity {
    public VideoPlayView playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playView = new VideoPlayView(this);
        setContentView(playView);
        playView.setMediaItem((MediaItem) getIntent().getSerializableExtra("item"));
        playView.startPlayback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            playView.adjustVolume(keyCode);
            // Returning true consumes the key, so only the player's volume changes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the superclass finishes destruction.
        playView.releasePlayer();
        super.onDestroy();
    }
}
