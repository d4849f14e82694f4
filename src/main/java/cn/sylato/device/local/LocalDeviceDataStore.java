/*
 * Keeps a per-device fallback record in app-private SharedPreferences, stored as Gson JSON under a
 * key made from the first six characters of the uid. Each save method does a read-merge-write
 * under one shared lock: it loads the existing record or a fresh one, overlays only the incoming
 * values that are present and usable, stamps updatedAt and writes it back. The get method reads
 * under the same lock. Stored JSON that cannot be parsed counts as absent, so the next save starts
 * a fresh record and replaces it.
 */
package cn.sylato.device.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sylato.bean.DeviceInfo;

import com.cysatec.Device;
import com.google.gson.Gson;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;

import java.util.Locale;

public final class LocalDeviceDataStore {
    private static final String PREFERENCES_NAME = "local_device_fallback_data";
    private static final int UID_KEY_LENGTH = 6;
    /**
     * Serializes every read-modify-write so that two saves for the same key cannot each read the
     * old record and drop the other's fields.
     */
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();

    private LocalDeviceDataStore() {
    }

    /**
     * Returns null for a null context, for a uid shorter than six characters after trimming, when
     * nothing is stored, or when the stored JSON cannot be parsed.
     */
    public static LocalDeviceData get(Context context, String uid) {
        String key = normalizeUidKey(uid);
        if (context == null || key == null) {
            return null;
        }
        synchronized (LOCK) {
            return read(context, key);
        }
    }

    /**
     * Callers hold LOCK, so the record read here cannot change before they write it back.
     */
    private static LocalDeviceData getOrCreate(Context context, String key) {
        LocalDeviceData data = read(context, key);
        return data == null ? new LocalDeviceData() : data;
    }

    /**
     * For example, " abc123xyz " trims to "abc123xyz" and yields "ABC123", while "abc12" yields
     * null. Uids that share their first six characters, ignoring case, therefore share one record.
     */
    private static String normalizeUidKey(String uid) {
        if (uid == null) {
            return null;
        }
        String value = uid.trim();
        if (value.length() < UID_KEY_LENGTH) {
            return null;
        }
        return value.substring(0, UID_KEY_LENGTH).toUpperCase(Locale.US);
    }

    /**
     * Empty, zero, negative, non-numeric and out-of-range values all give null. For example, "42"
     * gives 42, while "0" and "99999999999999999999" give null.
     */
    private static Long parsePositiveLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            long parsed = Long.parseLong(value);
            return parsed > 0 ? Long.valueOf(parsed) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Keeps the longest form of the uid seen so far. If "ABC123" is stored, "abc123xyz" replaces
     * it. If "ABC123XYZ" is stored, a later "abc123" does not replace it, because that value is
     * not longer than six characters and the stored one is.
     */
    private static void preferCompleteUid(LocalDeviceData data, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String trimmed = uid.trim();
        if (TextUtils.isEmpty(data.uid) || trimmed.length() > UID_KEY_LENGTH || data.uid.length() <= UID_KEY_LENGTH) {
            data.uid = trimmed;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static LocalDeviceData read(Context context, String key) {
        String json = preferences(context).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, LocalDeviceData.class);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static void saveBleDevice(Context context, Device device) {
        if (context == null || device == null || device.deviceInfo == null) {
            return;
        }
        String uid = device.getUid();
        String key = normalizeUidKey(uid);
        if (key == null) {
            return;
        }
        synchronized (LOCK) {
            LocalDeviceData data = getOrCreate(context, key);
            preferCompleteUid(data, uid);
            DeviceInfo deviceInfo = device.deviceInfo;
            if (!TextUtils.isEmpty(deviceInfo.iccid)) {
                data.iccid = deviceInfo.iccid;
            }
            // Unlike the guarded fields around them, modelType and wifiMode are overwritten on
            // every BLE save.
            data.modelType = deviceInfo.deviceType;
            data.wifiMode = deviceInfo.wifi_mode;
            // A modelNum of zero or less is treated as unknown and keeps any earlier value.
            if (deviceInfo.modelNum > 0) {
                data.modelNum = deviceInfo.modelNum;
            }
            Long shapeId = parsePositiveLong(deviceInfo.shape_id);
            if (shapeId != null) {
                data.shapeId = shapeId;
            }
            write(context, key, data);
        }
    }

    /**
     * A null or empty iccid still refreshes the stored uid and updatedAt without clearing an iccid
     * saved earlier.
     */
    public static void saveBleIdentity(Context context, String uid, String iccid) {
        String key = normalizeUidKey(uid);
        if (context == null || key == null) {
            return;
        }
        synchronized (LOCK) {
            LocalDeviceData data = getOrCreate(context, key);
            preferCompleteUid(data, uid);
            if (!TextUtils.isEmpty(iccid)) {
                data.iccid = iccid;
            }
            write(context, key, data);
        }
    }

    public static void saveQrDevice(Context context, String fallbackUid,
                                    UbiaApiType_GetInfoForDeviceAddReplyData.Data info) {
        if (context == null || info == null) {
            return;
        }
        // The uid from the server reply wins, and fallbackUid is used only when that uid is null
        // or empty.
        String uid = !TextUtils.isEmpty(info.uid) ? info.uid : fallbackUid;
        String key = normalizeUidKey(uid);
        if (key == null) {
            return;
        }
        synchronized (LOCK) {
            LocalDeviceData data = getOrCreate(context, key);
            preferCompleteUid(data, uid);
            // Each reply field is copied only when non-null, so a partial reply does not erase
            // values stored by earlier BLE or QR saves.
            if (info.model_type != null) {
                data.modelType = info.model_type;
            }
            if (info.can_insert_sim_card != null) {
                data.canInsertSimCard = info.can_insert_sim_card;
            }
            if (info.dev_func != null) {
                data.devFunc = info.dev_func;
            }
            if (info.is_capable_wifi_5g != null) {
                data.capableWifi5g = info.is_capable_wifi_5g;
            }
            if (info.is_no_sound_wave != null) {
                data.noSoundWave = info.is_no_sound_wave;
            }
            if (info.is_sim_preinstalled != null) {
                data.simPreinstalled = info.is_sim_preinstalled;
            }
            if (info.shape_id != null) {
                data.shapeId = info.shape_id;
            }
            if (info.net_type != null) {
                data.netType = info.net_type;
            }
            if (info.scan_qr_tip != null) {
                data.scanQrTip = info.scan_qr_tip;
            }
            if (info.scan_qrcode_distance_cm != null) {
                data.scanQrcodeDistanceCm = info.scan_qrcode_distance_cm;
            }
            write(context, key, data);
        }
    }

    private static void write(Context context, String key, LocalDeviceData data) {
        // Set on every write, so it records the last save of any kind.
        data.updatedAt = System.currentTimeMillis();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after a save sees the new data.
        preferences(context).edit().putString(key, GSON.toJson(data)).apply();
    }
}
