package com.torleren.lpa.cardmanager.model

import java.io.Serializable

/**
 * One profile on the card. profileClass: 0 test, 1 provisioning, 2 operational;
 * profileState: 0 disabled, 1 enabled.
 */
class ProfileInfo(val iccid: String?, val profileClass: Int, val profileState: Int) : Serializable {
    override fun toString(): String = "ProfileInfo(iccid=$iccid, class=$profileClass, state=$profileState)"
}
