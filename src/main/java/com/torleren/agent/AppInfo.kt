/*
 * KeyValue2 is built only through of; SerializedName fixes the JSON keys key, type and value that
 * Gson uses.
 */
package com.torleren.agent

import com.google.gson.annotations.SerializedName

/** Software versions reported with BOOT. */
object AppInfo {
    class KeyValue2 private constructor(
        @SerializedName("key") val key: String,
        @SerializedName("type") val type: Int,
        @SerializedName("value") val value: String
    ) {
        companion object {
            fun of(key: String, type: Int, value: String) = KeyValue2(key, type, value)
        }
    }
}
