/*
 * Wraps a StringBuilder; append returns the same builder so calls chain, and a null value is added
 * as the text null.
 */
package com.torleren.agent

/**
 * Chained text building: MessageBuilder.begin("a").append(1).toString() gives "a1".
 */
class MessageBuilder private constructor(start: String) {
    private val builder = StringBuilder(start)

    fun append(value: Any?): MessageBuilder = apply { builder.append(value) }

    override fun toString(): String = builder.toString()

    companion object {
        fun begin(start: String) = MessageBuilder(start)
    }
}
