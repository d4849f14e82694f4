/*
 * Receives MQTT messages as an IMessageDispatcher. It reads only the type field first, then for a
 * PUSH_AC parses the full payload and hands its activation codes to a PushAcMessageHandler run on
 * a coroutine. The handler gets mutable Ref holders for its results, status and counters, and this
 * manager as its owner. Messages of any other type, and pushes with no codes, are logged and
 * dropped.
 */
package com.torleren.agent

import android.content.Context
import com.torleren.lpa.open.RTEUICCManager
import com.torleren.lpa.utils.parseJson
import com.torleren.lpa.utils.scope
import com.torleren.monitor.cardmanager.model.OnPushAcPayload
import com.torleren.monitor.cardmanager.model.PayloadModel
import com.torleren.monitor.cardmanager.model.PushAcPayload
import com.torleren.monitor.http.service.model.RtResult
import com.torleren.monitor.mqtt.IMessageDispatcher
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import kotlin.jvm.internal.Ref

/**
 * Takes the server's commands: a PUSH_AC downloads its activation codes (PushAcMessageHandler)
 * and answers with ON_PUSH_AC. Once the MQTT task's callback has been answered, further pushes
 * are left alone until initMqtt starts again.
 */
class PushAcManager(val context: Context) : IMessageDispatcher {
    /**
     * Looked up from Koin on every read, so no instance is held here.
     */
    val cardManager: CardManager
        get() = KoinJavaComponent.get(CardManager::class.java)

    override fun dispatch(topic: String, message: String) {
        // A message that fails to parse gives a null type and is dropped below as unhandled.
        val type = (parseJson(PayloadModel::class.java, message) as? PayloadModel)?.type
        LogUtil.i(TAG, "dispatch $type from $topic")
        if (type != PayloadType.PUSH_AC.name) {
            LogUtil.w(TAG, "unhandled message type $type")
            return
        }
        if (RTEUICCManager.getMqttCallbackCompletedGlobal()) {
            LogUtil.w(TAG, "MQTT task already answered, PUSH_AC ignored")
            return
        }
        val payload = parseJson(PushAcPayload::class.java, message) as? PushAcPayload
        val acInfos = payload?.content?.acInfos.orEmpty()
        if (payload == null || acInfos.isEmpty()) {
            LogUtil.w(TAG, "PUSH_AC without activation codes")
            return
        }
        // The Ref holders are shared with the handler, which updates them as downloads finish. The
        // result list starts empty, the status at RT_SUCCESS, one boolean at true and one int at
        // Int.MAX_VALUE; a missing tranId is passed as an empty string.
        val handler = PushAcMessageHandler(
            Ref.ObjectRef<ArrayList<OnPushAcPayload.DownloadResult>>().apply { element = ArrayList() },
            payload.content.enable,
            Ref.ObjectRef<String>().apply { element = "" },
            Ref.IntRef().apply { element = RtResult.RT_SUCCESS.status },
            this,
            payload.tranId ?: "",
            acInfos.size,
            acInfos,
            Ref.IntRef(),
            Ref.BooleanRef().apply { element = true },
            Ref.IntRef().apply { element = Int.MAX_VALUE }
        )
        // handle runs on the SDK scope, so dispatch returns before any download starts.
        scope().launch { handler.handle() }
    }

    companion object {
        private const val TAG = "PushAcManager"

        /** Waits (off the main thread) until the card manager is ready for downloads. */
        fun prepareDownload() {
            // Blocks the calling thread for at most 5000 ms; the outcome of the wait is not looked
            // at here.
            KoinJavaComponent.get<CardManager>(CardManager::class.java).awaitInitialized(5000)
        }
    }
}
