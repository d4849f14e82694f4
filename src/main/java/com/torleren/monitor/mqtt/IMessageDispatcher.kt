package com.torleren.monitor.mqtt

/**
 * Receives each message that arrives on a subscribed topic.
 */
interface IMessageDispatcher {
    fun dispatch(topic: String, message: String)
}
