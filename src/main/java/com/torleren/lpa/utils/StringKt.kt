/*
 * Shared Gson helpers and small string utilities used across the LPA code. The parse helpers and
 * toJson share one configured Gson instance and turn any exception into a null result, so callers
 * only need a null check. The rest formats bytes as hex, hashes text, pulls quoted values out of
 * response lines and maps result codes to messages.
 */
package com.torleren.lpa.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torleren.lpa.model.RTResultCode
import com.torleren.agent.JsonObjectAdapter
import com.torleren.agent.ModelAdapters
import java.lang.reflect.Type
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * HTML escaping is off, so characters such as < and = are written as they are. The Map adapter
 * applies only where the requested type is exactly Map<String, *>.
 */
val gson: Gson = GsonBuilder()
    .disableHtmlEscaping()
    .registerTypeAdapter(ModelAdapters::class.java, ModelAdapters.adapter())
    .registerTypeAdapter(object : TypeToken<Map<String, *>>() {}.type, JsonObjectAdapter())
    .create()

/**
 * Malformed JSON and null input both give null, so a caller cannot tell them apart.
 */
fun parseJson(t: Class<*>, tag: String?): Any? {
    return try {
        gson.fromJson(tag, t)
    } catch (e: Exception) {
        null
    }
}

fun parseType(tag: String?, type: Type): Any? {
    return try {
        gson.fromJson(tag, type)
    } catch (e: Exception) {
        null
    }
}

fun Any?.toJson(): String? {
    return try {
        if (this == null) null else gson.toJson(this)
    } catch (e: Exception) {
        null
    }
}

fun ByteArray.toHexString(): String {
    // Each byte becomes two uppercase hex digits, for example 0x0A gives "0A".
    return joinToString("") { "%02X".format(it) }
}

/** Whether this string is a complete `$RAPDU` response line. */
fun String.isRapdu(): Boolean {
    return this.startsWith("\$RAPDU") && this.endsWith("\r\n")
}

fun String.md5Hex(): String {
    if (this.isEmpty()) {
        return ""
    }
    val hexValue = StringBuilder()
    try {
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(this.toByteArray(Charsets.UTF_8))
        val byteData = md5.digest()

        for (aByteData in byteData) {
            // Masking with 0xff makes negative bytes unsigned, and a single digit is zero-padded,
            // so 0x05 gives "05".
            val temp = Integer.toHexString(0xff and aByteData.toInt())
            if (temp.length == 1) {
                hexValue.append("0").append(temp)
            } else {
                hexValue.append(temp)
            }
        }
    } catch (e: NoSuchAlgorithmException) {
    }
    return hexValue.toString().uppercase()
}

/** Returns the quoted value after the first colon, or an empty string. */
fun String.extractQuoted(): String {
    val result = this.substringAfter(":")
    // The greedy leading .* makes the match take the last quoted value, so "X: \"abc\",\"def\""
    // gives "def". With no colon, the whole string is searched.
    return Regex(".*\"(.*?)\".*").find(result)?.groupValues?.get(1) ?: ""
}

fun Int.errorMessage(): String {
    for (rtResultCode in RTResultCode.values()){
        if (this==rtResultCode.code) return rtResultCode.msg
    }
    // Codes that match no RTResultCode fall back to the RT_ERROR message.
    return RTResultCode.RT_ERROR.msg
}
