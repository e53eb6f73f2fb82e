/*
 * queryVideos and queryAudios each start a new QueryThread. That thread calls load() off the main
 * thread and posts the list through handler, so the callback runs on the main looper. Each call
 * gets its own thread and its own callback. resolver must be set before either query runs, as
 * load() calls it directly.
 */
package app.mediastore.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.mediastore.callback.QueryCallback;
import app.mediastore.entity.AudioEntry;
import app.mediastore.entity.VideoEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads MediaStore's video and audio tables on a worker thread and hands the rows, by title, to
 * the callback on the main thread. The media library sets the resolver before its lists query.
 */
public class MediaStoreQuery {
    /**
     * Created on the first getInstance() call and shared after that.
     */
    public static MediaStoreQuery instance;
    public ContentResolver resolver;
    /**
     * Bound to the main looper, so the result tasks that QueryThread posts run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static MediaStoreQuery getInstance() {
        if (instance == null) {
            instance = new MediaStoreQuery();
        }
        return instance;
    }

    public void queryVideos(QueryCallback<List<VideoEntry>> callback) {
        new QueryThread(this, false, callback).start();
    }

    public void queryAudios(QueryCallback<List<AudioEntry>> callback) {
        new QueryThread(this, true, callback).start();
    }

    /**
     * Column order in the projections fixes the cursor indexes read below. Audio gives path,
     * title, artist, album and album id at 0 to 4. Video gives path, title and duration at 0 to 2.
     * Rows come sorted by title.
     */
    public List<Object> load(boolean audio) {
        List<Object> list = new ArrayList<>();
        Cursor c = audio
                ? resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID}, null, null, MediaStore.Audio.Media.TITLE)
                : resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.TITLE);
        // A null cursor yields an empty list, so the callback still gets a result.
        if (c == null) {
            return list;
        }
        // The element type follows the audio flag: AudioEntry objects when it is true, VideoEntry
        // objects otherwise.
        while (c.moveToNext()) {
            if (audio) {
                AudioEntry entry = new AudioEntry();
                entry.path = c.getString(0);
                entry.title = c.getString(1);
                entry.artist = c.getString(2);
                entry.album = c.getString(3);
                entry.albumId = c.getLong(4);
                list.add(entry);
            } else {
                VideoEntry entry = new VideoEntry();
                entry.path = c.getString(0);
                entry.title = c.getString(1);
                entry.duration = c.getLong(2);
                list.add(entry);
            }
        }
        // The cursor is closed only after every row has been copied into the list.
        c.close();
        return list;
    }
}
