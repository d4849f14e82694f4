/*
 * Builds the ON_DELETE event sent back for a delete request. The request id goes to EventPayload,
 * and Gson writes the content as "content" holding a "delete_result" list of iccid and status
 * pairs. DeleteResult is also a Parcelable: it writes iccid and then status.
 */
package com.torleren.monitor.cardmanager.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torleren.agent.EventPayload
import com.torleren.agent.EventType

/** ON_DELETE answer: one result per profile asked to be deleted. */
class OnDeletePayload(
    @SerializedName("content") val content: OnDeletePayloadContent,
    requestId: Int
) : EventPayload(EventType.ON_DELETE.name, requestId) {

    class OnDeletePayloadContent(@SerializedName("delete_result") val deleteResult: List<DeleteResult>)

    class DeleteResult(
        @SerializedName("iccid") val iccid: String?,
        @SerializedName("status") val status: Int
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(iccid)
            dest.writeInt(status)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DeleteResult> {
                // Reads back in the same order writeToParcel wrote; changing one order without the
                // other mixes up the fields.
                override fun createFromParcel(source: Parcel) = DeleteResult(source.readString(), source.readInt())
                override fun newArray(size: Int) = arrayOfNulls<DeleteResult>(size)
            }
        }
    }
}
