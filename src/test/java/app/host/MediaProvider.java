package app.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's media provider, which Robolectric lacks: one SQLite table of media rows. A row added
 * through the video or audio table belongs to it; the images table is the rows with an image MIME
 * type; the files table is every row.
 */
public class MediaProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // In-memory database, so each provider instance starts with no rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER, duration INTEGER,"
                + " artist TEXT, album TEXT, album_id INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        SQLiteQueryBuilder q = new SQLiteQueryBuilder();
        q.setTables("media");
        String kind = uri.getPathSegments().get(1);
        if (kind.equals("images")) {
            // Images are picked by MIME type whatever their kind, and ANDed with the caller's
            // selection, so a row added through the files table still shows here.
            q.appendWhere("mime_type LIKE 'image/%'");
        } else if (!kind.equals("file")) {
            // Any other table (video, audio) sees only the rows inserted through it; "file" adds
            // no filter and sees every row.
            selection = DatabaseUtils.concatenateWhere(selection, "kind = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[] {kind});
        }
        return q.query(db, columns, selection, args, null, null, order);
    }

    /** A file of the phone with these bytes, and its row in the files table; returns its path. */
    public static String add(String name, String mime, byte[] bytes) throws Exception {
        // An existing file of this name is overwritten, but a second row is still inserted.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
        return file.getPath();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The table the row came through, read back by query() as its kind; rows from add() get
        // "file".
        values.put("kind", uri.getPathSegments().get(1));
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
        // -1.
        return ContentUris.withAppendedId(uri, db.insert("media", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
