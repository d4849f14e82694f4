/*
 * One profile for upload; Gson writes its four fields under the keys iccid, type, state and sort.
 */
package com.torleren.monitor.cardmanager.model

import com.google.gson.annotations.SerializedName

data class ProfileModelUpload(
    @SerializedName("iccid") val iccid: String,
    @SerializedName("type") val type: Int,
    @SerializedName("state") val state: Int,
    @SerializedName("sort") val sort: String
)
