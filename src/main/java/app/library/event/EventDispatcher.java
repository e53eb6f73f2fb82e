/*
 * Keeps one shared list of playback listeners. getInstance() creates the dispatcher on its first
 * call, and register() appends each listener in call order, duplicates included.
 */
package app.library.event;

import app.library.callback.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/** Holds the playback listeners registered by the music player. */
public class EventDispatcher {
    public static EventDispatcher instance;
    public final List<PlaybackListener> listeners = new ArrayList<>();

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void register(PlaybackListener listener) {
        listeners.add(listener);
    }
}
