package com.torleren.lpa.utils

import com.torleren.agent.DeviceInfo2
import com.torleren.monitor.cardmanager.model.PushAcPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

private val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** The SDK's background scope; a failing job does not cancel the others. */
fun scope(): CoroutineScope = sdkScope

/** "mccmnc:apn", or null when the APN is blank. */
fun PushAcPayload.ApnInfo.toApnString(): String? =
    if (apn.isNullOrBlank()) null else "${mccmnc.orEmpty()}:$apn"

/**
 * This map as JSON, sealed with AES-GCM under SHA-256 of the device id (which the server has
 * from INIT): Base64 of the 12-byte IV followed by the ciphertext. Null when it cannot be made
 * (e.g. before DeviceInfo2.init).
 */
fun Map<String, Any?>.encrypted(): String? =
    try {
        val json = toJson() ?: throw IllegalStateException("not serializable")
        val key = MessageDigest.getInstance("SHA-256").digest(DeviceInfo2.getDeviceId().toByteArray(Charsets.UTF_8))
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        Base64.getEncoder().encodeToString(iv + cipher.doFinal(json.toByteArray(Charsets.UTF_8)))
    } catch (e: Exception) {
        null
    }
