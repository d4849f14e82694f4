package cn.sylato.pay.viewmodel

import android.app.Application
import com.cysatec.manager.DeviceManagerment

/**
 * The 4G data plan page's view model, shared with its Pay4GFragment: after the device's services
 * it loads the device's SIM card data.
 */
class PayDataPlanMainViewModel(application: Application) : PayMainViewModelV2(application) {
    override fun onDeviceServiceLoaded() {
        super.onDeviceServiceLoaded()
        val info = DeviceManagerment.getDevice(mUid)?.deviceInfo ?: return
        if (!info.iccid.isNullOrBlank()) {
            loadCardInfo(info.iccid, info.esim_eid)
        }
    }
}
