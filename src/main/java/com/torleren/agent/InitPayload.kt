/*
 * INIT event payload: the device's identity under content, serialized by gson with the snake_case
 * names given in SerializedName.
 */
package com.torleren.agent

import com.google.gson.annotations.SerializedName

class InitPayload(@SerializedName("content") val content: InitContent, requestId: Int) :
    EventPayload(EventType.INIT.name, requestId) {

    /**
     * imeiArray is an array, so this data class's equals compares it by reference.
     */
    data class InitContent(
        @SerializedName("imei") val imei: String,
        @SerializedName("imei_array") val imeiArray: Array<String>,
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("sn") val sn: String,
        @SerializedName("model") val model: String,
        @SerializedName("platform") val platform: String
    )
}
