/*
 * Tests the media library reached from the control screen: refreshing videos by pulling, playing
 * and pausing a video, a pause from the TV reaching the right video screen, and wrapping from the
 * last song to the first. openLibrary registers MediaProvider for MediaStore's authority, adds one
 * video and two songs, starts the receiver and the audio TV, grants storage access, opens the
 * control screen and taps Media library. page() finds a shown fragment by type, rows() waits for a
 * number of list rows and returns their titles, and pull() drags the refreshable layout. add()
 * writes a file sized by its seconds and inserts its row.
 */
package com.brinetix.sender.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brinetix.sender.EshowActivity;
import com.brinetix.sender.pullfresh.RefreshableLayout;
import com.example.MR.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.MediaPlayer;

import app.host.CastHost;
import app.host.MediaProvider;
import app.host.PhoneWifi;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import standin.tv.AudioSinkTv;
import standin.tv.CastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class MediaLibraryTest {
    final CastReceiver receiver = new CastReceiver(10000, false);
    /**
     * Counts the audio bytes it receives; tests wait for bytes above zero.
     */
    final AudioSinkTv tv = new AudioSinkTv();
    MediaLibraryActivity library;

    /** The user, casting, taps the control screen's "Media library" with storage access granted. */
    @Before
    public void openLibrary() throws Exception {
        // Registered before the inserts, so the rows go to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip", 20);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song a", 30);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song b", 30);
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        receiver.start();
        tv.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EshowActivity eshow = CastHost.openControlScreen();
        eshow.gridView.performItemClick(null, 0, 0);
        library = Robolectric.buildActivity(MediaLibraryActivity.class, CastHost.started(MediaLibraryActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        tv.stop();
        CastHost.close(receiver);
    }

    @Test
    public void aLongPullRefreshesTheVideosAndTheTappedOnePlays() throws Exception {
        assertEquals(Arrays.asList("clip"), rows(FragmentVideo.class, 1));
        // Added after the list loaded, so it shows only after a refresh.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip #2", 20);
        RefreshableLayout layout = (RefreshableLayout) page(FragmentVideo.class).getView();
        assertEquals("short of the indicator: back, no refresh", 2, pull(layout, 40));
        // Only this pull reloads the list, which is why clip #2 appears next.
        assertEquals("past it: refresh", 3, pull(layout, 300));
        assertEquals(Arrays.asList("clip", "clip #2"), rows(FragmentVideo.class, 2));

        // Row 1 is clip #2, the video just loaded by the refresh.
        page(FragmentVideo.class).recyclerView.getChildAt(1).performClick();
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class,
                CastHost.started(VideoPlayActivity.class)).setup();
        // Kept so the player can still be checked after the screen is destroyed.
        MediaPlayer player = video.get().playView.mediaPlayer;
        Wait.until("audio at the TV", () -> tv.bytes > 0);
        assertTrue(player.isPlaying());
        // ib_play toggles: the first tap pauses, the second resumes.
        video.get().findViewById(R.id.ib_play).performClick();
        assertFalse(player.isPlaying());
        video.get().findViewById(R.id.ib_play).performClick();
        assertTrue(player.isPlaying());
        video.destroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aClosedVideoLeavesTheTvsPauseToTheOneOpenedNext() throws Exception {
        // Waits for the single row before tapping it.
        rows(FragmentVideo.class, 1);
        page(FragmentVideo.class).recyclerView.getChildAt(0).performClick();
        ActivityController<VideoPlayActivity> first = Robolectric.buildActivity(VideoPlayActivity.class,
                CastHost.started(VideoPlayActivity.class)).setup();
        first.get().onBackPressed();
        // Paused and stopped but not destroyed, so the first screen still exists while the next
        // one opens.
        first.pause().stop();
        // Back in the library, the user opens the video again before the first screen is destroyed.
        page(FragmentVideo.class).recyclerView.getChildAt(0).performClick();
        ActivityController<VideoPlayActivity> next = Robolectric.buildActivity(VideoPlayActivity.class,
                CastHost.started(VideoPlayActivity.class)).setup();
        // The first screen is destroyed only after the next one is set up; the 0x16 sent then must
        // still set the new screen's audioPaused.
        first.destroy();
        receiver.send(0x16);
        Wait.until("the TV's pause", () -> next.get().playView.audioPaused);
        next.destroy();
    }

    @Test
    public void forwardFromTheLastSongWrapsAroundAndTheAudioReachesTheTv() throws Exception {
        // The phone is held sideways, wider than the square default cover.
        RuntimeEnvironment.setQualifiers("+land");
        // The audio tab moves the pager to page 1.
        library.audioTab.performClick();
        assertEquals(1, library.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("song a", "song b"), rows(FragmentAduio.class, 2));

        // Row 1 is the last song, "song b"; forward from it must wrap to "song a".
        page(FragmentAduio.class).recyclerView.getChildAt(1).performClick();
        ActivityController<MusicPlayActivity> music = Robolectric.buildActivity(MusicPlayActivity.class,
                CastHost.started(MusicPlayActivity.class)).setup();
        TextView title = music.get().findViewById(R.id.tv_title);
        assertEquals("song b", title.getText().toString());
        music.get().findViewById(R.id.ib_forward).performClick();
        assertEquals("song a", title.getText().toString());
        Wait.until("audio at the TV", () -> tv.bytes > 0);
        music.destroy();
    }

    <T extends Fragment> T page(Class<T> type) {
        // Searches the shown fragments and returns the first of the given type; none found throws
        // an AssertionError.
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    List<String> rows(Class<? extends Fragment> type, int count) throws Exception {
        // The null check comes first, so the row count is never read from a list not yet inflated.
        Wait.until(count + " rows", () -> page(type).getView().findViewById(R.id.rv_media) != null
                && ((RecyclerView) page(type).getView().findViewById(R.id.rv_media)).getChildCount() == count);
        RecyclerView list = page(type).getView().findViewById(R.id.rv_media);
        List<String> titles = new ArrayList<>();
        // Child i is the i-th row on screen, so titles come in list order.
        for (int i = 0; i < count; i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_media_title)).getText().toString());
        }
        return titles;
    }

    /** Drags down by that many pixels and lets go; returns the status it took, once it is idle again. */
    static int pull(RefreshableLayout layout, float by) throws Exception {
        // All four events share one down time and are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // With by=40 the points are 10, 30, 50, 50: down, halfway, full drag, then release where
        // it stopped.
        float[] ys = {10, 10 + by / 2, 10 + by, 10 + by};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0));
        }
        // Read right after the release, before the layout settles back to 0.
        int status = layout.refreshStatus;
        Wait.until("the pull to settle", () -> layout.refreshStatus == 0);
        return status;
    }

    /** Adds a row and its file, as many seconds long as the stand-in player reads. */
    static void add(Uri table, String title, int seconds) throws Exception {
        // Named by the title, in the app's cache folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Cast to long before multiplying so large lengths don't overflow int; a 20-second
            // clip is 20 times MediaPlayer.BYTES_PER_SECOND bytes.
            f.setLength((long) seconds * MediaPlayer.BYTES_PER_SECOND);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        // Stored in milliseconds: 20 seconds gives 20000.
        values.put(MediaStore.Video.Media.DURATION, seconds * 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }
}
