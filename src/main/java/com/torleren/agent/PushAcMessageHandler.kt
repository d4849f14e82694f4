/*
 * Downloads a batch of activation-code profiles, can then enable one of them, and reports the
 * outcome through download-state notifications, uploaded events and a task callback. handle() runs
 * in a fixed order: batch download on the IO dispatcher, selection of the profile to enable, an
 * optional enable that waits on a callback, the ON_PUSH_AC upload, an optional PULL_REQUEST
 * upload, then either the pull-task or the MQTT-task callback, and last a DOWNLOAD_COMPLETED
 * notification. Every outcome is written into Ref holders the caller passes in, so the caller can
 * read the results and the chosen ICCID after handle() returns.
 */
package com.torleren.agent

import android.os.Bundle
import com.torleren.lpa.open.DownloadState
import com.torleren.lpa.open.RTEUICCManager
import com.torleren.lpa.utils.toApnString
import com.torleren.monitor.cardmanager.model.OnPushAcPayload
import com.torleren.monitor.cardmanager.model.PushAcPayload
import com.torleren.monitor.http.service.model.RtResult
import com.torleren.monitor.util.LogUtil
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The Ref parameters are shared, mutable holders owned by the caller. handle() reads their
 * starting values and overwrites them, so firstPending should start true, or no profile is ever
 * chosen for enabling unless its priority beats bestPriority's starting value.
 */
class PushAcMessageHandler(private val downloadResults: Ref.ObjectRef<ArrayList<OnPushAcPayload.DownloadResult>>, private val toEnable: Boolean, private val enableIccid: Ref.ObjectRef<String>, private val resultStatus: Ref.IntRef, private val manager: PushAcManager, private val tranId: String, private val profileCount: Int, private val acInfoModels: List<PushAcPayload.AcInfoModel>, private val failedCount: Ref.IntRef, private val firstPending: Ref.BooleanRef, private val bestPriority: Ref.IntRef) {
    
    suspend fun handle() {
        withContext(Dispatchers.IO) {
            PushAcManager.prepareDownload()
            val results = manager.cardManager.downloadProfiles(*acInfoModels.toTypedArray())
            // Results keep download order, so element i pairs with acInfoModels[i] in the later
            // APN lookup, and index + 1 is the 1-based position reported against profileCount.
            downloadResults.element = results.mapIndexed { index, result ->
                LogUtil.i("MessageDispatcher", "downloadProfile result[${index}]: status=${result.status}, data=${result.data}")
                if (manager.cardManager.isDownloadFailed(result.status)) {
                    failedCount.element++
                    resultStatus.element = 1
                    RTEUICCManager.getInstance(manager.context).notifyDownloadState(
                        DownloadState.DOWNLOAD_FAILED,
                        index + 1,
                        profileCount,
                        null,
                        result.status,
                        "Profile download failed with status: ${result.status}"
                    )
                    // A failed entry carries only its status and no ICCID, which is how later
                    // steps tell failures from successes.
                    OnPushAcPayload.DownloadResult(result.status)
                } else {
                    // 选择优先级数值最小的卡作为待启用卡，数值相同时取后下载的
                    if (firstPending.element || acInfoModels.get(index).getPriority() <= bestPriority.element) {
                        bestPriority.element = acInfoModels.get(index).getPriority()
                        // A null result.data becomes "", which fails the isNotBlank check below,
                        // so no profile is enabled.
                        enableIccid.element = result.data ?: ""
                    }
                    if (firstPending.element) {
                        firstPending.element = false
                    }
                    RTEUICCManager.getInstance(manager.context).notifyDownloadState(
                        DownloadState.INSTALL_SUCCESS,
                        index + 1,
                        profileCount,
                        result.data,
                        0,
                        null
                    )
                    OnPushAcPayload.DownloadResult(result.status, result.data)
                }
            } as ArrayList<OnPushAcPayload.DownloadResult>
            // If every profile fails, for example 3 of 3, the status is raised to RT_ERROR. An
            // empty batch with failedCount starting at 0 also matches, because 0 == 0.
            if (failedCount.element == acInfoModels.size) {
                resultStatus.element = RtResult.RT_ERROR.status
            }
        }
        LogUtil.i("MessageDispatcher", "handlePushAcMessage downloadResultList size: ${downloadResults.element.size}")
        
        // 如果需要启用，启用已选出的ICCID对应的卡
        LogUtil.i("MessageDispatcher", "toEnable: $toEnable, toEnableIccid: ${enableIccid.element}, status:${resultStatus.element}")
        // An enable is attempted only when one was requested and a successful download supplied a
        // non-blank ICCID.
        if (toEnable && enableIccid.element.isNotBlank()) {
            RTEUICCManager.getInstance(manager.context).notifyDownloadState(
                DownloadState.ENABLING,
                0,
                0,
                enableIccid.element,
                0,
                null
            )
            // The callback-based enable is turned into a suspension, and handle() waits here until
            // onEnableResult fires or the coroutine is cancelled.
            val enableResult = suspendCancellableCoroutine<Int> { continuation ->
                manager.cardManager.enableProfileWithCallback(
                    enableIccid.element,
                    object : IccidHandleCallback(0) {
                        override fun onEnableResult(mode: Int, result: Int) {
                            LogUtil.i("MessageDispatcher", "enableProfile callback: iccid=${enableIccid.element}, state=$mode, result=$result")
                            // The isActive check stops a repeated callback from resuming the
                            // continuation a second time, which would throw.
                            if (continuation.isActive) {
                                continuation.resume(result)
                            }
                        }
                    }
                )
            }
            if (enableResult == RtResult.RT_SUCCESS.status) {
                RTEUICCManager.getInstance(manager.context).notifyDownloadState(
                    DownloadState.ENABLE_SUCCESS,
                    0,
                    0,
                    enableIccid.element,
                    0,
                    null
                )
            } else {
                // A failed enable is reported with the DOWNLOAD_FAILED state and the enable result
                // code. resultStatus is left unchanged, so the uploaded status reflects only the
                // downloads.
                RTEUICCManager.getInstance(manager.context).notifyDownloadState(
                    DownloadState.DOWNLOAD_FAILED,
                    0,
                    0,
                    enableIccid.element,
                    enableResult,
                    "Profile enable failed with result: $enableResult"
                )
            }
        }

        // 上传安装结果
        val dataMap = Bundle().apply {
            // putParcelableArrayList requires DownloadResult to be Parcelable; the list is sent in
            // download order.
            putParcelableArrayList("install_result", downloadResults.element)
        }
        LogUtil.i("MessageDispatcher", "Uploading ON_PUSH_AC event, tranId: $tranId, status: ${resultStatus.element}")
        // ON_PUSH_AC is uploaded after the enable attempt, whether or not that attempt succeeded.
        EventUploader.getInstance(manager.context)
            .upload(EventType.ON_PUSH_AC, tranId, resultStatus.element, dataMap)
        if (!toEnable || enableIccid.element.isBlank()) {
            // PULL_REQUEST is sent only when no enable happened, the status still equals
            // RT_SUCCESS's status after the download loop, and pull mode is on.
            if (resultStatus.element == RtResult.RT_SUCCESS.status) {
                // 全部下载成功，且没有要启用的ICCID，上传PULL_REQUEST事件申请
                if (AgentConfig.isPullRequestMode()) {
                    LogUtil.i("MessageDispatcher", "Uploading PULL_REQUEST event")
                    EventUploader.getInstance(manager.context)
                        .upload(EventType.PULL_REQUEST, null, RtResult.RT_SUCCESS.status, null)
                }
            }
        }
        
        if (AgentConfig.isPullRequestMode()) {
            // isPullRequestMode: true 视为主动拉取任务，使用pullTaskCallback
            // 调用pullTaskCallback，传递下载结果中的iccid列表
            val iccidList = downloadResults.element.mapNotNull { it.iccid }
            LogUtil.i("MessageDispatcher", "downloadResult (successful iccids): $iccidList")
            if (iccidList.isNotEmpty()) {
                val pullTaskCallback = RTEUICCManager.getInstance(manager.context).pullTaskCallback
                LogUtil.i("MessageDispatcher", "getPullTaskCallback: ${if (pullTaskCallback != null) "exists" else "null"}")
                
                // With no registered pull callback, the results are only logged and not delivered.
                pullTaskCallback?.let { callback ->
                    val iccidListWithPrefix = iccidList.map { StringTable.get(8) + it }
                    LogUtil.i("MessageDispatcher", "Calling pullTaskCallback with resultList: $iccidListWithPrefix")
                    callback.onResultCallback(
                        resultStatus.element,
                        iccidListWithPrefix,
                        "Download operation completed"
                    )
                }
            } else {
                LogUtil.w("MessageDispatcher", "downloadResult is empty, not calling pullTaskCallback")
            }
        } else {
            // isPullRequestMode: false 视为MQTT下发任务，使用mqttTaskCallback
            // 调用mqttTaskCallback，传递下载成功后查询到的APN信息列表
            val apnInfoList = mutableListOf<String>()
            val hasSuccessfulDownload = downloadResults.element.any { !it.iccid.isNullOrBlank() }
            LogUtil.i("MessageDispatcher", "hasSuccessfulDownload: $hasSuccessfulDownload")
            
            if (hasSuccessfulDownload) {
                // 遍历downloadResults和acInfoModels，找到成功下载对应的APN信息
                downloadResults.element.forEachIndexed { index, downloadResult ->
                    LogUtil.i("MessageDispatcher", "Processing downloadResult[$index]: iccid=${downloadResult.iccid}")
                    // The bounds check skips any result that has no matching acInfoModels entry.
                    if (!downloadResult.iccid.isNullOrBlank() && index < acInfoModels.size) {
                        val acInfoModel = acInfoModels[index]
                        LogUtil.i("MessageDispatcher", "acInfo[$index] apnInfos: ${acInfoModel.getApnInfos()?.size ?: 0}")
                        // APN entries whose toApnString() returns null are skipped, and models
                        // without APN info add nothing.
                        acInfoModel.getApnInfos()?.forEach { apnMccmnc ->
                            apnMccmnc.toApnString()?.let { apnInfo ->
                                apnInfoList.add(apnInfo)
                            }
                        }
                    }
                }
            }
            
            val mqttTaskCallback = RTEUICCManager.getInstance(manager.context).mqttTaskCallback
            LogUtil.i("MessageDispatcher", "getMqttTaskCallback: ${if (mqttTaskCallback != null) "exists" else "null"}, apnInfoList size: ${apnInfoList.size}, hasSuccessfulDownload: $hasSuccessfulDownload")
            
            // 设置全局标记，表示MQTT回调已完成，拦截后续PUSH_AC/DELETE/ENABLE消息
            mqttTaskCallback?.let { callback ->
                // 在调用回调之前设置全局标记
                RTEUICCManager.setMqttCallbackCompletedGlobal()
                LogUtil.i("MessageDispatcher", "mqttCallbackCompletedGlobal set to true, subsequent PUSH_AC/DELETE/ENABLE messages will be intercepted")
                
                // Three outcomes are possible: successes that produced APNs, which are returned;
                // successes without APNs, which return an empty list with the current status; or
                // no successes at all.
                if (hasSuccessfulDownload && apnInfoList.isNotEmpty()) {
                    LogUtil.i("MessageDispatcher", "Returning APN info to mqttTaskCallback: ${apnInfoList.size} APN(s)")
                    callback.onResultCallback(
                        resultStatus.element,
                        apnInfoList,
                        "APN information retrieved from downloaded profiles"
                    )
                } else if (hasSuccessfulDownload) {
                    LogUtil.i("MessageDispatcher", "Download successful but no APN info found")
                    callback.onResultCallback(
                        resultStatus.element,
                        emptyList(),
                        "Profile download completed (no APN info)"
                    )
                } else {
                    LogUtil.w("MessageDispatcher", "All downloads failed, returning empty APN list with error status")
                    // With no successful download, RT_ERROR is reported here regardless of
                    // resultStatus.
                    callback.onResultCallback(
                        RtResult.RT_ERROR.status,
                        emptyList(),
                        "Profile download failed (no successful downloads)"
                    )
                }
            }
        }
        
        // This notification is always sent last, with profileCount as both position and total,
        // even when no task callback was called.
        RTEUICCManager.getInstance(manager.context).notifyDownloadState(
            DownloadState.DOWNLOAD_COMPLETED,
            profileCount,
            profileCount,
            null,
            resultStatus.element,
            null
        )
    }
}
