/*
 * Builds each event's payload through CommonUploadPayloadProvider, stamps it with the protocol
 * version, tranId and status, and keeps its JSON text in a thread-safe queue. upload and
 * uploadEvents both enqueue on a coroutine and then flush. flush publishes from the head of the
 * queue through MqttTransportManager.manager for as long as the link reports connected.
 */
package com.torleren.agent

import android.content.Context
import android.os.Bundle
import com.torleren.lpa.utils.scope
import com.torleren.lpa.utils.toJson
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Sends the agent's events to the server over MQTT. Events wait in order until the broker link
 * is up; each cycle (after reset) begins with a BOOT event.
 */
class EventUploader private constructor(context: Context) {
    private val provider: PayloadProvider = CommonUploadPayloadProvider(context.applicationContext)
    private val pending = ConcurrentLinkedQueue<String>()
    /**
     * Request ids count up from 1 within a cycle; reset sets the counter back, so the next id is 1
     * again.
     */
    private val requestIds = AtomicInteger()

    @Volatile
    private var bootQueued = false

    fun upload(event: EventType, tranId: String?, status: Int, extras: Bundle?) {
        scope().launch {
            enqueue(event, tranId, status, extras)
            flush()
        }
    }

    /** Queues this cycle's BOOT event if not yet done, then sends what is waiting. */
    fun uploadEvents() {
        scope().launch {
            if (!bootQueued) {
                bootQueued = true
                enqueue(EventType.BOOT, null, 0, null)
            }
            flush()
        }
    }

    /**
     * Drops unsent events and lets the next uploadEvents queue a new BOOT.
     */
    fun reset() {
        pending.clear()
        bootQueued = false
        requestIds.set(0)
    }

    private fun enqueue(event: EventType, tranId: String?, status: Int, extras: Bundle?) {
        val payload = provider.createPayload(event.name, requestIds.incrementAndGet(), extras).apply {
            version = provider.protocolVersion
            this.tranId = tranId
            this.status = status
        }
        // A payload whose toJson gives null is dropped without a log line.
        payload.toJson()?.let { pending.add(it) }
    }

    /**
     * Synchronized so that two coroutines cannot publish the same head event twice.
     */
    @Synchronized
    private fun flush() {
        val manager = MqttTransportManager.manager
        if (manager == null || !manager.isConnected()) {
            LogUtil.i(TAG, "${pending.size} event(s) wait for the broker")
            return
        }
        while (true) {
            val next = pending.peek() ?: break
            // An event leaves the queue only after publish reports success; on failure it stays at
            // the head and the rest wait for the next flush, which keeps them in order.
            if (!manager.publish(next)) break
            pending.poll()
        }
    }

    companion object : SingletonFactory<EventUploader, Context>(::EventUploader) {
        private const val TAG = "EventUploader"
    }
}
