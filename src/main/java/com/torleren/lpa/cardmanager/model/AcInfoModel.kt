package com.torleren.lpa.cardmanager.model

/**
 * An activation code and its confirmation code, as entered for one download.
 */
data class AcInfoModel(val ac: String?, val cc: String?)
