package cn.sylato.manager

import android.annotation.SuppressLint

import cn.sylato.mv.data.busevent.MessageUnreadStatusEvent
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.push.PushManagement

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusReplyData
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Keeps whether the user has unread messages (the red dot of the message entry). The screens
 * that show the dot ask the server through getMessageUnreadStatus; each answer, and each change
 * the message screens make, is kept and posted as a MessageUnreadStatusEvent.
 */
object MessageUnreadManager {
    private const val TAG = "MessageUnreadManager"

    /** The screen that asked for the status; only written to the log. */
    enum class RefreshEntry {
        DEVICE_LIST,
        DEVICE_ACTIVITY
    }

    @Volatile
    private var cachedResponse: UbiaApiType_GetMessageUnreadStatusReplyData.Data? = null

    fun getCachedResponse(): UbiaApiType_GetMessageUnreadStatusReplyData.Data? = cachedResponse

    @SuppressLint("CheckResult")
    fun getMessageUnreadStatus(entry: RefreshEntry) {
        ServerApiClient.getApiService()
            .callGetMessageUnreadStatus(UbiaApiType_GetMessageUnreadStatusRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.getCode() == 0) {
                    updateUnreadStatus(response.getData())
                } else {
                    LogUtils.eTag(TAG, "getMessageUnreadStatus($entry) failed: ${response.getCode()}, ${response.getMsg()}")
                }
            }, { throwable ->
                LogUtils.eTag(TAG, "getMessageUnreadStatus($entry) error: ${throwable.message}")
            })
    }

    fun updateUnreadStatus(data: UbiaApiType_GetMessageUnreadStatusReplyData.Data?) {
        cachedResponse = data
        // Nothing left unread: the launcher icon's message count goes back to 0.
        if (data?.has_unread == false) PushManagement.clearBadgeNum(Utils.getApp())
        RxBus.getDefault().post(MessageUnreadStatusEvent(data))
    }

    fun markAllMessagesRead() {
        updateUnreadStatus(UbiaApiType_GetMessageUnreadStatusReplyData.Data().apply { has_unread = false })
    }

    /** Forgets the status, as on logout. */
    fun clear() {
        cachedResponse = null
    }
}
