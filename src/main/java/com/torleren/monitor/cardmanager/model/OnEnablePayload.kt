/*
 * Builds the ON_ENABLE event: the request id goes to EventPayload, and the ICCID is written under
 * "iccid" inside "content".
 */
package com.torleren.monitor.cardmanager.model

import com.google.gson.annotations.SerializedName
import com.torleren.agent.EventPayload
import com.torleren.agent.EventType

/** ON_ENABLE answer: the profile now enabled. */
class OnEnablePayload(
    @SerializedName("content") val content: OnEnablePayloadContent,
    requestId: Int
) : EventPayload(EventType.ON_ENABLE.name, requestId) {

    class OnEnablePayloadContent(@SerializedName("iccid") val iccid: String)
}
