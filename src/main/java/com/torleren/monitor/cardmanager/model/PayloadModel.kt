package com.torleren.monitor.cardmanager.model

import com.google.gson.annotations.SerializedName

/**
 * Every message between agent and server is a JSON object whose "type" names its payload.
 */
open class PayloadModel(
    @SerializedName("type")
    val type: String
)
