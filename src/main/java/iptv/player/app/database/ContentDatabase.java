/*
 * Keeps the provider's categories in one SQLite table in content.db at schema version 1. Each row
 * pairs a category id and name with a content type and a stream type. replaceCategories swaps in a
 * new set for a type inside a transaction, hasCategory tests for one exact id, type and
 * stream-type triple, and clear empties the table.
 */
package iptv.player.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.List;

/** The account's content as last fetched from the provider: its categories by type. */
public class ContentDatabase extends SQLiteOpenHelper {
    private static final String TABLE_CATEGORIES = "categories";

    public ContentDatabase(Context context) {
        super(context, "content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so rows are kept exactly as inserted, duplicates included.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (category_id TEXT NOT NULL, category_name TEXT,"
                + " type TEXT NOT NULL, stream_type TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasCategory(String categoryId, String type, String streamType) {
        // The limit of "1" stops the query at the first match, because the caller only learns
        // whether any row matches.
        try (Cursor cursor = getReadableDatabase().query(TABLE_CATEGORIES, new String[]{"category_id"},
                "category_id = ? AND type = ? AND stream_type = ?", new String[]{categoryId, type, streamType},
                null, null, null, "1")) {
            // moveToFirst is false on an empty cursor, so no match gives false; try-with-resources
            // closes the cursor on every path.
            return cursor.moveToFirst();
        }
    }

    /** Replaces the stored categories of a type with the given ones, in one transaction. */
    public void replaceCategories(String type, String streamType, List<CategoryModel> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // Until setTransactionSuccessful runs, endTransaction rolls back, so an exception inside
        // the loop leaves the previous categories in place rather than a partial set.
        db.beginTransaction();
        try {
            // Removes every row of this type, whatever its stream type; an empty list therefore
            // leaves the type with no categories.
            db.delete(TABLE_CATEGORIES, "type = ?", new String[]{type});
            for (CategoryModel category : categories) {
                ContentValues values = new ContentValues();
                values.put("category_id", category.getCategoryId());
                values.put("category_name", category.getName());
                values.put("type", type);
                values.put("stream_type", streamType);
                db.insert(TABLE_CATEGORIES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clear() {
        // A null where clause deletes the rows of every type.
        getWritableDatabase().delete(TABLE_CATEGORIES, null, null);
    }
}
