/*
 * Declares the SDK's card operations. Each one takes an optional callback that receives a code, a
 * value and a message. The exceptions are init, destroy and getDataChannel, which return directly
 * and take no callback.
 */
package com.torleren.lpa.api

import com.torleren.lpa.cardmanager.model.ProfileInfo
import com.torleren.lpa.model.ChannelType

/**
 * The card operations behind RTEUICCManager, each answered through its callback.
 */
interface RTManager {
    fun init()
    fun destroy()
    fun getProfileInfoList(callback: OnResultCallback<List<ProfileInfo>>?)
    fun getEid(callback: OnResultCallback<String>?)
    fun deleteProfile(iccid: String?, callback: OnResultCallback<String>?)
    fun enableProfile(iccid: String?, callback: OnResultCallback<String>?)
    fun disableProfile(iccid: String?, callback: OnResultCallback<String>?)
    /**
     * ac is the activation code; cc is its confirmation code and may be null.
     */
    fun downloadProfile(ac: String?, cc: String?, callback: OnResultCallback<List<String>>?)
    fun resetMemory(callback: OnResultCallback<Unit>?)
    fun getDataChannel(): ChannelType?
    fun setDataChannel(channelType: ChannelType?, callback: OnResultCallback<Unit>?)
    fun disconnectDevice(callback: OnResultCallback<Unit>?)
    fun stopScanDevice(callback: OnResultCallback<Boolean>?)
    fun getImsi(callback: OnResultCallback<String>?)
    fun setApn(apn: String, callback: OnResultCallback<String>?)
    fun getImei(callback: OnResultCallback<String>?)
    fun getApn(callback: OnResultCallback<String>?)
    fun cFUnOpen(callback: OnResultCallback<String>?)
    fun cFunClose(callback: OnResultCallback<String>?)
}
