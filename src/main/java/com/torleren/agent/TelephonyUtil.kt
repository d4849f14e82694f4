/*
 * Opens, uses and closes logical channels to a SIM card, and reads the phone count, by calling
 * TelephonyManager methods looked up by name through reflection. Each channel method chooses by
 * platform level: up to Android P it turns the slot into a subscription id with getSubId and calls
 * the subscription-based method, and later levels use the slot-based variant. Callers open a
 * channel, transmit on the returned channel id, then close it. Exceptions never escape; each
 * method logs them and returns null, false or -1.
 */
package com.torleren.agent

import android.content.Context
import android.os.Binder
import android.os.Build
import android.telephony.IccOpenLogicalChannelResponse
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.torleren.monitor.util.LogUtil

class TelephonyUtil private constructor(context: Context) {
    /**
     * Taken from the application context, so the reference kept here belongs to the application
     * rather than to the context the caller passed.
     */
    private val telephonyManager: TelephonyManager =
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Returns -1 on any failure, so callers can tell an error from a real count.
     */
    fun getPhoneCount(): Int {
        return try {
            val method = TelephonyManager::class.java.getDeclaredMethod("getPhoneCount")
            method.invoke(telephonyManager) as Int
        } catch (e: Exception) {
            LogUtil.e(TAG, "getPhoneCount failed: ", e)
            -1
        }
    }

    /**
     * Returns null for a negative slot, on any exception, or when the platform returns null; the
     * channel id in the response is what the transmit and close methods take.
     */
    fun iccOpenLogicalChannel2(slot: Int, aid: String): IccOpenLogicalChannelResponse? {
        var response: IccOpenLogicalChannelResponse? = null
        // Passed unchanged as the third integer argument to both open calls.
        val channelId = -1
        LogUtil.d(TAG, "iccOpenLogicalChannel(slot: $slot, aid: $aid)")
        if (slot < 0) {
            return null
        }
        try {
            // Example: slot 1 on API 28 goes through getSubId(1) to the subscription-based method,
            // while on API 29 and above the 1 is passed straight to iccOpenLogicalChannelBySlot.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // A -1 from getSubId is not checked and is passed on as is.
                val subId = getSubId(slot)
                val method = TelephonyManager::class.java.getDeclaredMethod(
                    "iccOpenLogicalChannel",
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType
                )
                response = method.invoke(telephonyManager, subId, aid, channelId) as IccOpenLogicalChannelResponse?
            } else {
                val method = TelephonyManager::class.java.getDeclaredMethod(
                    "iccOpenLogicalChannelBySlot",
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType
                )
                response = method.invoke(telephonyManager, slot, aid, channelId) as IccOpenLogicalChannelResponse?
            }
        } catch (e: Exception) {
            // Missing methods and exceptions thrown by the target both land here and leave
            // response null.
            LogUtil.e(TAG, "iccOpenLogicalChannel fail: ", e)
        }
        LogUtil.d(TAG, "iccOpenLogicalChannel result: $response")
        return response
    }

    /**
     * Sends one APDU on an open channel of slot 0 only, passing cla, ins, p1, p2, p3 and data
     * unchanged, and returns the reply string or null.
     */
    fun iccTransmitApduLogicalChannel2(
        channelId: Int,
        cla: Int,
        ins: Int,
        p1: Int,
        p2: Int,
        p3: Int,
        data: String
    ): String? {
        LogUtil.d(
            TAG,
            "iccTransmitApduLogicalChannel(slot: 0, channelId:$channelId, cla:$cla, ins:$ins, p1:$p1, p2:$p2, p3:$p3, data:$data)"
        )
        // The non-null casts throw when the platform returns null; the catch below turns that into
        // a null result.
        val result: String? = try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                val subId = getSubId(0)
                TelephonyManager::class.java.getDeclaredMethod(
                    "iccTransmitApduLogicalChannel",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                ).invoke(telephonyManager, subId, channelId, cla, ins, p1, p2, p3, data) as String
            } else {
                // On later levels the literal 0 is the slot argument.
                TelephonyManager::class.java.getDeclaredMethod(
                    "iccTransmitApduLogicalChannelBySlot",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                ).invoke(telephonyManager, 0, channelId, cla, ins, p1, p2, p3, data) as String
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "iccTransmitApduLogicalChannel fail: ", e)
            null
        }
        LogUtil.d(TAG, "iccTransmitApduLogicalChannel result: $result")
        return result
    }

    /**
     * Returns true only when the platform reports success; a negative slot or any exception gives
     * false.
     */
    fun iccCloseLogicalChannel2(slot: Int, channelId: Int): Boolean {
        LogUtil.d(TAG, "iccCloseLogicalChannel(slot: $slot, channelId: $channelId)")
        var result = false
        if (slot < 0) {
            return false
        }
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                val subId = getSubId(slot)
                val method = TelephonyManager::class.java.getDeclaredMethod(
                    "iccCloseLogicalChannel",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                // Casting a null return to Boolean throws, which the catch below turns into false.
                result = method.invoke(telephonyManager, subId, channelId) as Boolean
            } else {
                val method = TelephonyManager::class.java.getDeclaredMethod(
                    "iccCloseLogicalChannelBySlot",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                result = method.invoke(telephonyManager, slot, channelId) as Boolean
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "iccCloseLogicalChannel fail: ", e)
        }
        LogUtil.d(TAG, "iccCloseLogicalChannel result = $result")
        return result
    }

    companion object {
        private const val TAG = "TelephonyUtil"

        /**
         * The only route to instances, because the constructor is private.
         */
        val holder = InstanceHolder()

        /**
         * Returns the first subscription id for the slot, or -1 when the slot is negative, the
         * lookup fails or no id exists.
         */
        private fun getSubId(slot: Int): Int {
            if (slot < 0) {
                return -1
            }
            // Runs the lookup under this process's own Binder identity; the finally block restores
            // the caller's identity on every exit, including the early return below.
            val identity = Binder.clearCallingIdentity()
            return try {
                val method = SubscriptionManager::class.java.getDeclaredMethod(
                    "getSubId",
                    Int::class.javaPrimitiveType
                )
                // The static method is invoked with a null receiver; a result that is not an
                // IntArray returns -1.
                val ids = method.invoke(null, slot) as? IntArray ?: return -1
                // Example: a result of [3] gives 3, and an empty array gives -1.
                if (ids.isNotEmpty()) ids[0] else -1
            } catch (e: Exception) {
                LogUtil.e(TAG, "getSubId:", e)
                -1
            } finally {
                LogUtil.d(TAG, "getSubId restoreCallingIdentity(identity: $identity)")
                Binder.restoreCallingIdentity(identity)
            }
        }
    }

    /**
     * Supplies the private constructor to ServiceLocator as the factory, with a Context as its
     * argument.
     */
    class InstanceHolder :
        ServiceLocator<TelephonyUtil, Context>({ TelephonyUtil(it) })
}
