/*
 * A full-screen music player built around a MusicPlayView created in code. It reads the "playlist"
 * list and the "index" start position from the intent, starts playback right away, and stops it
 * when destroyed.
 */
package com.brinetix.sender.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorvilia.view.MusicPlayView;

import app.library.model.Track;

import java.util.List;

/** Plays the "playlist" extra from its "index"; the volume keys set the player's volume. */
public class MusicPlayActivity extends Activity {
    public MusicPlayView playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playView = new MusicPlayView(this);
        setContentView(playView);
        List<Track> playlist = (List<Track>) getIntent().getSerializableExtra("playlist");
        // Without an "index" extra, playback starts at the first track.
        int index = getIntent().getIntExtra("index", 0);
        MusicPlayView.setPlaylist(playView, playlist);
        playView.setTrack(playlist.get(index), index);
        playView.startPlayback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            playView.adjustVolume(keyCode);
            // Consuming the key keeps the system from also changing its own volume.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity is torn down.
        playView.stopPlayback();
        super.onDestroy();
    }
}
