/*
 * Keeps device identity values for the process, filled by init from an IMEI and MCC, while eid is
 * set separately. The lateinit fields have no value until init runs, so getDeviceId, getImei,
 * getImeiArray, getModel and getSn throw if called earlier; mcc and eid have defaults.
 */
package com.torleren.agent

import android.os.Build
import com.torleren.monitor.util.LogUtil
import java.security.MessageDigest

object DeviceInfo2 {

    private lateinit var deviceId: String
    fun getDeviceId(): String {
        return deviceId
    }

    private lateinit var imei:String
    private lateinit var imeiArray:Array<String>

    // from mobile country code
    private var mcc = "460"

    private lateinit var model:String
    private lateinit var sn:String


    private var eid = ""

    fun init(imeiData:String, mccData:String) {
        this.imei = imeiData
        this.imeiArray = arrayOf(getImei())
        // A blank IMEI gives an empty device id; otherwise the id is the 32-character upper-case
        // hex MD5 digest.
        deviceId = if (getImei().isNotBlank()) {
            MD5(getImei()).uppercase()
        } else ""
        this.mcc = mccData
        model = "${Build.BRAND}_${Build.MODEL}"
        sn = "SN"
        LogUtil.i("DeviceInfo", "[imei] = ${getImei()}, [imeiArray] = ${getImeiArray().contentToString()} [model] = ${getModel()}, [sn] = ${getSn()}, [deviceId] = ${getDeviceId()}, [eid] = ${this.eid}")
    }

    private fun MD5(imei:String):String {
        val messageDigest = MessageDigest.getInstance("MD5")
        // 8 zero bytes, the first 15 bytes of the zero-padded IMEI, then 12 zero bytes
        messageDigest.update("".padEnd(9, '\u0000').toByteArray(), 0, 8)
        // Padding to 16 characters guarantees that the 15 bytes read exist even for a short IMEI;
        // bytes past the fifteenth are not hashed.
        messageDigest.update(imei.padEnd(16, '\u0000').toByteArray(), 0, 15)
        messageDigest.update("".padEnd(13, '\u0000').toByteArray(), 0, 12)
        val digest = messageDigest.digest()
        // 对于不够16进制位数的，进行填充0操作
        return StringBuilder().apply {
            digest.forEach {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff".
                val element = Integer.toHexString(0xFF.and(it.toInt()))
                append(if (element.length == 1) "0$element" else element)
            }
        }.toString()
    }

    /**
     * Looks at up to the first 32 characters: "FFFF" and "0000" are invalid, while "F0" is valid
     * because it has both a non-F and a non-0 character.
     */
    fun isValidImei(imei: String?): Boolean {
        return if (imei.isNullOrBlank()) false else {
            (0 until minOf(32, imei.length)).any { imei[it] != 'F' } && (0 until minOf(32, imei.length)).any { imei[it] != '0' }
        }
    }

    fun getEid(): String {
        return this.eid
    }

    fun setEid(eid: String) {
        this.eid = eid
    }

    fun getImei():String {
        return imei
    }

    fun getImeiArray():Array<String> {
        return imeiArray
    }

    fun getMcc(): String {
        return mcc
    }

    fun getModel():String {
        return model
    }

    fun getSn():String {
        return sn
    }

    fun hasValidEid(): Boolean {
        if (this.eid.isBlank()) {
            return false
        }
        // A non-blank eid is read at indexes 0 to 31, so it must hold at least 32 characters.
        return (0 until 32).any { this.eid[it] != 'F' } && (0 until 32).any { this.eid[it] != '0' }
    }

}
