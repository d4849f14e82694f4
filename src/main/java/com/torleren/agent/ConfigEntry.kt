/*
 * Holds one setting's default and current value. trySetValue rejects null, and rejects blank
 * strings unless the default is the empty string. It then stores the value only if the optional
 * validator, when present, accepts it, and keeps the previous value on any rejection.
 */
package com.torleren.agent

class ConfigEntry<T>(val validator: ((Any?) -> Boolean)?, private val defaultValue: T, annotation: String) {
    private var value: Any? = defaultValue

    fun getDefaultValue(): Any? = defaultValue

    fun trySetValue(value: Any?): Boolean {
        value ?: return false
        if (value is String) {
            if (value.isBlank() && "" != defaultValue) {
                return false
            }
        }
        return if (validator != null) {
            if (validator.invoke(value)) {
                this.value = value
                true
            } else {
                false
            }
        } else {
            this.value = value
            true
        }
    }

    fun getValue(): Any? {
        return value
    }
}
