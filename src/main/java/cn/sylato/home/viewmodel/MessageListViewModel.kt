/*
 * Marks every message read on the server. Only after a code-0 reply does it clear the local unread
 * state and signal the UI through markAllMessagesReadFlow. The call runs on the io scheduler with
 * results on the main thread. A failed code or an error only logs and emits nothing.
 */
package cn.sylato.home.viewmodel

import android.annotation.SuppressLint
import android.app.Application

import cn.sylato.manager.MessageUnreadManager
import cn.sylato.mvvm.base.BaseModel
import cn.sylato.mvvm.base.BaseViewModel

import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_MarkAllMessagesReadRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class MessageListViewModel(application: Application) : BaseViewModel<BaseModel>(application) {

    private companion object {
        const val TAG = "MessageListViewModel"
    }

    /**
     * With no replay, only collectors active at emission see the event. The one-slot buffer lets
     * tryEmit succeed without suspending while a collector is still busy. With no collector, the
     * event is dropped.
     */
    private val _markAllMessagesReadFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val markAllMessagesReadFlow: SharedFlow<Unit>
        get() = _markAllMessagesReadFlow.asSharedFlow()

    @SuppressLint("CheckResult")
    fun markAllMessagesRead() {
        ServerApiClient.getApiService()
            .callMarkAllMessagesRead(UbiaApiType_MarkAllMessagesReadRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    // 接口成功后再清除本地未读状态
                    MessageUnreadManager.markAllMessagesRead()
                    // Emitted after the local clear call returns, so a collector reacting to it
                    // runs after MessageUnreadManager was told to clear.
                    _markAllMessagesReadFlow.tryEmit(Unit)
                } else {
                    LogUtils.eTag(TAG, "markAllMessagesRead failed: ${response.code}, ${response.msg}")
                }
            }, { throwable ->
                LogUtils.eTag(TAG, "markAllMessagesRead error: ${throwable.message}")
            })
    }
}
