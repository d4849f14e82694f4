package com.cysatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card recordings downloaded to the phone: the recording's start time (as text) and where its
 * file was saved. Values go into the SQL as parameters.
 */
public class FileDB extends SQLiteOpenHelper {
    private static final String TABLE = "file";

    public FileDB(Context context) {
        super(context, "file.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (st_time TEXT PRIMARY KEY, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFile(String stTime, String path) {
        ContentValues v = new ContentValues();
        v.put("st_time", stTime);
        v.put("path", path);
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Start time to saved path, for the given start times that have a downloaded file. */
    public Map<String, String> getFileList(List<String> stTimes) {
        Map<String, String> files = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        for (String stTime : stTimes) {
            try (Cursor c = db.query(TABLE, new String[]{"path"}, "st_time = ?", new String[]{stTime}, null, null, null)) {
                if (c.moveToFirst()) {
                    files.put(stTime, c.getString(0));
                }
            }
        }
        return files;
    }
}
