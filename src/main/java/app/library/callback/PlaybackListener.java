package app.library.callback;

import com.lorvilia.view.MusicPlayView;

/** The music player's entry in the EventDispatcher. */
public class PlaybackListener {
    /**
     * Set once at construction; the listener carries no other state.
     */
    public final MusicPlayView view;

    public PlaybackListener(MusicPlayView view) {
        this.view = view;
    }
}
