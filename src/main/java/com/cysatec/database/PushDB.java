/*
 * Reads and clears a single-column table of push ids in push.db, created on the first open of a
 * new file.
 */
package com.cysatec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the push messages received and not yet acknowledged to the server; the acknowledgement
 * sends them and then clears the table.
 */
public class PushDB extends SQLiteOpenHelper {
    private static final String TABLE = "push";

    public PushDB(Context context) {
        super(context, "push.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // push_id is the primary key, so each id is kept at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (push_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> getPushList() {
        List<String> ids = new ArrayList<>();
        // There is no ORDER BY, so the order is whatever SQLite returns. An empty table gives an
        // empty list.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"push_id"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    public void cleanData() {
        // Deletes every id, including any stored after getPushList() ran.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
