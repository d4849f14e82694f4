/*
 * Keeps the five most recent ErrorInfo entries in memory in a single shared instance. Adding to a
 * full cache drops the oldest entry first, and reads return a copy.
 */
package com.cysatec.manager;

import android.util.Log;

import com.http.bean.ErrorInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ErrorCacheManager {
    private static ErrorCacheManager instance;
    private LinkedList<ErrorInfo> errorCache;
    private static final int MAX_CACHE_SIZE = 5;

    private ErrorCacheManager() {
        errorCache = new LinkedList<>();
    }

    public static ErrorCacheManager getInstance() {
        if (instance == null) {
            instance = new ErrorCacheManager();
        }
        return instance;
    }

    /**
     * Evicts at most one entry per add: with 5 stored, adding a sixth removes the first and leaves
     * 5. A null entry is stored like any other.
     */
    public synchronized void addError(ErrorInfo errorInfo) {
        if (errorCache.size() >= MAX_CACHE_SIZE) {
            errorCache.removeFirst();
        }
        errorCache.addLast(errorInfo);
        Log.d("ErrorCache", "Added error, cache size: " + errorCache.size());
    }

    /**
     * Returns a snapshot so callers can iterate it without holding the lock.
     */
    public synchronized List<ErrorInfo> getAllErrors() {
        return new ArrayList<>(errorCache);
    }

    /**
     * 移除指定的错误信息
     * @param errorInfo 要移除的错误信息
     */
    public synchronized void removeError(ErrorInfo errorInfo) {
        // Removes the first element equal by equals and does nothing if there is none.
        errorCache.remove(errorInfo);
    }

    public synchronized int size() {
        return errorCache.size();
    }

    public synchronized boolean isFull() {
        return errorCache.size() >= MAX_CACHE_SIZE;
    }

    /**
     * 清空所有缓存的错误信息
     */
    public synchronized void clearErrors() {
        errorCache.clear();
        Log.d("ErrorCache", "Cache cleared");
    }
}
