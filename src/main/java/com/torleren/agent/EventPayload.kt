package com.torleren.agent

import com.google.gson.annotations.SerializedName
import com.torleren.monitor.cardmanager.model.PayloadModel

/**
 * An event the agent uploads; EventUploader fills in version, tranId (the command it answers)
 * and status before sending.
 */
open class EventPayload(
    type: String = "",
    @SerializedName("request_id") val requestId: Int = 0
) : PayloadModel(type) {
    @SerializedName("version")
    var version: Int = 0

    @SerializedName("tran_id")
    var tranId: String? = null

    @SerializedName("status")
    var status: Int = 0
}
