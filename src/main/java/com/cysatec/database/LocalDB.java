/*
 * Stores each location as one row of local.db, with the server's id as the primary key. values()
 * maps a LocalInfo to columns for both inserts and updates, and getLocalList() maps the columns
 * back through the setters, so the two must list the same columns. The table is created on the
 * first open of a new file.
 */
package com.cysatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sylato.bean.LocalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's saved locations (homes) on the phone, keyed by the server's location id. Values
 * go into the SQL as parameters.
 */
public class LocalDB extends SQLiteOpenHelper {
    private static final String TABLE = "local";

    public LocalDB(Context context) {
        super(context, "local.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it holds the id the caller supplies,
        // not one SQLite picks.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, local_name TEXT, country_code TEXT,"
                + " country_name TEXT, province TEXT, city TEXT, addr_1 TEXT, addr_2 TEXT, zip_code TEXT,"
                + " zone_id INTEGER, lbs_code INTEGER, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The column names here must match those read back in getLocalList().
     */
    private static ContentValues values(LocalInfo info) {
        ContentValues v = new ContentValues();
        v.put("id", info.getId());
        v.put("local_name", info.getLocalName());
        v.put("country_code", info.getCountry_code());
        v.put("country_name", info.getCountryName());
        v.put("province", info.getProvince());
        v.put("city", info.getCity());
        v.put("addr_1", info.getAddr_1());
        v.put("addr_2", info.getAddr_2());
        v.put("zip_code", info.getZip_code());
        v.put("zone_id", info.getZoneId());
        v.put("lbs_code", info.getLbsCode());
        v.put("latitude", info.getLatitude());
        v.put("longitude", info.getLongitude());
        return v;
    }

    /** Stores the location, replacing one with the same id. */
    public void addLocal(LocalInfo info) {
        // When the id is already stored, CONFLICT_REPLACE deletes that row and inserts the new one
        // in full.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateLocal(LocalInfo info) {
        // Changes only a row that already has this id. With no such row, nothing is stored. The id
        // is passed as text, and the column's integer affinity lets "7" match 7.
        getWritableDatabase().update(TABLE, values(info), "id = ?", new String[]{String.valueOf(info.getId())});
    }

    /** Removes the location with this id. */
    public void removeDeviceByUID(int id) {
        // Uses the same text-to-integer matching as updateLocal().
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void cleanLocal() {
        // Deletes all locations at once.
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Every stored location, by id. */
    public List<LocalInfo> getLocalList() {
        List<LocalInfo> list = new ArrayList<>();
        // A null projection returns every column, and each is read back by name.
        // getColumnIndexOrThrow throws if one is missing.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                LocalInfo info = new LocalInfo();
                info.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                info.setLocalName(c.getString(c.getColumnIndexOrThrow("local_name")));
                info.setCountry_code(c.getString(c.getColumnIndexOrThrow("country_code")));
                info.setCountryName(c.getString(c.getColumnIndexOrThrow("country_name")));
                info.setProvince(c.getString(c.getColumnIndexOrThrow("province")));
                info.setCity(c.getString(c.getColumnIndexOrThrow("city")));
                info.setAddr_1(c.getString(c.getColumnIndexOrThrow("addr_1")));
                info.setAddr_2(c.getString(c.getColumnIndexOrThrow("addr_2")));
                info.setZip_code(c.getString(c.getColumnIndexOrThrow("zip_code")));
                info.setZoneId(c.getInt(c.getColumnIndexOrThrow("zone_id")));
                info.setLbsCode(c.getInt(c.getColumnIndexOrThrow("lbs_code")));
                info.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
                info.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
                list.add(info);
            }
        }
        return list;
    }
}
