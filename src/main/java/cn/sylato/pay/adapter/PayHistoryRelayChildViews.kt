package cn.sylato.pay.adapter

import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import cn.sylato.pay.R
import cn.sylato.util.ResourceUtil
import cn.sylato.util.SetupUtil
import com.cysatec.manager.DeviceManagerment
import com.sylato.serverapi.type.UbiaApiType_OrderInfo

/**
 * 购买记录 - 中继子设备：under a relay router's UID row of an order, one row per camera linked to
 * the router, in the router's slot order. A device that is not a router with cameras adds nothing.
 */
object PayHistoryRelayChildViews {

    fun append(container: LinearLayout, orderInfo: UbiaApiType_OrderInfo?, deviceUid: String) {
        val children = DeviceManagerment.getDevice(deviceUid)?.zjInfo?.getChild_devices() ?: return
        val context = container.context
        for (childUid in SetupUtil.getChildCameraUidsList(children)) {
            val childView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_20))
                setTextColor(context.getColor(R.color.black_99))
                text = "  " + context.getString(R.string.main_share_uid_a) + childUid
            }
            container.addView(childView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    setMargins(0, ResourceUtil.getDimensionPixelSize(R.dimen.dp_2), 0, 0)
                })
        }
    }
}
