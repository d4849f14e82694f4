/*
 * Builds the ON_PUSH_AC event sent back after a PUSH_AC command. The request id goes to
 * EventPayload, and Gson writes the results as an "install_result" list inside "content". Each
 * DownloadResult carries a status and an optional ICCID and can also travel as a Parcelable.
 */
package com.torleren.monitor.cardmanager.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torleren.agent.EventPayload
import com.torleren.agent.EventType

/**
 * ON_PUSH_AC answer: one result per pushed activation code, in push order.
 */
class OnPushAcPayload(
    @SerializedName("content") val content: OnPushAcPayloadContent,
    requestId: Int
) : EventPayload(EventType.ON_PUSH_AC.name, requestId) {

    class OnPushAcPayloadContent(@SerializedName("install_result") val installResult: List<DownloadResult>)

    /** status 0 with the new profile's iccid, or the failed download status. */
    class DownloadResult(
        @SerializedName("status") val status: Int,
        @SerializedName("iccid") val iccid: String? = null
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(status)
            dest.writeString(iccid)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DownloadResult> {
                // Reads status and then iccid, the order writeToParcel used; a null iccid
                // round-trips as null.
                override fun createFromParcel(source: Parcel) = DownloadResult(source.readInt(), source.readString())
                override fun newArray(size: Int) = arrayOfNulls<DownloadResult>(size)
            }
        }
    }
}
