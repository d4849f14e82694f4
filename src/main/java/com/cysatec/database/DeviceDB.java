/*
 * Keeps three SQLite tables in device.db, all created together on the first open of a new file:
 * cameras with a unique UID, relay routers with a unique UID, and picture blobs under a text key.
 * Writers build ContentValues, the full camera writes through device() and putState(), and store
 * whole rows with replace(). The narrow updates change chosen columns of an existing row instead.
 * Readers turn rows back into Device objects, through toDevice() for cameras and inline for
 * routers. Each instance opens its connection lazily, on its first getReadableDatabase or
 * getWritableDatabase call.
 */
package com.cysatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sylato.UbiaApplication;

import com.cysatec.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's devices on the phone: cameras (device), relay routers (box_device) and the last
 * picture of each camera or other keyed image (snapshot). Values go into the SQL as parameters.
 */
public class DeviceDB extends SQLiteOpenHelper {
    /**
     * Table names used both in onCreate and in every query. onCreate runs only when device.db does
     * not exist yet, so changing a name or a column here does not alter a database already on the
     * phone.
     */
    private static final String DEVICE = "device";
    private static final String BOX_DEVICE = "box_device";
    private static final String SNAPSHOT = "snapshot";

    /**
     * Kept only to hand to each Device built from a row in toDevice() and getLocalBoxDevice().
     */
    private final Context context;

    public DeviceDB(Context context) {
        // At version 1, SQLiteOpenHelper runs onCreate once for a new file and calls onUpgrade
        // only when this number rises.
        super(context, "device.db", null, 1);
        this.context = context;
    }

    /**
     * Builds a new helper over the application's static context on every call instead of reusing
     * one, so each caller gets a separate instance that opens its own connection when first used.
     */
    public static DeviceDB get() {
        return new DeviceDB(UbiaApplication.context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is UNIQUE, which is what makes the CONFLICT_REPLACE inserts in replace() overwrite a
        // camera instead of adding a second row. id is AUTOINCREMENT, so SQLite never hands out an
        // id again, even after deletes.
        db.execSQL("CREATE TABLE " + DEVICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, name TEXT,"
                + " belong TEXT, view_account TEXT, view_password TEXT, connect_mode INTEGER, face_direction INTEGER,"
                + " protocol_version INTEGER, owner INTEGER, permissions TEXT, share_name TEXT, status INTEGER,"
                + " zone_id INTEGER, iccid TEXT, model_num INTEGER, family_id INTEGER, dev_func INTEGER,"
                + " dev_ex_func_1 INTEGER, is_import INTEGER, u_con_work_mode_cur INTEGER, u_con_work_mode_new INTEGER,"
                + " alexa_status INTEGER, our_sim INTEGER, notice INTEGER, time_diff INTEGER, enable_dst INTEGER,"
                + " cloud INTEGER, vrexttype INTEGER, latitude REAL, longitude REAL, device_type INTEGER, geo_pos INTEGER,"
                + " has_cloud_storage INTEGER, is_lifetime_free_today_cloud INTEGER, is_expire INTEGER)");
        db.execSQL("CREATE TABLE " + BOX_DEVICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, name TEXT,"
                + " view_password TEXT, country TEXT, zone_id INTEGER, family_id INTEGER)");
        // key is the primary key, so there is one picture per key, and storing again under the
        // same key swaps the blob.
        db.execSQL("CREATE TABLE " + SNAPSHOT + " (key TEXT PRIMARY KEY, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Fills the sixteen columns that every full camera write shares. Callers add their own extra
     * columns to the returned values before passing them to replace().
     */
    private static ContentValues device(String name, String uid, String belong, String viewAccount, String viewPassword,
                                        int connectMode, int faceDirection, int protocolVersion, int owner, String permissions,
                                        String shareName, int status, int zoneId, String iccid, int modelNum, int familyId) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("uid", uid);
        v.put("belong", belong);
        v.put("view_account", viewAccount);
        v.put("view_password", viewPassword);
        v.put("connect_mode", connectMode);
        v.put("face_direction", faceDirection);
        v.put("protocol_version", protocolVersion);
        v.put("owner", owner);
        v.put("permissions", permissions);
        v.put("share_name", shareName);
        v.put("status", status);
        v.put("zone_id", zoneId);
        v.put("iccid", iccid);
        v.put("model_num", modelNum);
        v.put("family_id", familyId);
        return v;
    }

    /**
     * Turns optional numeric text into an int and falls back to 0. For example, null gives 0, " 12
     * " gives 12 after the trim, and "abc" or "" gives 0. "3000000000" overflows int, throws
     * NumberFormatException and also gives 0.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * CONFLICT_REPLACE deletes the row holding the same UID or snapshot key and inserts a new one.
     * Columns absent from values are NULL in the new row and read back as 0 or false. In the
     * device table the new row also gets a higher id. A camera stored as id 3, when 5 is the
     * highest id ever used, comes back as id 6, moves to the end of getDeviceFormDatabase(), and
     * getDBIDbyUID() then returns 6.
     */
    private void replace(String table, ContentValues values) {
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A camera of a relay router (belong names the router). */
    public void addDevice(String name, String uid, String belong, String viewAccount, String viewPassword,
                          int connectMode, int faceDirection, int protocolVersion, int owner, String permissions,
                          String shareName, int status, int zoneId, String iccid, int modelNum, int familyId,
                          int enableDst, int deviceType, int geoPos) {
        // Beyond the shared columns this write sets only DST, device type and geo_pos, so
        // replacing a stored camera through it leaves function bits, cloud state and position
        // reading 0.
        ContentValues v = device(name, uid, belong, viewAccount, viewPassword, connectMode, faceDirection, protocolVersion,
                owner, permissions, shareName, status, zoneId, iccid, modelNum, familyId);
        v.put("enable_dst", enableDst);
        v.put("device_type", deviceType);
        v.put("geo_pos", geoPos);
        replace(DEVICE, v);
    }

    /** A camera just added by this phone. */
    public void addDevice(String name, String uid, String belong, String viewAccount, String viewPassword,
                          int connectMode, int faceDirection, int protocolVersion, int owner, String permissions,
                          String shareName, int status, int zoneId, String iccid, int modelNum, int familyId,
                          int isNeedResetBinding, long devFunc, boolean isImport, int uConWorkModeCur, int uConWorkModeNew,
                          int alexaStatus, int ourSim, int notice, int timeDiff, int enableDst, String cloud, int vrexttype,
                          double latitude, double longitude, int devExFunc1) {
        ContentValues v = device(name, uid, belong, viewAccount, viewPassword, connectMode, faceDirection, protocolVersion,
                owner, permissions, shareName, status, zoneId, iccid, modelNum, familyId);
        // cloud arrives as text and goes through parseInt, so a missing or non-numeric value is
        // stored as 0.
        putState(v, devFunc, isImport, uConWorkModeCur, uConWorkModeNew, alexaStatus, ourSim, notice, timeDiff, enableDst,
                parseInt(cloud), vrexttype, latitude, longitude);
        v.put("dev_ex_func_1", devExFunc1);
        replace(DEVICE, v);
    }

    /** A camera of the account's list on the server. */
    public void addDeviceFormService(String name, String uid, String belong, String viewAccount, String viewPassword,
                                     int connectMode, int faceDirection, int protocolVersion, int owner, String creator,
                                     String shareName, int status, int zoneId, String iccid, int sdRecordEnable,
                                     int cloudStorageAvailable, long devFunc, boolean isImport, int alexaStatus,
                                     int photoAlbumCapacity, int silentPeriod, int ourSim, int pushState, int modifiedTime,
                                     int enableDst, String cloudPlan, int vrexttype, double latitude, double longitude,
                                     int devExFunc1, int deviceType, int hasGps, boolean isCardExpired,
                                     boolean hasCloudStorage, boolean isLifetimeFreeTodayCloud) {
        // Here the creator goes into the permissions column, and model number and family id go in
        // as 0. In putState below, both work modes and time_diff go in as 0, and pushState fills
        // the notice column.
        ContentValues v = device(name, uid, belong, viewAccount, viewPassword, connectMode, faceDirection, protocolVersion,
                owner, creator, shareName, status, zoneId, iccid, 0, 0);
        putState(v, devFunc, isImport, 0, 0, alexaStatus, ourSim, pushState, 0, enableDst, parseInt(cloudPlan), vrexttype,
                latitude, longitude);
        v.put("dev_ex_func_1", devExFunc1);
        v.put("device_type", deviceType);
        v.put("geo_pos", hasGps);
        // The three flags are stored as 1 or 0, matching the == 1 tests in toDevice().
        v.put("is_expire", isCardExpired ? 1 : 0);
        v.put("has_cloud_storage", hasCloudStorage ? 1 : 0);
        v.put("is_lifetime_free_today_cloud", isLifetimeFreeTodayCloud ? 1 : 0);
        replace(DEVICE, v);
    }

    /**
     * Shared tail of the three full camera writes, holding the state columns after the common
     * sixteen. isImport becomes 1 or 0. dev_func is a long, and toDevice() reads it back with
     * getLong.
     */
    private static void putState(ContentValues v, long devFunc, boolean isImport, int uConWorkModeCur, int uConWorkModeNew,
                                 int alexaStatus, int ourSim, int notice, int timeDiff, int enableDst, int cloud,
                                 int vrexttype, double latitude, double longitude) {
        v.put("dev_func", devFunc);
        v.put("is_import", isImport ? 1 : 0);
        v.put("u_con_work_mode_cur", uConWorkModeCur);
        v.put("u_con_work_mode_new", uConWorkModeNew);
        v.put("alexa_status", alexaStatus);
        v.put("our_sim", ourSim);
        v.put("notice", notice);
        v.put("time_diff", timeDiff);
        v.put("enable_dst", enableDst);
        v.put("cloud", cloud);
        v.put("vrexttype", vrexttype);
        v.put("latitude", latitude);
        v.put("longitude", longitude);
    }

    /** Name, view password, status, zone and ICCID of a stored camera. */
    public void updateDeviceInfo(String uid, String name, String viewPassword, int status, int zoneId, String iccid, boolean isImport) {
        // Changes only these columns of the row whose uid matches. Unlike replace(), this keeps
        // the id and every other column. If no row has this uid, nothing is stored.
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("view_password", viewPassword);
        v.put("status", status);
        v.put("zone_id", zoneId);
        v.put("iccid", iccid);
        v.put("is_import", isImport ? 1 : 0);
        getWritableDatabase().update(DEVICE, v, "uid = ?", new String[]{uid});
    }

    /** Stores the camera as the server's list gives it, replacing what was kept. */
    public void updateDeviceInfo(String name, String uid, String belong, String viewAccount, String viewPassword,
                                 int connectMode, int faceDirection, int protocolVersion, int owner, String permissions,
                                 String shareName, int status, String zoneId, String iccid, int modelNum, int familyId,
                                 int isNeedResetBinding, long devFunc, boolean isImport, int uConWorkModeCur,
                                 int uConWorkModeNew, String alexaStatus, int ourSim, int notice, int timeDiff,
                                 int enableDst, int cloud, int vrexttype, double latitude, double longitude,
                                 int deviceType, int geoPos) {
        // zoneId and alexaStatus arrive as text and go through parseInt, so "8" stores 8 and null
        // stores 0. The whole row is then replaced, which gives the camera a new id.
        ContentValues v = device(name, uid, belong, viewAccount, viewPassword, connectMode, faceDirection, protocolVersion,
                owner, permissions, shareName, status, parseInt(zoneId), iccid, modelNum, familyId);
        putState(v, devFunc, isImport, uConWorkModeCur, uConWorkModeNew, parseInt(alexaStatus), ourSim, notice, timeDiff,
                enableDst, cloud, vrexttype, latitude, longitude);
        v.put("device_type", deviceType);
        v.put("geo_pos", geoPos);
        replace(DEVICE, v);
    }

    /**
     * A null Integer is put as NULL, and toDevice() reads it back as 0. As with the other update,
     * a uid with no row changes nothing.
     */
    public void updateUConWorkMode(String uid, Integer uConWorkModeCur, Integer uConWorkModeNew) {
        ContentValues v = new ContentValues();
        v.put("u_con_work_mode_cur", uConWorkModeCur);
        v.put("u_con_work_mode_new", uConWorkModeNew);
        getWritableDatabase().update(DEVICE, v, "uid = ?", new String[]{uid});
    }

    public void removeDeviceByUID(String uid) {
        getWritableDatabase().delete(DEVICE, "uid = ?", new String[]{uid});
    }

    /**
     * Deletes every camera row. AUTOINCREMENT keeps its counter, so cameras stored afterwards get
     * ids above the old ones.
     */
    public void cleanDevice() {
        getWritableDatabase().delete(DEVICE, null, null);
    }

    /** Row id of the camera, 0 when it is not stored. */
    public int getDBIDbyUID(String uid) {
        // AUTOINCREMENT ids start at 1, so 0 cannot be a real row id.
        try (Cursor c = getReadableDatabase().query(DEVICE, new String[]{"id"}, "uid = ?", new String[]{uid}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public Device getLocalDevice(String uid) {
        try (Cursor c = getReadableDatabase().query(DEVICE, null, "uid = ?", new String[]{uid}, null, null, null)) {
            // Returns null when no row has this uid. Because uid is UNIQUE, at most one row can
            // match.
            return c.moveToFirst() ? toDevice(c) : null;
        }
    }

    /** Every stored camera, in the order they were stored. */
    public List<Device> getDeviceFormDatabase() {
        List<Device> list = new ArrayList<>();
        // A null projection reads every column, which toDevice() needs. Ordering by id lists
        // cameras oldest-stored first, though a replace moves a camera to the end.
        try (Cursor c = getReadableDatabase().query(DEVICE, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(toDevice(c));
            }
        }
        return list;
    }

    /**
     * Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException if a
     * column is absent, so the cursor must carry the full device table. NULL integers read as 0,
     * so a flag stored as NULL comes back false.
     */
    private Device toDevice(Cursor c) {
        Device device = new Device(context, c.getString(c.getColumnIndexOrThrow("uid")), c.getString(c.getColumnIndexOrThrow("view_password")));
        device.deviceInfo.DBID = c.getInt(c.getColumnIndexOrThrow("id"));
        // UUID takes whatever deviceInfo.UID holds once the Device constructor has run.
        device.deviceInfo.UUID = device.deviceInfo.UID;
        device.deviceInfo.nickName = c.getString(c.getColumnIndexOrThrow("name"));
        device.deviceInfo.belong = c.getString(c.getColumnIndexOrThrow("belong"));
        device.deviceInfo.viewAccount = c.getString(c.getColumnIndexOrThrow("view_account"));
        device.deviceInfo.owner = c.getInt(c.getColumnIndexOrThrow("owner"));
        device.deviceInfo.permissions = c.getString(c.getColumnIndexOrThrow("permissions"));
        device.deviceInfo.status = c.getInt(c.getColumnIndexOrThrow("status"));
        device.deviceInfo.zoneid = c.getInt(c.getColumnIndexOrThrow("zone_id"));
        device.deviceInfo.iccid = c.getString(c.getColumnIndexOrThrow("iccid"));
        device.deviceInfo.modelNum = c.getInt(c.getColumnIndexOrThrow("model_num"));
        device.deviceInfo.familyId = c.getInt(c.getColumnIndexOrThrow("family_id"));
        device.deviceInfo.dev_func = c.getLong(c.getColumnIndexOrThrow("dev_func"));
        device.deviceInfo.dev_ex_func_1 = c.getInt(c.getColumnIndexOrThrow("dev_ex_func_1"));
        device.deviceInfo.isImport = c.getInt(c.getColumnIndexOrThrow("is_import")) == 1;
        device.deviceInfo.uConWorkModeCur = c.getInt(c.getColumnIndexOrThrow("u_con_work_mode_cur"));
        device.deviceInfo.uConWorkModeNew = c.getInt(c.getColumnIndexOrThrow("u_con_work_mode_new"));
        device.deviceInfo.alexaStatus = c.getInt(c.getColumnIndexOrThrow("alexa_status"));
        device.deviceInfo.ourSim = c.getInt(c.getColumnIndexOrThrow("our_sim"));
        device.deviceInfo.notice = c.getInt(c.getColumnIndexOrThrow("notice"));
        device.deviceInfo.timeDiff = c.getInt(c.getColumnIndexOrThrow("time_diff"));
        device.deviceInfo.enableDST = c.getInt(c.getColumnIndexOrThrow("enable_dst"));
        device.deviceInfo.cloud = c.getInt(c.getColumnIndexOrThrow("cloud"));
        device.deviceInfo.vrexttype = c.getInt(c.getColumnIndexOrThrow("vrexttype"));
        device.deviceInfo.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
        device.deviceInfo.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
        device.deviceInfo.deviceType = c.getInt(c.getColumnIndexOrThrow("device_type"));
        device.deviceInfo.geo_pos = c.getInt(c.getColumnIndexOrThrow("geo_pos"));
        device.deviceInfo.has_cloud_storage = c.getInt(c.getColumnIndexOrThrow("has_cloud_storage")) == 1;
        device.deviceInfo.is_lifetime_free_today_cloud = c.getInt(c.getColumnIndexOrThrow("is_lifetime_free_today_cloud")) == 1;
        device.deviceInfo.isExpire = c.getInt(c.getColumnIndexOrThrow("is_expire")) == 1;
        return device;
    }

    // Relay routers.

    public void addBoxDevice(String name, String uid, String viewPassword, String country, int zoneId, int familyId) {
        // Goes through replace(), so a router already stored under this uid is overwritten and
        // gets a new id.
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("uid", uid);
        v.put("view_password", viewPassword);
        v.put("country", country);
        v.put("zone_id", zoneId);
        v.put("family_id", familyId);
        replace(BOX_DEVICE, v);
    }

    public void updateBoxDevice(String name, String uid, String viewPassword, String country, int zoneId, int familyId) {
        // Uses the same replace as adding, so it also inserts a router that was not stored yet.
        addBoxDevice(name, uid, viewPassword, country, zoneId, familyId);
    }

    public Device getLocalBoxDevice(String uid) {
        try (Cursor c = getReadableDatabase().query(BOX_DEVICE, null, "uid = ?", new String[]{uid}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The uid argument is passed on directly, since it equals the matched row's uid. Only
            // id, name, zone and family are copied onto the Device.
            Device device = new Device(context, uid, c.getString(c.getColumnIndexOrThrow("view_password")), true);
            device.deviceInfo.DBID = c.getInt(c.getColumnIndexOrThrow("id"));
            device.deviceInfo.nickName = c.getString(c.getColumnIndexOrThrow("name"));
            device.deviceInfo.zoneid = c.getInt(c.getColumnIndexOrThrow("zone_id"));
            device.deviceInfo.familyId = c.getInt(c.getColumnIndexOrThrow("family_id"));
            return device;
        }
    }

    public void cleanBoxDevice() {
        getWritableDatabase().delete(BOX_DEVICE, null, null);
    }

    // Pictures: a camera's last view (by UID) or another image by its key.

    public void addSnapshot(String key, byte[] data) {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("data", data);
        // Replaces any earlier picture stored under the same key.
        replace(SNAPSHOT, v);
    }

    public Bitmap getSnapShot(String key) {
        try (Cursor c = getReadableDatabase().query(SNAPSHOT, new String[]{"data"}, "key = ?", new String[]{key}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            byte[] data = c.getBlob(0);
            // Returns null both when the key is absent and when the blob is NULL. decodeByteArray
            // also returns null for bytes that are not a decodable image, so callers must handle
            // null in all three cases.
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    /**
     * Removes every stored picture, camera views and other keyed images alike.
     */
    public void cleanSnap() {
        getWritableDatabase().delete(SNAPSHOT, null, null);
    }
}
