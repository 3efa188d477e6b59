/*
 * Keeps one row per file id with name, path and position; SQLiteOpenHelper opens or creates the
 * database on the first read or write. addFile inserts or replaces a whole row, while
 * updatePosition only changes the position of a row already there. containsFile and getPosition
 * both read through the private query, which selects the position column alone.
 */
package app.media.core.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

/** Playback positions of local files, keyed by file id, so a video can resume where it stopped. */
public class ResumeDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "resume_positions";

    public ResumeDatabase(Context context) {
        // Database file "resume.db" at version 1; onUpgrade does nothing, so raising this number
        // leaves the existing table as it was.
        super(context, "resume.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_id is the primary key, so each file has at most one row, and position may not be
        // null.
        db.execSQL("CREATE TABLE " + TABLE + " (file_id TEXT PRIMARY KEY, name TEXT, path TEXT, position INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean containsFile(String fileId) {
        try (Cursor cursor = query(fileId)) {
            // True when a row exists for the id; try-with-resources closes the cursor on every
            // path.
            return cursor.moveToFirst();
        }
    }

    /** The stored position in milliseconds, 0 when the file has none. */
    public long getPosition(String fileId) {
        try (Cursor cursor = query(fileId)) {
            // Column 0 is position, the only column query selects.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    public void updatePosition(String fileId, long position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // Changes nothing when no row has this id, so the position is kept only for a file added
        // before.
        getWritableDatabase().update(TABLE, values, "file_id = ?", new String[]{fileId});
    }

    public void addFile(FileModel file) {
        ContentValues values = new ContentValues();
        values.put("file_id", file.getId());
        values.put("name", file.getName());
        values.put("path", file.getPath());
        values.put("position", file.getPosition());
        // CONFLICT_REPLACE swaps out an existing row with the same file_id, so adding a file twice
        // keeps the latest values, position included.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFile(String fileId) {
        getWritableDatabase().delete(TABLE, "file_id = ?", new String[]{fileId});
    }

    private Cursor query(String fileId) {
        // fileId is bound as a selection argument, not joined into the SQL text.
        return getReadableDatabase().query(TABLE, new String[]{"position"}, "file_id = ?", new String[]{fileId},
                null, null, null);
    }
}
