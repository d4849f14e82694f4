/*
 * Serializes eUICC card work (profile enable, disable and delete, profile list refresh, EID read
 * and activation-code downloads) onto one Handler thread, so CardManager2 calls run one at a time
 * in the order they were sent. The public request methods only build a Message with a what code,
 * an object (an ICCID, an AcInfoModel or a callback) and sometimes a Bundle flag, then post it.
 * handleMessage does the card work and reports results through LegacyStateEventManager or the
 * caller's callback. The profiles list is shared with callers: the refresh branch wraps its work
 * in beginWrite and endWrite, while getProfileInfoList and notifyProfileListChanged read from it.
 */
package com.torleren.agent

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.torleren.lpa.RTEuiccService
import com.torleren.lpa.ble.BleManager
import com.torleren.lpa.cardmanager.model.AcInfoModel
import com.torleren.lpa.cardmanager.model.ProfileInfo
import com.torleren.lpa.model.RTResultCode
import com.torleren.lpa.state.LegacyStateEventManager
import com.torleren.monitor.cardmanager.model.ProfileModel
import com.torleren.monitor.http.service.model.RtResult
import com.torleren.monitor.util.LogUtil
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent

/**
 * Bound to the looper that HandlerThreadFactory gives for the thread named
 * LPA_Card_MessageQueue_Thread; a Looper delivers messages one at a time, so no two card
 * operations started here overlap.
 */
class CardMessageQueue(context: RTEuiccService) :
    Handler(HandlerThreadFactory("LPA_Card_MessageQueue_Thread").looper()) {

    internal var context: Context = context
    /**
     * Shared across threads; the MSG_UPDATE_PROFILES branch opens a write section on it around
     * CardManager2.getProfileList, whose ProfileListCallback receives this queue.
     */
    internal val profiles: ConcurrentProfileList = ConcurrentProfileList()
    /**
     * Resolved from Koin when the queue is built; the ?. calls in openBle and closeBle do nothing
     * when it is null.
     */
    private var bleManager: BleManager? = KoinJavaComponent.get(BleManager::class.java)

    companion object {
        private const val TAG = "CardMessageQueue"
        private const val KEY_UPDATE_LIST = "key_update_list"
        private const val KEY_RETRY_TIMES = "retry_times"

        // What codes for handleMessage; a code with no matching branch falls to the else branch
        // and is only logged.
        private const val MESSAGE_CODE_ENABLE_PROFILE = 1
        private const val MESSAGE_CODE_DISABLE_PROFILE = 2
        private const val MESSAGE_CODE_REMOVE_PROFILE = 3
        private const val MESSAGE_CODE_ACTIVE_DOWNLOAD_PROFILE = 4
        private const val MSG_UPDATE_PROFILES = 5
        private const val MESSAGE_CODE_GET_EID = 6
        private const val MESSAGE_CODE_ACTIVE_DOWNLOAD_PROFILE2 = 7
        private const val MESSAGE_CODE_ENABLE_PROFILE2 = 8
        private const val MESSAGE_CODE_REMOVE_PROFILE2 = 9
    }

    fun closeBle() {
        bleManager?.cFunClose()
    }

    fun closeCardManager() {
        LogUtil.i(TAG, "close cardManager")
        // Counting down first releases any thread waiting on the current latch; later waiters then
        // block on the fresh count-of-one latch until something counts it down again.
        CardManager2.readyLatch.countDown()
        CardManager2.readyLatch = CountDownLatch(1)
        // Passing null drops every pending message and callback, so card operations queued before
        // the close never run.
        this.removeCallbacksAndMessages(null)
    }

    fun openBle() {
        bleManager?.cFunOpen()
    }

    /**
     * 主动断开CardMessageQueue的过程
     */
    fun clearPendingTasks(){
        LogUtil.i(TAG, "Clearing all pending tasks in message queue")
        // 清除队列中待处理的任务
        this.removeCallbacksAndMessages(null)
        LogUtil.i(TAG, "Message queue cleared")
    }

    /**
     * Runs inside the refresh write section, after getProfileList returns, and broadcasts ICCID,
     * type and state of each entry with the refresh result code; when neither a network nor Wi-Fi
     * is reported, it first calls awaitReadable(false) on the list.
     */
    private fun notifyProfileListChanged(code: Int) {
        if (!NetworkUtil2.isNetworkAvailable(context) && !NetworkUtil2.isWifiConnected()) {
            profiles.awaitReadable(false)
        }
        val infoList = ArrayList<ProfileInfo>()
        for(profile in profiles){
            infoList.add(ProfileInfo(profile.iccid, profile.type, profile.state))
        }
        LegacyStateEventManager.notifyProfileChange(code, context, infoList)
    }

    fun requestAcDownloadWithCallback(callback: AcDownloadListener) {
        val msg = Message.obtain(this, MESSAGE_CODE_ACTIVE_DOWNLOAD_PROFILE2)
        msg.obj = callback
        sendMessage(msg)
    }

    fun requestAcDownload(item: AcInfoModel) {
        val msg = Message.obtain(this, MESSAGE_CODE_ACTIVE_DOWNLOAD_PROFILE)
        msg.obj = item
        sendMessage(msg)
    }

    fun requestEid() {
        LogUtil.i(TAG, "getEid:${Thread.currentThread().name}")
        val msg = Message.obtain(this, MESSAGE_CODE_GET_EID)
        sendMessage(msg)
    }

    /**
     * Always stores a retry count of 1; the handler reads it back with 1 as its default.
     */
    fun requestUpdateProfiles() {
        val msg = obtainMessage(MSG_UPDATE_PROFILES)
        val bundle = Bundle()
        bundle.putInt(KEY_RETRY_TIMES, 1)
        msg.data = bundle
        sendMessage(msg)
    }

    fun enableProfile(iccid: String) {
        LogUtil.i(TAG, "enableProfile[$iccid]")

        val msg = Message.obtain(this, MESSAGE_CODE_ENABLE_PROFILE, iccid)
        val bundle = Bundle()
        bundle.putBoolean(KEY_UPDATE_LIST, true)
        msg.data = bundle
        sendMessage(msg)
    }

    /**
     * onEnableStart fires on the caller's thread before the message is queued, so it is reported
     * even if the queue is cleared before the enable runs.
     */
    fun enableProfileWithCallback(iccid: String, callback: EnableProfileCallback) {
        LogUtil.d(TAG, "enableProfile[$iccid]")
        callback.onEnableStart(iccid)
        val msg = Message.obtain(this, MESSAGE_CODE_ENABLE_PROFILE2, callback)
        val bundle = Bundle()
        bundle.putBoolean(KEY_UPDATE_LIST, true)
        msg.data = bundle
        sendMessage(msg)
    }

    /**
     * notifyUpdate is stored under KEY_UPDATE_LIST, where enableProfile always stores true.
     */
    fun disableProfile(iccid: String?, notifyUpdate: Boolean) {
        val msg =
            Message.obtain(this, MESSAGE_CODE_DISABLE_PROFILE, iccid)
        val bundle = Bundle()
        bundle.putBoolean(KEY_UPDATE_LIST, notifyUpdate)
        msg.data = bundle
        sendMessage(msg)
    }

    fun removeProfileAsync(iccid: String) {
        val msg = Message.obtain(this, MESSAGE_CODE_REMOVE_PROFILE, iccid)
        sendMessage(msg)
    }

    /**
     * Runs on the queue thread. The deleteProfile code is both sent through
     * notifyProfileRemoveResult and returned, so the REMOVE_PROFILE2 branch passes the same code
     * to its callback; APDU send or store failures only add a warning to the log.
     */
    private fun removeProfile(iccid: String): Int {
        LogUtil.i(TAG, "remove iccid: $iccid")
        var ret = RTResultCode.RT_ERROR.code
        ret = CardManager2.deleteProfile(iccid).code
        LogUtil.i(TAG, "remove profile result = $ret")
        if (ret == RTResultCode.RT_ERR_APDU_SEND_FAIL.code || ret == RTResultCode.RT_ERR_APDU_STORE_DATA_FAIL.code) {
            LogUtil.w(TAG, "delete profile with unknown result, delete again...")
        }
        LegacyStateEventManager.notifyProfileRemoveResult(context, iccid, ret)
        return ret
    }

    /**
     * Returns a new ArrayList, so callers can change it without touching the shared list; the
     * entries are the same ProfileModel objects. When offline it first calls awaitReadable(false).
     */
    fun getProfileInfoList(): ArrayList<ProfileModel> {
        if (!NetworkUtil2.isNetworkAvailable(context) && !NetworkUtil2.isWifiConnected()) {
            profiles.awaitReadable(false)
        }
        val nativeProfileList = ArrayList<ProfileModel>()
        nativeProfileList.addAll(profiles)
        LogUtil.i(TAG, "getProfileInfoList copyList: $nativeProfileList")

        return nativeProfileList
    }

    /**
     * Runs on the queue thread; super.handleMessage is Handler's empty default, and the work is
     * chosen by msg.what.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        LogUtil.i(TAG, "${Thread.currentThread().name}:handleMassage:${msg.what}")
        SdkConfig.setDebugMode(true)
        when (msg.what) {
            MSG_UPDATE_PROFILES -> {
                val retry = msg.data.getInt(KEY_RETRY_TIMES, 1)
                try {
                    // endWrite sits in finally so the write section closes even when
                    // getProfileList or the notification throws.
                    profiles.beginWrite()

                    // The Ref holders let ProfileListCallback set the result code and an updated
                    // flag; ret starts at RT_ERROR, so listeners get RT_ERROR if the callback
                    // leaves it unchanged.
                    val updatedProfiles = Ref.BooleanRef()
                    val ret = Ref.IntRef()
                    ret.element = RTResultCode.RT_ERROR.code

                    LogUtil.i(TAG, "getProfileInfoList result: ${CardManager2.getProfileList(ProfileListCallback(ret, this, updatedProfiles))} nativeProfileList.size: ${profiles.size}")
                    notifyProfileListChanged(ret.element)
                } finally {
                    profiles.endWrite()
                }


            }
            MESSAGE_CODE_ENABLE_PROFILE -> {
                val needCheckDup = msg.data.getBoolean(KEY_UPDATE_LIST, true)
                val iccid = msg.obj as String
                LogUtil.i(TAG, "enable iccid: $iccid")
                var ret = RTResultCode.RT_ERROR.code
                // The lambda forwards only codes 0 and 2 as success; any other returned code, say
                // 5, is sent by the check below instead.
                val result = CardManager2.enableProfile(iccid) { resultCode ->
                    if (resultCode == 0 || resultCode == 2) {
                        LogUtil.i(TAG, "enable succeed iccid[$iccid] ret[$resultCode]")
                        LegacyStateEventManager.notifyProfileStatusResult(
                           context,
                            iccid,
                            resultCode
                        )
                    }
                }
                ret = result.code
                LogUtil.i(TAG, "enable profile result = $ret")
                // notify profile status; result codes 0 and 2 count as enabled
                if (ret != 0 && ret != 2) {
                    LogUtil.i(TAG, "enable iccid[$iccid] fail ret[$ret]")
                    LegacyStateEventManager.notifyProfileStatusResult(context, iccid, ret)
                }

            }
            MESSAGE_CODE_DISABLE_PROFILE -> {
                val needCheckDup = msg.data.getBoolean(KEY_UPDATE_LIST, true)
                val iccid = msg.obj as String
                LogUtil.i(TAG, "disable iccid: $iccid")

                var ret = RTResultCode.RT_ERROR.code
                // Unlike enable, the status notification goes out for every code, success or not,
                // and only the log differs; for example, ret 3 is notified as 3 and then logged as
                // a failure.
                val result = CardManager2.disableProfile(iccid, DisableResultListener)
                ret = result.code
                LogUtil.i(TAG, "disable profile result = $ret")
                // result codes 0, 1 and 2 count as disabled
                val isDisabled = ret == 0
                        || ret == 1
                        || ret == 2
                // notify profile status
                LegacyStateEventManager.notifyProfileIccidResult(context, iccid, ret)
                if (!isDisabled) {
                    LogUtil.i(TAG, "disable profile fail result = $ret")
                }
            }
            MESSAGE_CODE_ENABLE_PROFILE2 -> { // 带回调的启用
                val callback = msg.obj as IccidHandleCallback
                val needCheckDup = msg.data.getBoolean(KEY_UPDATE_LIST, true)
                var ret = RtResult.RT_ERROR.status
                var i = 0
                // With a bound of 1 the loop calls enableProfile once; i stays 0 only when that
                // call returns 0 or 2 and breaks out.
                while (i < 1) {
                    ret = CardManager2.enableProfile(callback.iccid) { resultCode ->
                        if (resultCode == 0 || resultCode == 2) {
                            LogUtil.d(TAG, "onIccidHandleResult1 iccid[${callback.iccid}] ret[$resultCode]")
                            callback.onResult(ProfileState2.ENABLING.value(), resultCode)
                        }
                    }.code
                    LogUtil.d(TAG, "enable profile result = $ret")
                    if (ret == 0 || ret == 2) {
                        break
                    }
                    i++
                }

                // i equals 1 only when the call did not break out, so a failure such as ret 7
                // gives one onResult(ENABLING, 7); success codes reach the callback only through
                // the lambda above.
                if (i >= 1 && (ret != 0 && ret != 2)) {
                    LogUtil.d(TAG, "onIccidHandleResult2 iccid[${callback.iccid}] ret[$ret]")
                    callback.onResult(ProfileState2.ENABLING.value(), ret)
                }
            }
            MESSAGE_CODE_REMOVE_PROFILE2 -> { // 删除一个profile
                val callback = msg.obj as IccidHandleCallback
                // The callback gets the code that removeProfile already sent through
                // notifyProfileRemoveResult, paired with the REMOVED state value.
                val ret = removeProfile(callback.currentIccid())
                callback.onResult(ProfileState2.REMOVED.value(), ret)
            }
            MESSAGE_CODE_REMOVE_PROFILE -> {
                val iccid = msg.obj as String
                removeProfile(iccid)
            }
            MESSAGE_CODE_GET_EID -> {
                LogUtil.i(TAG, "getEidInternal")
                // A success code with a non-null EID stores it in DeviceInfo2, notifies it and
                // returns early. A success code with null data waits one second and falls through,
                // and any other code falls through at once. Falling through notifies an empty EID
                // with the result code, which in the null-data case is the success code.
                val getEidResult = CardManager2.getEid()
                if (getEidResult.code == RTResultCode.RT_SUCCESS.code) {
                    val eid = getEidResult.data
                    if (eid != null) {
                        DeviceInfo2.setEid(eid)
                        LegacyStateEventManager.notifyEidChange(context, eid, RTResultCode.RT_SUCCESS.code)
                        return
                    } else {
                        try {
                            Thread.sleep(1000)
                        } catch (e: InterruptedException) {
                            LogUtil.e("RTEuiccService", "sleep error: ", e)
                        }
                    }
                }
                LegacyStateEventManager.notifyEidChange(context, "", getEidResult.code)
                LogUtil.w(TAG, "get eid fail, ret = ${getEidResult.code}")
            }

            MESSAGE_CODE_ACTIVE_DOWNLOAD_PROFILE -> {
                val item = msg.obj as AcInfoModel
                val iccids = ArrayList<String>()
                // A null ac or cc becomes an empty string; the log shows only *** for non-empty
                // values, so the codes themselves are not written out.
                val ac = item.ac ?: ""
                val cc = item.cc.orEmpty()

                LogUtil.i(TAG, "AC: ${if (ac.isEmpty()) "" else "***"}, CC: ${if (cc.isEmpty()) "" else "***"}")
                val downRet = CardManager2.downloadProfile(ac, cc, "profile-proxy.example")
                val downloadState = downRet.code
                LogUtil.i(TAG, "download state:$downloadState")

                // The ICCID is kept only for download state 0, and any other state gives an empty
                // string, so iccids always holds exactly one entry; state 3, for example, sends
                // [""] with code 3.
                val iccidStr = if (downloadState == 0) downRet.data ?: "" else ""
                val downloadResult = ApiResult(downloadState, iccidStr)
                LogUtil.i(TAG, "download result: $downloadResult")

                iccids.add(downloadResult.data.toString())

                LegacyStateEventManager.notifyDownloadIccids(downloadState, context, iccids)
            }
            MESSAGE_CODE_ACTIVE_DOWNLOAD_PROFILE2 -> { // 下载profile
                // Items download one after another on this thread in the order getAcInfos returns
                // them. Each ApiResult lands in licenses at the same position, and
                // onDownloadComplete is called once after the last item, with an empty list when
                // there are no items.
                val callback = msg.obj as OnAcDownloadCallback
                val items = callback.getAcInfos()
                val licenses = mutableListOf<ApiResult<String>>()
                val iccids = mutableListOf<String>()
                val codelist = mutableListOf<Int>()
                for (item in items) {
                    val ac = item.ac
                    val cc = item.ccOrEmpty()
                    val code = item.priority
                    LogUtil.d(TAG, "AC: ${if (ac.isEmpty()) "" else "***"}, CC: ${if (cc.isEmpty()) "" else "***"}, priority: $code")

                    val downRet = CardManager2.downloadProfile(ac, cc, "profile-proxy.example")
                    val downloadState = downRet.code

                    val iccidStr = if (downloadState == 0) downRet.data ?: "" else ""
                    val downloadResult = ApiResult(downloadState, iccidStr)
                    LogUtil.d(TAG, "download result: $downloadResult")

                    iccids.add(downloadResult.data.toString())
                    codelist.add(downloadState)
                    licenses.add(downloadResult)
                }
                callback.onDownloadComplete(licenses)

            }
            else -> {
                LogUtil.w(TAG, "nothing")
            }
        }
    }

}
