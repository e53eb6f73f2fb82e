package app.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The phone's media provider, which Robolectric lacks: one SQLite table of media rows. A row added
 * through the video or audio table belongs to it; the images table is the rows with an image MIME
 * type; the files table is every row.
 */
public class MediaProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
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
            q.appendWhere("mime_type LIKE 'image/%'");
        } else if (!kind.equals("file")) {
            q.appendWhere("kind = ");
            q.appendWhereEscapeString(kind);
        }
        return q.query(db, columns, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("kind", uri.getPathSegments().get(1));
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
