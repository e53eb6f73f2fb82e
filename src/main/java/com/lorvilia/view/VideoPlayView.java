/*
 * Plays a local media file through libVLC inside a custom view, drawing it on a video surface and
 * a subtitle surface under a timed overlay of title, seek bar and transport buttons. setMediaItem
 * must run first to create the libVLC instance and player. startPlayback then attaches the
 * surfaces, starts playback, installs a layout listener and, when a server name is set, opens an
 * AudioStreamer that receives decoded audio frames; releasePlayer undoes these steps. Video sizing
 * flows from onNewVideoLayout or from frame layout changes into adjustVideoLayout. A Handler built
 * on this view drives the overlay: a progress message repeats every 500 ms while it is shown, and
 * a hide message fires 3 seconds after it appears.
 */
package com.lorvilia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvilia.AudioStreamer;

import app.library.model.MediaItem;
import app.player.core.R;
import app.config2.AppState;
import app.listener.StateListener;
import app.screen.PlayerFacade;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as its own listener for libVLC output, video layout, player events, audio frames, clicks,
 * seek bar changes, handler messages and app state, so every callback reads and writes the fields
 * below directly.
 */
public class VideoPlayView extends FrameLayout implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Handler.Callback, MediaPlayer.EventListener, MediaPlayer.OnAudioFrameAvailableListener, StateListener {
    /**
     * Cast to Activity in adjustVideoLayout, so the view must be created with an Activity context.
     */
    public Context context;
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_FIT_SCREEN = 1;
    public static final int SURFACE_FILL = 2;
    public static final int SURFACE_16_9 = 3;
    public static final int SURFACE_4_3 = 4;
    public static final int SURFACE_ORIGINAL = 5;
    /**
     * Static, so it is shared by every instance and overwritten by each call to adjustVideoLayout,
     * which picks it from the display aspect ratio.
     */
    public static int surfaceMode;            //current video sizing mode

    public static final int MSG_UPDATE_PROGRESS = 0;
    public static final int MSG_SHOW_OVERLAY = 1;
    public static final int MSG_HIDE_OVERLAY = 2;
    /**
     * Set by onPause and cleared by onStart and startPlayback; while true, incoming audio frames
     * are not forwarded to the streamer.
     */
    public boolean audioPaused = false;
    /**
     * Becomes true on the first audio frame and is never reset in this class.
     */
    public boolean audioReceived = false;

    public SurfaceView videoSurface = null;
    public SurfaceView subtitlesSurface = null;
    public FrameLayout surfaceFrame = null;
    public TextView titleText;
    public TextView infoText;
    public TextView timeText;
    public TextView lengthText;
    public SeekBar seekBar;
    /**
     * Runs the layout runnable on the thread that created the view; kept separate from
     * messageHandler, which carries only the overlay and progress messages.
     */
    public Handler handler = new Handler();
    public View titleLayout;
    public View overlayLayout;

    public ImageButton lockButton;
    public ImageButton backwardButton;
    public ImageButton playButton;
    public ImageButton forwardButton;
    public ImageButton sizeButton;

    public Handler messageHandler;
    public String mediaUrl;
    public AudioStreamer audioStreamer;

    /**
     * The current layout change listener.
     */
    public OnLayoutChangeListener layoutChangeListener = null;

    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;


    /**
     * Set by onNewVideoLayout; while the width or the height is zero, adjustVideoLayout falls back
     * to MATCH_PARENT sizing.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    /**
     * The sample aspect ratio reported by libVLC; equal values, including 0/0, are treated as
     * square pixels.
     */
    public int sarNumerator = 0;
    public int sarDenominator = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    /**
     * Player volume, kept between 0 and 150 in steps of 10 by adjustVolume.
     */
    public int volume = 80;
    /**
     * The last playback time in ms seen by the TimeChanged event; zero means none recorded yet.
     */
    public long lastTime = 0;

    public VideoPlayView(Context context) {
        this(context, null, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Creates a new LibVLC instance and player on each call, so it must run before startPlayback,
     * onStart or onPause, which all dereference mediaPlayer.
     */
    public void setMediaItem(final MediaItem item) {
        libVlc = new LibVLC(context, null);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaUrl = new StringBuilder("file://").append(Uri.encode(item.path, "/")).toString();
        titleText.setText(item.title);
    }

    public void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.video_view, this);
        surfaceFrame = (FrameLayout) rootView.findViewById(R.id.video_surface_frame);
        videoSurface = (SurfaceView) rootView.findViewById(R.id.video_surface);
        subtitlesSurface = (SurfaceView) rootView.findViewById(R.id.surface_subtitles);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        lengthText = (TextView) rootView.findViewById(R.id.tv_length);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_video);
        seekBar.setOnSeekBarChangeListener(this);

        lockButton = (ImageButton) rootView.findViewById(R.id.ib_lock);
        lockButton.setOnClickListener(this);
        backwardButton = (ImageButton) rootView.findViewById(R.id.ib_backward);
        backwardButton.setOnClickListener(this);
        playButton = (ImageButton) rootView.findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        forwardButton = (ImageButton) rootView.findViewById(R.id.ib_forward);
        forwardButton.setOnClickListener(this);
        sizeButton = (ImageButton) rootView.findViewById(R.id.ib_size);
        sizeButton.setOnClickListener(this);

        overlayLayout = (LinearLayout) rootView.findViewById(R.id.ll_overlay);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);

        // Built with this view as callback, so every message posted to it is handled by
        // handleMessage below.
        messageHandler = new Handler(this);
        // Registered at inflate time. releasePlayer drops this view and startPlayback adds it again.
        AppState.STATE_LISTENERS.add(this);
    }

    @Override
    public void onStart() {
        audioPaused = false;
        // Re-registers for audio frames after onPause removed the listener.
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    @Override
    public void onStop() {
        onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        audioPaused = true;
        // Removing the listener stops frames at the source, and audioPaused also guards any frame
        // already in flight.
        mediaPlayer.setAudioFrameAvailableListener(null);
    }

    @Override

    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    public void startPlayback() {

        // Output views are set and attached before play is called, so the first decoded frames
        // have a surface to draw on.
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(videoSurface);
        vout.setSubtitlesView(subtitlesSurface);
        vout.addCallback(this);
        vout.attachViews(this);

        final Media media = new Media(libVlc, Uri.parse(mediaUrl));
        mediaPlayer.setMedia(media);
        // The player keeps its own reference to the media after setMedia, so releasing the local
        // one here does not stop playback.
        media.release();
        mediaPlayer.play();
        // The listener is created once and reused; releasePlayer sets it back to null, so the next
        // startPlayback builds a fresh one.
        if (layoutChangeListener == null) {
            layoutChangeListener = new OnLayoutChangeListener() {
                private final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        adjustVideoLayoutOf(VideoPlayView.this);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds schedules a resize; removing the pending
                    // runnable before posting collapses several changes in one layout pass into
                    // one adjustVideoLayout call.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                    }
                }
            };
        }
        surfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
        mediaPlayer.setEventListener(this);
        showOverlay();

        // Audio is streamed only when the facade reports a server name; frames then reach the
        // streamer through onAudioFrameAvailable.
        if (PlayerFacade.getInstance().getServerName() != null) {
            audioStreamer = new AudioStreamer(context);
            audioStreamer.connect(PlayerFacade.getInstance().getServerName(), 39999);
            audioStreamer.start();
        }
        audioPaused = false;
        mediaPlayer.setAudioFrameAvailableListener(this);
        if (!AppState.STATE_LISTENERS.contains(this)) {
            AppState.STATE_LISTENERS.add(this);
        }
    }

    /**
     * Tears down in the reverse order of startPlayback: stop, detach surfaces, stop audio
     * forwarding and streaming, drop the layout listener and the overlay, then release the player
     * before the LibVLC instance it was built from.
     */
    public void releasePlayer() {

        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.setAudioFrameAvailableListener(null);

        if (null != audioStreamer) {
            audioStreamer.stop();
            audioStreamer = null;
        }
        if (this.layoutChangeListener != null) {
            surfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        // Hiding the overlay also removes the pending progress message, so the 500 ms loop stops
        // calling into the player before it is released.
        hideOverlay();
        mediaPlayer.release();
        libVlc.release();
        // Only this view stops listening; other views keep their state callbacks.
        AppState.STATE_LISTENERS.remove(this);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void adjustVideoLayoutOf(VideoPlayView videoPlayView) {
        videoPlayView.adjustVideoLayout();
    }

    public static Handler getHandlerOf(VideoPlayView videoPlayView) {
        return videoPlayView.handler;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_UPDATE_PROGRESS:
                updateProgress();
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);

                break;
            case MSG_SHOW_OVERLAY:
                showOverlay();

                break;
            case MSG_HIDE_OVERLAY:
                hideOverlay();

                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onAudioFrameAvailable(byte[] bytes, int unitSize) {

        if (!audioReceived) {
            audioReceived = true;
        }
        if (!audioPaused && audioStreamer != null) {
            audioStreamer.write(bytes, unitSize);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ib_play) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setBackgroundResource(R.drawable.ic_play);
                if (audioStreamer != null) {
                    audioStreamer.flush();
                }
            } else {
                mediaPlayer.play();
                playButton.setBackgroundResource(R.drawable.ic_pause);
            }
        } else if (v.getId() == R.id.ib_forward) {

            // Jumps 10 seconds ahead, clamped to 3 seconds before the end; for example, with a
            // length of 60000 ms, a time of 55000 ms gives 65000, which is clamped to 57000.
            long time = mediaPlayer.getTime();
            long length = mediaPlayer.getLength();
            time += 10000;
            if (time >= length) {
                time = length - 3000;
            }
            mediaPlayer.setTime(time);

        } else if (v.getId() == R.id.ib_backward) {

            long time = mediaPlayer.getTime();
            // Jumps 10 seconds back, clamped at the start of the media.
            time -= 10000;
            if (time < 0) {
                time = 0;
            }
            mediaPlayer.setTime(time);

        }

    }

    @Override
    public void onNewVideoLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum,
                                 int sarDen) {

        // A zero width or height means no usable frame yet, so the earlier dimensions are kept.
        if (width * height == 0) {
            return;
        }

        videoWidth = width;
        videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        sarNumerator = sarNum;
        sarDenominator = sarDen;

        adjustVideoLayout();
        // Applied again each time libVLC reports a new layout, with a value of 1000 * 1000.
        mediaPlayer.setAudioDelay(1000 * 1000);

    }
    /**
     * Sizes the surfaces and their frame so the video fits the window. The surfaces get the full
     * buffer size and the frame gets the visible size, so any padding in the buffer falls outside
     * the frame and is cropped.
     */
    private void adjustVideoLayout() {

        // A zero window size means the window is not laid out yet; the next layout change runs
        // this again through the listener.
        int sw = ((Activity) context).getWindow().getDecorView().getWidth();
        int sh = ((Activity) context).getWindow().getDecorView().getHeight();
        if (sw * sh == 0) {
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(sw, sh);
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        // Until the video size is known, both surfaces and the frame fill the parent.
        if (videoWidth * videoHeight == 0) {

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.setLayoutParams(lp);
            subtitlesSurface.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            return;
        }

        double dw = sw, dh = sh;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // swap width and height when they do not match the current orientation
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        //compute the aspect ratio
        double ar, vw;
        // With a 4:3 sample ratio and a visible area of 720x576, vw is 720 * 4 / 3 = 960, so ar =
        // 960 / 576 ≈ 1.67.
        if (sarDenominator == sarNumerator) {
            /* No indication about the density, assuming 1:1 */
            vw = visibleWidth;
            ar = (double) visibleWidth / visibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = visibleWidth * (double) sarNumerator / sarDenominator;
            ar = vw / visibleHeight;
        }

        //compute the display aspect ratio
        double dar = dw / dh;

        // The mode comes from the screen shape, not from the video: 1920x1080 gives dar ≈ 1.78 and
        // the 16:9 mode, while 2400x1080 gives ≈ 2.22 and the best-fit mode.
        if (dar == 1) {
            surfaceMode = SURFACE_FIT_SCREEN;
        } else if (dar > 1 && dar <= 1.5) {
            surfaceMode = SURFACE_4_3;
        } else if (dar > 1.5 && dar < 2) {
            surfaceMode = SURFACE_16_9;
        } else if (dar == 2) {
            surfaceMode = SURFACE_FILL;
        } else if (dar == 5) {
            surfaceMode = SURFACE_ORIGINAL;
        } else {
            surfaceMode = SURFACE_BEST_FIT;
        }

        switch (surfaceMode) {
            case SURFACE_BEST_FIT:
                // Letterboxes when the screen is wider than the video and pillarboxes otherwise;
                // for example, dar 2.22 with ar 1.78 gives dw = 1080 * 1.78 ≈ 1920, keeping dh =
                // 1080.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:
                // This mode is chosen only when dar equals 2, so dh = dw / 2 keeps the screen
                // size; 2160x1080 stays 2160x1080.
                if (dar > 2) {
                    dw = dh * 2;
                } else {
                    dh = dw / 2;
                }
                break;
            case SURFACE_16_9:
                // For a 1920x1080 screen dar equals arh, so dw = 1080 * 16 / 9 = 1920, which is
                // unchanged.
                double arh = 16.0 / 9.0;
                if (dar < arh)
                    dh = dw / arh;
                else
                    dw = dh * arh;
                break;
            case SURFACE_4_3:
                arh = 4.0 / 3.0;
                if (dar < arh)
                    dh = dw / arh;
                else
                    dw = dh * arh;
                break;
            case SURFACE_ORIGINAL:
                // Uses the visible size with the sample ratio applied, ignoring the screen size.
                dh = visibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        // Scales by buffer size over visible size; for example, a 1280x736 buffer with 720 visible
        // rows on a 1080 high frame gives ceil(1080 * 736 / 720) = 1104, and the frame below stays
        // 1080.
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        videoSurface.setLayoutParams(lp);
        // The same LayoutParams object is applied to both surfaces, so subtitles always match the
        // video size.
        subtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        videoSurface.invalidate();
        subtitlesSurface.invalidate();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Seek bar progress is in milliseconds, because updateProgress sets its max to the
            // media length. For example, with a length of 60000 ms, a drag to 58000 becomes 57000.
            if (mediaPlayer.isSeekable()) {

                final long length = mediaPlayer.getLength();
                // Avoid seeking too close to the end
                long time = progress + 3000 >= length ? length - 3000 : progress;
                mediaPlayer.setTime(time);
                if (audioStreamer != null) {
                    // The streamer is flushed after the jump, as it is on pause.
                    audioStreamer.flush();
                }
                // Refreshes the time texts at once rather than waiting up to 500 ms for the loop.
                updateProgress();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Each press toggles the overlay. Returning false means the view does not consume the
        // gesture, so its later move and up events are not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (overlayLayout.getVisibility() != View.VISIBLE) {
                showOverlay();
            } else {
                hideOverlay();
            }
        }
        return false;
    }

    private void showOverlay() {
        titleLayout.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        // Update progress immediately
        messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        // Resets the 3 second hide timer, so each show restarts the countdown.
        messageHandler.removeMessages(MSG_HIDE_OVERLAY);
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 3000);
    }

    private void hideOverlay() {
        titleLayout.setVisibility(View.GONE);

        // Hide all action panels
        overlayLayout.setVisibility(View.GONE);

        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    private String formatTime(long millis, boolean asText) {
        // The sign is stripped and re-added as a prefix, so -45000 ms gives "-0:45".
        boolean negative = millis < 0;
        millis = Math.abs(millis);
        int remainingSeconds = (int) ((millis / 1000) % 60);
        int remainingMinutes = (int) ((millis / (1000 * 60)) % 60);
        long remainingHours = millis / (1000 * 60 * 60);
        // A US-locale format with pattern "00" pads minutes and seconds to two ASCII digits, so 5
        // seconds prints as "05".
        DecimalFormat timeFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        timeFormat.applyPattern("00");

        // The text form shows only the largest unit. Example: 3725000 ms becomes "1h02min"
        // and 45000 ms becomes "45s". The plain form gives "1:02:05" or "0:45".
        if (asText) {
            if (remainingHours > 0) {
                return (negative ? "-" : "") + (int) remainingHours + "h" + timeFormat.format(remainingMinutes) + "min";
            } else if (remainingMinutes > 0) {
                return (negative ? "-" : "") + remainingMinutes + "min";
            } else {
                return (negative ? "-" : "") + remainingSeconds + "s";
            }
        } else {
            if (remainingHours > 0) {
                return (negative ? "-" : "") + (int) remainingHours + ":" + timeFormat.format(remainingMinutes) + ":" + timeFormat.format(remainingSeconds);
            } else {
                return (negative ? "-" : "") + remainingMinutes + ":" + timeFormat.format(remainingSeconds);
            }
        }
    }

    private int updateProgress() {
        // Copied to a local so the null check and the calls that follow use the same player.
        final MediaPlayer mp = mediaPlayer;
        int time = 0;
        if (mp == null)
            return time;

        time = (int) mp.getTime();

        // Update progress slider
        final int length = (int) mp.getLength();
        // The skip buttons are hidden while the media cannot seek or its length is not yet
        // positive.
        boolean seekable = mp.isSeekable() && length > 0;
        forwardButton.setVisibility(seekable ? View.VISIBLE : View.GONE);
        backwardButton.setVisibility(seekable ? View.VISIBLE : View.GONE);

        seekBar.setMax(length);
        seekBar.setProgress(time);

        // Update time texts
        if (time >= 0) {
            timeText.setText(formatTime(time, false));
        }
        if (length >= 0) {
            lengthText.setText(formatTime(length, false));
        }
        return time;
    }

    /**
     * Steps 10 per key press from a start of 80, so five up presses reach 130, 140, 150 and then
     * stay at 150; down stops at 0. Other key codes are ignored.
     */
    public void adjustVolume(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volume > 0) {
                volume = volume - 10;
            } else {
                volume = 0;
            }
            getMediaPlayer().setVolume(volume);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volume < 150) {
                volume = volume + 10;
            } else {
                volume = 150;
            }
            getMediaPlayer().setVolume(volume);
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {

            case MediaPlayer.Event.EncounteredError:

                break;
            case MediaPlayer.Event.TimeChanged:
                long length = mediaPlayer.getLength();
                long arg1 = event.arg1;
                // Playback loops: if 2000 ms or less remain, or the same nonzero time is reported
                // twice, it restarts from 0. For example, with a length of 60000 ms, a time of
                // 58500 leaves 1500 and triggers a rewind.
                if (length - arg1 > 2000 && (lastTime != arg1 || lastTime == 0)) {
                    // remember the last reported time
                    lastTime = arg1;
                } else {
                    // near the end or the time did not move: restart from the beginning
                    mediaPlayer.setTime(0);
                    lastTime = 0;
                }
                break;
            case MediaPlayer.Event.Paused:
                break;
            case MediaPlayer.Event.Playing:

                break;
            case MediaPlayer.Event.Stopped:

                break;
            case MediaPlayer.Event.PositionChanged:
                break;
            case MediaPlayer.Event.SeekableChanged:

                break;
            case MediaPlayer.Event.PausableChanged:

                break;
            case MediaPlayer.Event.LengthChanged:
                break;
            case MediaPlayer.Event.ESAdded:

                break;
            case MediaPlayer.Event.ESDeleted:

                break;
            case MediaPlayer.Event.ESSelected:

                break;
            default:
                break;
        }
    }
}
