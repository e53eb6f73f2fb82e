package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for LibVLC's player (see LibVLC). It takes the file as 16-bit stereo PCM at 44.1 kHz:
 * its length comes from the file's size; while playing, a thread moves the time on with the clock,
 * hands the bytes it reads to the audio-frame listener and reports TimeChanged on the main thread,
 * every 100 ms.
 */
public class MediaPlayer {
    public static final int BYTES_PER_SECOND = 44100 * 4;

    public final IVLCVout vout = new IVLCVout();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public File file;
    public long length;
    public long time;
    public int volume = 100;
    public long audioDelay;
    public boolean playing;
    public Thread worker;
    public EventListener eventListener;
    public volatile OnAudioFrameAvailableListener audioListener;

    /**
     * The LibVLC argument is ignored in this stub, while LibVLC's player is created from that
     * instance.
     */
    public MediaPlayer(LibVLC libVlc) {
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public interface OnAudioFrameAvailableListener {
        void onAudioFrameAvailable(byte[] data, int size);
    }

    public static class Event {
        public static final int MediaChanged = 1, Opening = 2, Buffering = 3, Playing = 4, Paused = 5,
                Stopped = 6, EndReached = 7, EncounteredError = 8, TimeChanged = 9, PositionChanged = 10,
                SeekableChanged = 11, PausableChanged = 12, LengthChanged = 13, ESAdded = 14,
                ESDeleted = 15, ESSelected = 16;
        public final int type;
        public final long arg1;

        public Event(int type, long arg1) {
            this.type = type;
            this.arg1 = arg1;
        }

        public boolean getSeekable() {
            return arg1 != 0;
        }
    }

    public synchronized void setMedia(Media media) {
        stop();
        file = media.file;
        // The length is taken from the file's size as raw PCM in this stub, where LibVLC reads it
        // from the decoded media: 1,764,000 bytes give 1,764,000 × 1000 / 176,400 = 10,000 ms.
        length = file.length() * 1000 / BYTES_PER_SECOND;
    }

    public synchronized void play() {
        if (file != null && !playing) {
            playing = true;
            worker = new Thread(new PlayTask(), "vlc-stand-in");
            worker.start();
        }
    }

    public synchronized void pause() {
        playing = false;
        worker = null;
    }

    public synchronized void stop() {
        pause();
        time = 0;
    }

    public void release() {
        stop();
        eventListener = null;
        audioListener = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isSeekable() {
        return length > 0;
    }

    public synchronized long getTime() {
        return time;
    }

    public synchronized void setTime(long time) {
        this.time = Math.max(0, Math.min(length, time));
    }

    public synchronized long getLength() {
        return length;
    }

    /**
     * Volume and audio delay are only stored in this stub; LibVLC applies them to the sound it
     * plays.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setAudioDelay(long delay) {
        audioDelay = delay;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setAudioFrameAvailableListener(OnAudioFrameAvailableListener listener) {
        audioListener = listener;
    }

    /** Plays from the current time in 100 ms steps until paused, stopped or at the end. */
    class PlayTask implements Runnable {
        public void run() {
            Thread self = Thread.currentThread();
            byte[] buf = new byte[BYTES_PER_SECOND / 10];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                long last = System.currentTimeMillis();
                while (true) {
                    Thread.sleep(100);
                    long now = System.currentTimeMillis();
                    long from;
                    long at;
                    synchronized (MediaPlayer.this) {
                        if (worker != self) {
                            return;
                        }
                        from = time;
                        at = time = Math.min(length, time + now - last);
                        if (at == length) {
                            pause();
                        }
                    }
                    last = now;
                    long pos = from * BYTES_PER_SECOND / 1000 & ~3;
                    long end = at * BYTES_PER_SECOND / 1000 & ~3;
                    in.seek(pos);
                    for (int n; pos < end && (n = in.read(buf, 0, (int) Math.min(buf.length, end - pos))) > 0; pos += n) {
                        OnAudioFrameAvailableListener listener = audioListener;
                        if (listener != null) {
                            listener.onAudioFrameAvailable(buf, n);
                        }
                    }
                    // Only TimeChanged events reach the listener in this stub; LibVLC's player
                    // also reports Playing, Paused, Stopped and EndReached.
                    mainHandler.post(new EventTask(new Event(Event.TimeChanged, at)));
                }
            } catch (IOException | InterruptedException e) {
                synchronized (MediaPlayer.this) {
                    if (worker == self) {
                        pause();
                    }
                }
            }
        }
    }

    class EventTask implements Runnable {
        final Event event;

        EventTask(Event event) {
            this.event = event;
        }

        public void run() {
            EventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(event);
            }
        }
    }
}
