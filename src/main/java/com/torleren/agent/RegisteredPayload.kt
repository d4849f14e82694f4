/*
 * REGISTERED event payload carrying a package name under content.package_name.
 */
package com.torleren.agent

import com.google.gson.annotations.SerializedName

class RegisteredPayload(@SerializedName("content") val content: RegisteredContent, requestId: Int) :
    EventPayload(EventType.REGISTERED.name, requestId) {

    data class RegisteredContent(@SerializedName("package_name") val packageName: String)
}
