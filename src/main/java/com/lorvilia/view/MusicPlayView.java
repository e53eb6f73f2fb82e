/*
 * Plays local audio files through LibVLC on a music screen, showing the cover on a rotating disc
 * and as a blurred background, and sends decoded audio frames to an AudioStreamer when a server
 * name is set. Callers build the view, then call setTrack to create the LibVLC instance, player
 * and handler and store the file URL, give it a list with setPlaylist, and call startPlayback.
 * stopPlayback releases the streamer, the player and LibVLC. While the overlay is visible, a
 * Handler loop started by showOverlay and stopped by hideOverlay refreshes the seek bar and time
 * labels every 500 ms. Buttons, seek-bar drags and VLC TimeChanged events all move playback
 * through playIndex, nextTrack and previousTrack.
 */
package com.lorvilia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvilia.AudioStreamer;

import app.library.callback.PlaybackListener;
import app.library.event.EventDispatcher;
import app.library.model.Track;
import app.player.core.R;
import app.listener.StateListener;
import app.screen.PlayerFacade;
import app.config2.AppState;
import app.media.common.util.BitmapEffects;
import app.media.common.util.CoverImageUtils;
import app.media.common.util.ScreenUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class MusicPlayView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Handler.Callback, MediaPlayer.EventListener, MediaPlayer.OnAudioFrameAvailableListener, StateListener {


    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public TextView timeView;
    public TextView lengthView;
    public ImageButton lockButton;
    public ImageButton backwardButton;
    public ImageButton forwardButton;
    public ImageButton playButton;
    public ImageButton repeatButton;
    public ImageView backgroundImage;
    public DiscView discView;
    public SeekBar seekBar;
    public Bitmap coverBitmap;

    /**
     * Set true by startPlayback and false by stopPlayback.
     */
    public boolean mediaActive = false;
    /**
     * True makes the end of a track advance to the next one; false makes onEvent seek the same
     * track back to 0.
     */
    public boolean repeatAll = true;

    /**
     * When true, onAudioFrameAvailable drops frames instead of writing them to the streamer.
     */
    public boolean streamPaused = false;
    public boolean frameReceived = false;

    public AudioStreamer audioStreamer;

    public static final int MSG_UPDATE_PROGRESS = 0;
    public static final int MSG_SHOW_OVERLAY = 1;
    public static final int MSG_HIDE_OVERLAY = 2;

    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    public View overlayView;
    public Handler handler;

    public View.OnLayoutChangeListener layoutListener = null;

    public Context context;

    /**
     * Volume passed to the player, moved in steps of 10 and held between 0 and 150 by
     * adjustVolume.
     */
    public int volume = 80;
    public String mediaUrl;
    public boolean mediaLoaded;

    /**
     * Index into playlist of the track now playing; nextTrack and previousTrack wrap it around the
     * list's ends.
     */
    public int currentIndex;
    public List<Track> playlist;

    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initViews();
    }

    // Stores the playlist on the given view and returns it.
    public static List setPlaylist(MusicPlayView view, List list) {
        view.playlist = list;
        return list;
    }


    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.music_view, this);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        artistView = (TextView) rootView.findViewById(R.id.music_Artist);
        albumView = (TextView) rootView.findViewById(R.id.music_Album);

        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        lengthView = (TextView) rootView.findViewById(R.id.tv_length);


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

        repeatButton = (ImageButton) rootView.findViewById(R.id.ib_repeat);
        repeatButton.setOnClickListener(this);

        discView = (DiscView) rootView.findViewById(R.id.discview);
        backgroundImage = (ImageView) rootView.findViewById(R.id.musicbgimage);

        overlayView = (LinearLayout) rootView.findViewById(R.id.ll_overlay);


        // Registers for AppState callbacks as soon as the layout exists, so onStart and onPause
        // can reach the player once setTrack has created it.
        AppState.STATE_LISTENERS.add(this);

    }


    /**
     * Must run before startPlayback, playIndex or any overlay call, because it creates libVlc,
     * mediaPlayer and handler, which those methods use without null checks.
     */
    public void setTrack(Track playTrack,int playIndex) {

        currentIndex = playIndex;
        libVlc = new LibVLC(context, null);
        mediaPlayer = new MediaPlayer(libVlc);


        coverBitmap = CoverImageUtils.loadCover(context, playTrack.getCoverPath(), playTrack.getCoverId(), true, false);
        discView.setMusicCoverImage(coverBitmap);
        backgroundImage.setImageBitmap(cropCover(coverBitmap));
        backgroundImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        titleView.setText(playTrack.getTitle());
        artistView.setText(playTrack.getArtist());
        albumView.setText(playTrack.getAlbum());

        handler = new Handler(this);
        // Each call registers another PlaybackListener with the shared dispatcher.
        EventDispatcher.getInstance().register(new PlaybackListener(this));

        mediaUrl = "file://" + Uri.encode(playTrack.getFilePath(), "/");
    }




    /**
     * Swaps the player's media for the playlist entry and redraws the cover and text, reusing the
     * player created in setTrack.
     */
    public void playIndex(int index) {

        // Hiding the overlay first removes any pending progress update, and showOverlay at the end
        // starts a new loop for the new track.
        discView.pauseRotation();
        hideOverlay();

        if (index >= playlist.size()) playlist.size();
        // A negative index falls back to the first track.
        if (index < 0) index = 0;


        Track track = playlist.get(index);

        if (track == null) return;

        final Media media = new Media(libVlc, Uri.parse("file://" + Uri.encode(track.getFilePath(), "/")));

        mediaPlayer.setMedia(media);
        // The player keeps its own reference after setMedia, so the local Media is released at
        // once.
        media.release();
        mediaPlayer.play();

        discView.startRotation();

        coverBitmap = CoverImageUtils.loadCover(context, track.getCoverPath(), track.getCoverId(), true, false);
        discView.setMusicCoverImage(coverBitmap);
        backgroundImage.setImageBitmap(cropCover(coverBitmap));
        backgroundImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        titleView.setText(track.getTitle());
        artistView.setText(track.getArtist());
        albumView.setText(track.getAlbum());

        showOverlay();

    }


    /**
     * Steps the volume by 10 for the volume keys and ignores every other key. From the start value
     * of 80, seven presses of Up reach 150, and further presses stay at 150. Eight presses of Down
     * reach 0, and further presses stay at 0.
     */
    public void adjustVolume(int keyCode) {
        int tempVolume;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volume > 0) {
                volume -= 10;
                tempVolume = volume;
            } else tempVolume = 0;

            volume = tempVolume;
            getMediaPlayer().setVolume(volume);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volume < 150) {
                volume += 10;
                tempVolume = volume;
            } else
                tempVolume = 150;

            volume = tempVolume;
            getMediaPlayer().setVolume(volume);
        }
    }

    @Override
    public void onStart() {
        // setRemoteMute has an empty body, so only the listener change has an effect.
        setRemoteMute(false);
        // Reattaches the frame listener so streaming resumes after onPause detached it.
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    @Override
    public void onPause() {
        setRemoteMute(true);
        // With the listener removed, no frames reach the streamer while the screen is paused.
        mediaPlayer.setAudioFrameAvailableListener(null);

    }

    @Override
    public void onStop() {
        {
            // Calls the view's detach hook directly instead of waiting for the window to detach
            // the view.
            this.onDetachedFromWindow();
        }
    }


    /**
     * Plays the URL stored by setTrack.
     */
    public void startPlayback() {

        mediaLoaded = true;
        final Media media = new Media(libVlc, Uri.parse(mediaUrl));

        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();
        discView.startRotation();
        // The event listener is set after play(), so onEvent, which drives auto-advance, is wired
        // only through this method and not through playIndex alone.
        mediaPlayer.setEventListener(this);

        showOverlay();

        // The streamer is created only when PlayerFacade has a server name; it connects to that
        // host on port 39999, and onAudioFrameAvailable then writes frames to it.
        if (PlayerFacade.getInstance().getServerName() != null) {
            audioStreamer = new AudioStreamer(context);
            audioStreamer.connect(PlayerFacade.getInstance().getServerName(), 39999);
            audioStreamer.start();
        }


        mediaActive = true;
        streamPaused = false;

        mediaPlayer.setAudioFrameAvailableListener(this);
        // initViews already added this view, so the check prevents a duplicate entry in the shared
        // list.
        if (!AppState.STATE_LISTENERS.contains(this)) {
            AppState.STATE_LISTENERS.add(this);
        }

    }


    /**
     * Tears down in dependency order: stops the player and detaches its frame listener, releases
     * the streamer, then releases the player before the LibVLC instance it was built from.
     */
    public void stopPlayback() {
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.setAudioFrameAvailableListener(null);

        if (audioStreamer != null) {
            audioStreamer.release();
            audioStreamer = null;
        }

        if (this.layoutListener != null) {
            this.layoutListener = null;
        }

        hideOverlay();

        mediaPlayer.release();
        libVlc.release();

        mediaActive = false;

        // Only this view stops listening; other views keep their state callbacks.
        AppState.STATE_LISTENERS.remove(this);

    }


    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }


    public void setRemoteMute(boolean remoteMute) {
    }


    /**
     * Returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                updateProgress();
                // Each progress message queues the next one 500 ms later, so the refresh continues
                // until hideOverlay removes the pending message.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
                break;
            case MSG_SHOW_OVERLAY:
                showOverlay();
                break;
            case MSG_HIDE_OVERLAY:
                hideOverlay();
                break;
        }
        return false;
    }

    /**
     * Event handlers
     */

    @Override
    public void onAudioFrameAvailable(byte[] data, int size) {
        // Records that at least one frame has arrived; nothing in this class reads the flag.
        if (!frameReceived) {
            frameReceived = true;
        }
        if (!streamPaused && audioStreamer != null) {
            audioStreamer.write(data, size);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_play) { //播放 暂停 切换
            // Pausing flushes the streamer's buffered audio and stops the disc, and resuming
            // restarts both the player and the rotation.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setBackgroundResource(R.drawable.nowplaying_play);

                if (audioStreamer != null) {
                    audioStreamer.flush();
                }


                discView.pauseRotation();

            } else {
                mediaPlayer.play();
                discView.startRotation();

                playButton.setBackgroundResource(R.drawable.nowplaying_pause);

            }


        } else if (v.getId() == R.id.ib_forward) {  //下一曲
            nextTrack();

            // playIndex always starts playback, so the button switches to the pause icon.
            playButton.setBackgroundResource(R.drawable.nowplaying_pause);

        } else if (v.getId() == R.id.ib_backward) { //上一曲
            previousTrack();

            playButton.setBackgroundResource(R.drawable.nowplaying_pause);

        } else if (v.getId() == R.id.ib_repeat) {//切换播放模式
            // Toggles between the two end-of-track behaviours that onEvent applies, and updates
            // the icon to match.
            if (repeatAll) {
                repeatAll = false;
                repeatButton.setBackgroundResource(R.drawable.tool_repeat_current);
            } else {
                repeatAll = true;
                repeatButton.setBackgroundResource(R.drawable.tool_repeat_all);
            }

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes from updateProgress have fromUser false, so only drags seek.
        if (fromUser) {
            // The bar's units are milliseconds because updateProgress sets its max to the track
            // length. A drag within 3000 ms of the end is pulled back, so for a 200000 ms track,
            // progress 198500 becomes 197000. This keeps the seek out of the last 2000 ms, where
            // onEvent would at once skip or rewind.
            if (mediaPlayer.isSeekable()) {
                long length = mediaPlayer.getLength();
                if (progress + 3000 >= length)
                    progress = (int) (length - 3000);
                mediaPlayer.setTime(progress);

                if (audioStreamer != null) {
                    // After a seek, the streamer's queued audio is flushed and the streamer
                    // restarted, so audio from before the jump is dropped.
                    audioStreamer.flush();
                    audioStreamer.restart();
                }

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
    public void onEvent(MediaPlayer.Event event) {
        // Only TimeChanged and SeekableChanged change state; the other listed events are received
        // and ignored.
        switch (event.type) {
            case MediaPlayer.Event.TimeChanged:
                long timeLeft = (mediaPlayer.getLength() - event.arg1);

                // TimeChanged fires repeatedly during playback, so this reacts once less than 2000
                // ms remain of a known length. Repeat-all moves to the next track, and
                // repeat-current seeks back to 0 instead of letting the track end. An event queued
                // before that change carries a time past the player's and is ignored.
                if (timeLeft <= 2000L && mediaPlayer.getLength() > 0 && event.arg1 <= mediaPlayer.getTime()) {
                    if (repeatAll) nextTrack();
                    else mediaPlayer.setTime(0L);
                }
                break;
            case MediaPlayer.Event.MediaChanged:
            case MediaPlayer.Event.Opening:
            case MediaPlayer.Event.Buffering:
            case MediaPlayer.Event.Playing:
            case MediaPlayer.Event.Paused:
            case MediaPlayer.Event.Stopped:
            case MediaPlayer.Event.EndReached:
            case MediaPlayer.Event.EncounteredError:
                break;
            case MediaPlayer.Event.SeekableChanged:
                // Falls through to the PositionChanged break.
                mediaLoaded = event.getSeekable();
            case MediaPlayer.Event.PositionChanged:
                break;
        }
    }


    private void nextTrack() {

        currentIndex++;
        // Wraps to the start: with 3 tracks, index 2 becomes 3 and is reset to 0.
        if (currentIndex >= playlist.size()) currentIndex = 0;
        playIndex(currentIndex);

    }

    private void previousTrack() {
        currentIndex--;
        // Wraps to the end: with 3 tracks, index 0 becomes -1 and is set to 2.
        if (currentIndex < 0) currentIndex = playlist.size() - 1;
        playIndex(currentIndex);

    }


    /**
     * Reads time and length in milliseconds from the player, uses them directly as the seek bar's
     * progress and max, and returns the time. It returns 0 when there is no player.
     */
    private int updateProgress() {
        if (mediaPlayer == null)
            return 0;

        int time = (int) mediaPlayer.getTime();
        final int length = (int) mediaPlayer.getLength();

        // The forward and back buttons appear only when the media is seekable and its length is
        // known.
        final boolean timeIsValid = mediaPlayer.isSeekable() && (length > 0);

        // show/hide the navigation buttons
        forwardButton.setVisibility(timeIsValid ? View.VISIBLE : View.GONE);
        backwardButton.setVisibility(timeIsValid ? View.VISIBLE :View.GONE);

        seekBar.setMax(length);
        seekBar.setProgress(time);


        // Negative values, which the player can report before media is loaded, leave the labels
        // unchanged.
        if (time >= 0) timeView.setText(formatTime(time, false));
        if (length >= 0) lengthView.setText(formatTime(length, false));


        return time;
    }


    private void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
        // Sending the update message starts the 500 ms loop in handleMessage, and any pending hide
        // request is cancelled so the overlay stays visible.
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_HIDE_OVERLAY);
    }


    private void hideOverlay() {
        overlayView.setVisibility(View.GONE);
        // Removing the pending update ends the refresh loop.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }


    /**
     * This formats milliseconds as clock text. For example, 3725000 gives "1:02:05", 65000 gives
     * "1:05", and with asText 3725000 gives "1h02min". A negative input gets a leading "-".
     */
    private String formatTime(long millis, boolean asText) {
        final boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        final int seconds = (int) (millis % 60);
        millis /= 60;
        final int minutes = (int) (millis % 60);
        millis /= 60;
        final int hours = (int) (millis);

        // Locale.US keeps ASCII digits whatever the device locale, and pattern "00" pads minutes
        // and seconds to two digits.
        final DecimalFormat timeDigits = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        timeDigits.applyPattern("00");


        if (asText) {
            if (hours > 0) {
                return (negative ? "-" : "") + hours + "h" + timeDigits.format(minutes) + "min";
            } else if (minutes > 0) {
                return (negative ? "-" : "") + minutes + "min";
            } else {
                return (negative ? "-" : "") + seconds + "s";
            }

        }

        if (hours > 0) {
            return (negative ? "-" : "") + hours + ":" + timeDigits.format(minutes) + ":"
                    + timeDigits.format(seconds);
        }

        return (negative ? "-" : "") + minutes + ":" + timeDigits.format(seconds);
    }


    /**
     * This crops the cover horizontally around its centre to the screen's aspect ratio, then
     * shrinks it and blurs it for the background. For example, a 1080x1920 screen gives a ratio of
     * 0.5625, so a 500x500 cover is cropped to 281x500 starting at dx 109. A cover narrower than
     * the screen's ratio, such as a square one in landscape, keeps its whole width.
     */
    private Bitmap cropCover(Bitmap src) {

        //截取图片
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);


        float screenRatio = (float) (screenWidth * 1.0 / screenHeight * 1.0);
        int newWidth = Math.min(src.getWidth(), (int) (screenRatio * (src.getHeight())));

        int dx = (int) ((src.getWidth() - newWidth) / 2.0D);

        Bitmap cropped = Bitmap.createBitmap(src, dx, 0, newWidth, src.getHeight());

        //缩小后模糊
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(cropped, Math.max(1, newWidth / 50), Math.max(1, src.getHeight() / 50), false);

        return BitmapEffects.applyBlur(scaledBitmap, 8, true);
    }
}
