/*
 * Request payloads nest system, SIM, profile and app info under content, each field named by
 * SerializedName for gson.
 */
package com.torleren.agent

import com.google.gson.annotations.SerializedName
import com.torleren.monitor.cardmanager.model.ProfileModelUpload

/** BOOT, INFO, PULL_REQUEST and ON_INSPECT: the device, its card and its profiles. */
class RequestPayload(@SerializedName("content") val content: UploadContent, type: String, requestId: Int) :
    EventPayload(type, requestId) {

    /**
     * systemInfo and appInfo may be null; by default gson leaves null fields out of the JSON
     * unless serializeNulls is set.
     */
    data class UploadContent(
        @SerializedName("system_info") val systemInfo: SystemInfo?,
        @SerializedName("sim_info") val simInfo: SimInfo,
        @SerializedName("profile_info") val profileInfo: List<ProfileModelUpload>,
        @SerializedName("app_info") val appInfo: List<AppInfo.KeyValue2>?
    )

    data class SimInfo(
        @SerializedName("iccid") val iccid: String,
        @SerializedName("type") val type: Int,
        @SerializedName("imsi") val imsi: String
    )

    /**
     * imei_array is an array, so equals and hashCode of this data class compare it by reference.
     */
    data class SystemInfo(
        @SerializedName("imei") val imei: String,
        @SerializedName("imei_array") val imei_array: Array<String>,
        @SerializedName("sn") val sn: String,
        @SerializedName("serial") val serial: String,
        @SerializedName("model") val model: String,
        @SerializedName("host_name") val host_name: String,
        @SerializedName("platform") val platform: String
    )
}
