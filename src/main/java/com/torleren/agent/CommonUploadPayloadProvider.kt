/*
 * Turns an event name, a request id and optional Bundle extras into the matching EventPayload
 * subtype for upload. BOOT, INFO, PULL_REQUEST and ON_INSPECT share buildUploadContent. That
 * function gets CardManager from Koin and reads profileList, which may block its thread for up to
 * five seconds. Result events use their typed payload only when the expected extra is present;
 * otherwise they fall back to a bare EventPayload.
 */
package com.torleren.agent

import android.content.Context
import android.os.Bundle
import com.torleren.lpa.cardmanager.model.enums.ProfileState
import com.torleren.lpa.cardmanager.model.enums.ProfileType
import com.torleren.lpa.utils.encrypted
import com.torleren.monitor.cardmanager.model.OnDeletePayload
import com.torleren.monitor.cardmanager.model.OnEnablePayload
import com.torleren.monitor.cardmanager.model.OnPushAcPayload
import com.torleren.monitor.cardmanager.model.ProfileModelUpload
import com.torleren.monitor.util.LogUtil
import org.koin.java.KoinJavaComponent

/**
 * Common upload payload provider
 */
class CommonUploadPayloadProvider(context: Context) : PayloadProvider {
    override val protocolVersion: Int
        get() = 2

    override fun createPayload(event: String, requestId: Int, extras: Bundle?): EventPayload {
        return when (event) {
            // DeviceInfo2 getters are called twice here, once for the log line and again for the
            // content.
            EventType.INIT.name -> {
                LogUtil.d("CommonUpload", "Creating INIT payload - imei:${DeviceInfo2.getImei()}, deviceId:${DeviceInfo2.getDeviceId()}, model:${DeviceInfo2.getModel()}")
                val initContent = InitPayload.InitContent(
                    imei = DeviceInfo2.getImei(),
                    imeiArray = DeviceInfo2.getImeiArray(),
                    deviceId = DeviceInfo2.getDeviceId(),
                    sn = DeviceInfo2.getSn(),
                    model = DeviceInfo2.getModel(),
                    platform = Platform.EUICC.value
                )
                LogUtil.d("CommonUpload", "INIT content created: $initContent")
                InitPayload(initContent, requestId)
            }
            EventType.BOOT.name -> {
                // BOOT defaults to full content (false), whereas INFO and ON_INSPECT default to
                // network-only (true); a null extras Bundle gets the same default.
                val onlyNetworkInfo = extras?.getBoolean("extra_only_network_info", false) ?: false
                RequestPayload(buildUploadContent(onlyNetworkInfo), EventType.BOOT.name, requestId)
            }
            EventType.INFO.name -> {
                val onlyNetworkInfo = extras?.getBoolean("extra_only_network_info", true) ?: true
                RequestPayload(buildUploadContent(onlyNetworkInfo), EventType.INFO.name, requestId)
            }
            EventType.REGISTERED.name -> {
                // Falls back to "EMQ" when AppConfig's lateinit value has not been set yet.
                val packageName = try {
                    AppConfig.registeredName()
                } catch (e: UninitializedPropertyAccessException) {
                    "EMQ"
                }
                val registeredContent =
                    RegisteredPayload.RegisteredContent(packageName = packageName)
                RegisteredPayload(registeredContent, requestId)
            }
            EventType.PULL_REQUEST.name -> {
                RequestPayload(buildUploadContent(false), EventType.PULL_REQUEST.name, requestId)
            }
            EventType.ON_PUSH_AC.name -> {
                // If the "install_result" list is missing, the code sends a plain EventPayload
                // that carries only the event name and requestId.
                val result = extras?.getList("install_result", OnPushAcPayload.DownloadResult::class.java)
                if (result != null) {
                    OnPushAcPayload(OnPushAcPayload.OnPushAcPayloadContent(result), requestId)
                } else {
                    EventPayload(EventType.ON_PUSH_AC.name, requestId)
                }
            }
            EventType.ON_ENABLE.name -> {
                // Without an "iccid" extra, ON_ENABLE degrades to a bare EventPayload.
                val iccid = extras?.getString("iccid")
                if (iccid != null) {
                    OnEnablePayload(OnEnablePayload.OnEnablePayloadContent(iccid), requestId)
                } else {
                    EventPayload(EventType.ON_ENABLE.name, requestId)
                }
            }
            EventType.ON_DELETE.name -> {
                // Behaves like ON_PUSH_AC, but reads the "delete_result" list instead.
                val result = extras?.getList("delete_result", OnDeletePayload.DeleteResult::class.java)
                if (result != null) {
                    OnDeletePayload(OnDeletePayload.OnDeletePayloadContent(result), requestId)
                } else {
                    EventPayload(EventType.ON_DELETE.name, requestId)
                }
            }
            EventType.ON_INSPECT.name -> {
                val onlyNetworkInfo = extras?.getBoolean("extra_only_network_info", true) ?: true
                RequestPayload(buildUploadContent(onlyNetworkInfo), EventType.ON_INSPECT.name, requestId)
            }
            EventType.APN_INFO.name -> EventPayload(EventType.APN_INFO.name, requestId)
            // Sends all agent configs through encrypted(); if that returns null, the content is an
            // empty string.
            EventType.ON_CONFIG.name -> ConfigPayload(
                ConfigPayload.ConfigContent(
                    AgentConfig.getAllConfigs().encrypted() ?: ""
                ), requestId
            )
            else -> EventPayload()
        }
    }



    /**
     * Drops TEST-type profiles and gives every remaining profile sort "1". If CardManager is not
     * ready after waiting, the list is empty, which the warning below records.
     */
    fun buildUploadContent(onlyNetworkInfo: Boolean):
            RequestPayload.UploadContent {
        val cardManager: CardManager = KoinJavaComponent.get(CardManager::class.java)
        val profileInfoList = cardManager.profileList
            .filter { profile ->
                profile.type != ProfileType.TEST.type
            }
            .map { profile ->
                ProfileModelUpload(
                    iccid = profile.iccid,
                    type = profile.type,
                    state = profile.state,
                    sort = "1"
                )
            }

        LogUtil.i("CommonUpload", "getProfileInfoList:$profileInfoList")
        if (profileInfoList.isEmpty()) {
            LogUtil.w("CommonUpload", "profile list is EMPTY for BOOT/INFO upload, cardManager.isInitialized=${cardManager.isInitialized()}")
        }

        // accessActiveProfile
        val enabledProfile = profileInfoList.firstOrNull { it.state == ProfileState.ENABLED.state }
        // get iccid
        val usedIccid = enabledProfile?.iccid ?: "8944000000000033333F"
        val type = enabledProfile?.type ?: 1

        // The imsi is the MCC followed by "00", so MCC "310" gives "31000"; a blank MCC uses the
        // fixed "46000".
        val simInfo = RequestPayload.SimInfo(
            iccid = usedIccid,
            type = type,
            // get mno => 000-00
            imsi = if (DeviceInfo2.getMcc().isNotBlank()) "${DeviceInfo2.getMcc()}00" else "46000"
        )

        // sn and host_name both get getDeviceId(), while the unnamed fourth argument gets getSn().
        val systemInfo = RequestPayload.SystemInfo(
            imei = DeviceInfo2.getImei(),
            imei_array = DeviceInfo2.getImeiArray(),
            sn = DeviceInfo2.getDeviceId(),
            DeviceInfo2.getSn(),
            model = DeviceInfo2.getModel(),
            host_name = DeviceInfo2.getDeviceId(),
            platform = Platform.EUICC.value
        )

        // Fixed entries that report hard-coded version strings, not values read from the device.
        val appInfo = mutableListOf(
            AppInfo.KeyValue2.of(
                "android-apk-version",
                0,
                "1.1.2-Android-BLE"
            ),
            AppInfo.KeyValue2.of(
                "APP_ID_PLACEHOLDER",
                1,
                "skb-beta-0.0.1" + ":" + "aes-beta-0.0.1"
            )
        )
        // When onlyNetworkInfo is true, systemInfo and appInfo are null; simInfo and profileInfo
        // are sent in both cases.
        return if (onlyNetworkInfo) {
            RequestPayload.UploadContent(systemInfo = null, simInfo = simInfo, profileInfo = profileInfoList, appInfo = null)
        } else {
            RequestPayload.UploadContent(systemInfo = systemInfo, simInfo = simInfo, profileInfo = profileInfoList, appInfo = appInfo)
        }
    }
}
