package com.torleren.agent

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/** The Parcelable list stored under key, or null. */
fun <T : Parcelable> Bundle.getList(key: String, clazz: Class<T>): ArrayList<T>? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableArrayList(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getParcelableArrayList(key)
    }
