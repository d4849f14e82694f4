/*
 * Wraps a CardMessageQueue that is created in initCardManager2, and uses a one-shot latch to tell
 * waiting threads when it is ready. Almost every operation first calls checkInitialized, which
 * tests whether the lateinit field is set. If it is not set, the operation logs an error and
 * returns without doing anything; otherwise it forwards straight to the queue. The profileList
 * getter can block its thread for up to five seconds waiting for initialization. downloadProfiles
 * suspends the coroutine until the queue's listener reports success or failure.
 */
package com.torleren.agent

import android.os.Looper
import com.torleren.lpa.RTEuiccService
import com.torleren.lpa.cardmanager.model.AcInfoModel
import com.torleren.monitor.cardmanager.model.ProfileModel
import com.torleren.monitor.cardmanager.model.PushAcPayload
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CardManager {
    /**
     * Created with a count of one, so the single countDown in initCardManager2 releases every
     * waiter in awaitInitialized; any later countDown calls have no effect.
     */
    val initLatch = CountDownLatch(1)
    lateinit var cardInternalManager: CardMessageQueue

    /**
     * Assigns the field before counting down, so a thread woken by the latch already sees
     * isInitialized() as true. Calling this again replaces the queue but cannot re-arm the latch.
     */
    fun initCardManager2(context: RTEuiccService) {
        cardInternalManager = CardMessageQueue(context)
        initLatch.countDown()
    }

    fun openCFun() {
        if (!checkInitialized("cFunOpen")) {
            return
        }
        cardInternalManager.openBle()
    }

    fun closeCFun() {
        if (!checkInitialized("cFunClose")) {
            return
        }
        cardInternalManager.closeBle()
    }

    /**
     * Waits until CardManager is initialized or the timeout expires.
     *
     * @param timeoutMs maximum waiting time in milliseconds
     * @return true if initialized, false otherwise
     */
    fun awaitInitialized(timeoutMs: Long): Boolean {
        // Fast path that returns without touching the latch once the field is set.
        if (isInitialized()) return true
        // On the main thread it never blocks and just reports the current state, so a main-thread
        // caller gets false until initCardManager2 has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.w(TAG, "awaitInitialized skipped on main thread to avoid ANR")
            return isInitialized()
        }
        try {
            LogUtil.w(TAG, "CardManager not initialized yet, waiting up to ${timeoutMs}ms ...")
            // Returns false when the timeout elapses; the result is true only if the latch was
            // signaled and the field is also set.
            val success = initLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
            LogUtil.i(TAG, "awaitInitialized done: signaled=$success, isInitialized=${isInitialized()}")
            return success && isInitialized()
        } catch (e: InterruptedException) {
            LogUtil.e(TAG, "awaitInitialized interrupted: ${e.message}")
            // Restores the interrupt flag that await cleared, so code further up the stack can
            // still see the interrupt.
            Thread.currentThread().interrupt()
            return false
        }
    }

    /**
     * Returns the list of profiles.
     *
     * @return the list of profiles
     */
    val profileList: List<ProfileModel>
        get() {
            // Blocks up to 5000 ms (but never on the main thread); an empty result can therefore
            // mean either no profiles or an uninitialized manager.
            if (!isInitialized()) {
                awaitInitialized(5000)
            }
            if (isInitialized()) {
                return cardInternalManager.getProfileInfoList()
            } else {
                LogUtil.w(TAG, "Card Manager Initialization has not been complete！")
                return emptyList()
            }
        }


    @OpenForTesting
    fun getProfileInfoList() {
        if (!checkInitialized("getProfileInfoList")) {
            return
        }
        cardInternalManager.requestUpdateProfiles()
    }

    @OpenForTesting
    fun downloadProfile(acInfo: AcInfoModel) {
        if (!checkInitialized("downloadProfile")) {
            return
        }
        // Note: single profile
        cardInternalManager.requestAcDownload(acInfo)
    }

    /**
     * Returns an empty list when not initialized; otherwise it suspends until the listener fires.
     * onSuccess copies the pkgName of the payload at the same index onto each result, so for
     * inputs [a, b] models[1].packageName becomes b.pkgName. onFailed resumes the coroutine with a
     * RuntimeException that carries the code and message.
     */
    @OpenForTesting
    suspend fun downloadProfiles(vararg acInfo: PushAcPayload.AcInfoModel) =
        if (!checkInitialized("downloadProfile")) {
            emptyList()
        } else {
            acInfo.toList().run {
                // Note: multiple profiles
                suspendCancellableCoroutine { continuation ->
                    continuation.invokeOnCancellation {
                    }
                    cardInternalManager.requestAcDownloadWithCallback(object : AcDownloadListener {
                        // this@run is the vararg array copied into a list, so the queue reads the
                        // same order that onSuccess indexes by.
                        override fun getAcInfos() = this@run

                        override fun onSuccess(models: List<InstallResultModel>) {
                            models.forEachIndexed { index, model ->
                                model.packageName = this@run[index].pkgName
                            }
                            continuation.resume(models)
                        }

                        override fun onFailed(errorCode: String, message: String?) {
                            continuation.resumeWithException(RuntimeException("error code: $errorCode, message: $message"))
                        }
                    })
                }
            }
        }

    /** A download status other than 0 means the profile was not installed. */
    fun isDownloadFailed(status: Int): Boolean = status != 0

    @OpenForTesting
    fun enableProfile(iccid: String) {
        if (!checkInitialized("enableProfile")) {
            return
        }
        cardInternalManager.enableProfile(iccid)
    }

    /**
     * When the manager is not initialized, the callback is never invoked.
     */
    @OpenForTesting
    fun enableProfileWithCallback(iccid: String, callback: EnableProfileCallback) {
        if (!checkInitialized("enableProfile")) {
            return
        }
        cardInternalManager.enableProfileWithCallback(iccid, callback)
    }
    
    @OpenForTesting
    fun clearPendingTasks() {
        if (!checkInitialized("clearPendingTasks")) {
            return
        }
        cardInternalManager.clearPendingTasks()
    }

    @OpenForTesting
    fun removeProfile(iccid: String) {
        if (!checkInitialized("removeProfile")) {
            return
        }
        cardInternalManager.removeProfileAsync(iccid)
    }

    @OpenForTesting
    fun getEid() {
        if (!checkInitialized("getEid")) {
            return
        }
        cardInternalManager.requestEid()
    }

    @OpenForTesting
    fun onClose() {
        if (!checkInitialized("onClose")) {
            return
        }
        cardInternalManager.closeCardManager()
    }

    fun checkInitialized(callerProcedure: String): Boolean {
        if (!isInitialized()) {
            LogUtil.e(TAG, "$callerProcedure failed: CardManager has not been initialized! Please call initCardManager() first.")
            return false
        }
        return true
    }

    fun isInitialized(): Boolean {
        // True as soon as initCardManager2 has assigned the queue, whether or not anyone has
        // waited on the latch.
        return ::cardInternalManager.isInitialized
    }

    companion object {
        private const val TAG = "CardManager"

        /**
         * Static entry point for Java callers; it applies the same initialization check and passes
         * true as the queue's second argument.
         */
        @JvmStatic
        fun disableProfile(cm: CardManager, iccid: String) {
            if (!cm.checkInitialized("disableProfile")) {
                return
            }
            cm.cardInternalManager.disableProfile(iccid, true)
        }

        @JvmStatic
        fun isNonZero(value: Int): Boolean {
            return value != 0
        }
    }

}
