package cn.sylato.pay.utils

import android.app.Activity
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mvvm.bus.RxBus
import com.alipay.sdk.app.PayTask
import com.http.ServerApiClient
import com.service.pay.alipay.util.PayResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pays a signed Alipay order and posts the outcome on the RxBus. payV2 blocks until the Alipay
 * flow ends, so callers run this off the main thread. Only the status "9000" counts as paid: its
 * result is reported to the server first, and success is posted either way; every other status is
 * posted as failure. An empty order string is no order (the pay pages' order flows start with
 * one): nothing is paid and nothing is posted.
 */
fun aliPayTask(orderInfo: String, activity: Activity) {
    if (orderInfo.isEmpty()) return
    val result = PayTask(activity).payV2(orderInfo, true)
    val payResult = PayResult(result)
    if ("9000" == payResult.resultStatus) {
        PayTrackUtil.trackPayResult("success", PayUtilsV2.orderId, "alipay")
        val data = PayUtilsV2.getPostPayResult()
        if (data != null) {
            ServerApiClient.getApiService().callAppEventOrderPayResul(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS)
                }, {
                    RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS)
                })
        } else {
            RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_SUCCESS)
        }
    } else {
        RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_FAILED)
        PayTrackUtil.trackPayResult("fail", PayUtilsV2.orderId, "alipay")
    }
}
