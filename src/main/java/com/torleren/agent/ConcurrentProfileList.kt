package com.torleren.agent

import com.torleren.monitor.cardmanager.model.ProfileModel
import com.torleren.monitor.util.LogUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * ConcurrentProfileList provides:
 * - beginWrite()/endWrite() write fences
 * - list-style write operations (add/remove/clear)
 *
 * It ensures:
 * - size and isEmpty wait for the current write fence before reading
 * - Writes are performed atomically on a safe copied list
 */
class ConcurrentProfileList : CopyOnWriteArrayList<ProfileModel>() {

    /**
     * Null until the first beginWrite; a fresh latch replaces it on each write.
     */
    @Volatile
    private var latch: CountDownLatch? = null

    @Volatile
    private var ownerThreadId: Long? = null

    /** return true if caller thread holds the latch */
    private fun isOwnerThread(): Boolean =
        ownerThreadId == Thread.currentThread().id
    /**
     * Waits until the current write fence is released,
     * at most 3 seconds when useTimer is true.
     */
    fun awaitReadable(useTimer: Boolean = true) {
        // With no write ever begun, reads proceed immediately.
        latch?.run {
            try {
                when {
                    // The writing thread reads without waiting; waiting on its own latch would
                    // block it forever.
                    isOwnerThread() -> {
                        // Same thread re-entrant access → skip waiting
                    }
                    // After 3 s the read proceeds anyway, possibly seeing a partly written list.
                    useTimer -> await(3000, TimeUnit.MILLISECONDS)
                    else -> await()
                }
            } catch (e: Exception) {
                // An interrupt is caught and logged, and the read then proceeds unfenced.
                LogUtil.e("ConcurrentProfileList", "waitForRead failed: ", e)
            }
        }
    }
    /**
     * Begin a new write fence.
     * New readers appearing afterwards will wait until this write is finished.
     */
    fun beginWrite() {
        ownerThreadId = Thread.currentThread().id
        latch = CountDownLatch(1)
    }

    /**
     * End the current write fence.
     * Blocked readers can now proceed.
     */
    fun endWrite() {
        ownerThreadId = null
        // The counted-down latch stays in place, so later reads pass at once until the next
        // beginWrite.
        latch?.countDown()
    }

    // Overridden read operations
    override fun contains(element: ProfileModel) = super.contains(element)
    /**
     * Only size and isEmpty wait for the fence; contains, indexOf and iteration read without
     * waiting.
     */
    override val size: Int
        get() {
            awaitReadable()
            return super.size
        }
    override fun indexOf(element: ProfileModel) = super.indexOf(element)
    override fun lastIndexOf(element: ProfileModel) = super.lastIndexOf(element)
    override fun isEmpty(): Boolean {
        awaitReadable()
        return super.isEmpty()
    }

    // Overridden write operations
    override fun remove(element: ProfileModel) = super.remove(element)

    companion object
}
