package app.media.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.InputStream;

import app.R;

public class CoverImageUtils {
    public static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * The picture embedded in the file at coverPath, else the art of album coverId, else (when
     * useDefault) the default cover; small decodes at a quarter of the size.
     */
    public static Bitmap loadCover(Context context, String coverPath, long coverId, boolean useDefault, boolean small) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and a quarter of the height, which is
        // one sixteenth of the pixels.
        options.inSampleSize = small ? 4 : 1;
        Bitmap cover = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A null path or an unreadable file throws here, and loading falls through to the
            // album art.
            retriever.setDataSource(coverPath);
            byte[] picture = retriever.getEmbeddedPicture();
            retriever.release();
            if (picture != null) {
                cover = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            }
        } catch (Exception e) {
            // not a media file the retriever reads
        }
        if (cover == null) {
            // coverId is appended as the URI's last path segment. A missing row throws, and the
            // exception is ignored.
            try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART, coverId))) {
                cover = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                // no art for this album
            }
        }
        if (cover == null && useDefault) {
            cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover, options);
        }
        // This is null when useDefault is false and neither source yields a picture.
        return cover;
    }
}
