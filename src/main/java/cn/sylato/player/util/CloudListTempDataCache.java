package cn.sylato.player.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.sylato.bean.FileInfo;

/**
 * Holds a device's cloud file list between two screens: a route carries only the device uid, so
 * the list is put here under that uid before navigating and taken out (once) by the screen opened.
 */
public class CloudListTempDataCache {
    private static final Map<String, ArrayList<FileInfo>> CACHE = new HashMap<>();

    public static synchronized void put(String uid, ArrayList<FileInfo> list) {
        CACHE.put(uid, list);
    }

    public static synchronized ArrayList<FileInfo> getAndRemove(String uid) {
        return CACHE.remove(uid);
    }
}
