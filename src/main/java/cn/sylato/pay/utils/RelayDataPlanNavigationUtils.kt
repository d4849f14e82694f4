/*
 * Decides which data-plan purchase screen to open for a relay device. It first gathers every
 * non-blank ICCID and eSIM EID known to the device manager and queries the card-services endpoint
 * to see whether the relay's own card has an auto-subscription in state "3_activated". An
 * unsubscribed relay, or one where no card IDs were found, goes to the plain purchase page. A
 * subscribed relay triggers two more chained requests: active subscriptions, then packages for the
 * relay. These find a global package whose length matches the subscription cycle and then open the
 * multi-pay activity. Every request runs on the IO scheduler with results delivered on the main
 * thread, and failures are only logged.
 */
package cn.sylato.pay.utils

import android.annotation.SuppressLint
import cn.sylato.pay.activity.PayMultiActivity
import cn.sylato.util.UbiaUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.Device
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3Request
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RelayDataPlanNavigationUtils {

    @JvmStatic
    @SuppressLint
    fun navigateToPurchase(relayDevice: Device) {
        val deviceInfo = relayDevice.deviceInfo
        val deviceUid = relayDevice.uid
        // A relay without device info or a uid is skipped outright, because the later lookups and
        // navigation extras are keyed on both.
        if (deviceInfo == null || deviceUid.isNullOrBlank()) {
            LogUtils.eTag("RelayDataPlanNavigationUtils", "skip purchase navigation: invalid relay device")
            return
        }

        // Linked sets drop IDs repeated across the two device lists while keeping insertion order
        // for the request lists.
        val allCardIccids = linkedSetOf<String>()
        val allEsimEids = linkedSetOf<String>()
        // Either list may be null, in which case it adds nothing to the sets.
        DeviceManagerment.DeviceList?.forEach { collectCard(allCardIccids, allEsimEids, it) }
        DeviceManagerment.BoxDeviceList?.forEach { collectCard(allCardIccids, allEsimEids, it) }

        // With no card IDs there is nothing to query, so the relay is treated as unsubscribed.
        if (allCardIccids.isEmpty() && allEsimEids.isEmpty()) {
            openPurchasePage(relayDevice)
            return
        }

        val request = UbiaApiType_CardServicesRequest().apply {
            iccids = allCardIccids.toList()
            esim_eids = allEsimEids.toList()
        }

        ServerApiClient.getApiService()
            .callCardServices(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code != 0) {
                    // A non-zero code ends the flow with no navigation at all, so the user is
                    // shown nothing.
                    LogUtils.eTag("RelayDataPlanNavigationUtils", "query card services failed: ${response.code}")
                    return@subscribe
                }

                if (isRelaySubscribed(relayDevice, response.data)) {
                    openSubscribedPurchase(relayDevice, response.data);
                } else {
                    openPurchasePage(relayDevice);
                }
            }, { throwable ->
                LogUtils.eTag("RelayDataPlanNavigationUtils", "query card services failed", throwable);
            });
    }

    /**
     * Chooses the lookup key by card type. When using_card_is_esim and is_ubia_esim are both true,
     * the EID is matched against esim_items; otherwise the ICCID is matched against items. Only
     * the first auto_subscribe entry of the first matching item is checked. Null info, a blank
     * key, null data or no match all give false.
     */
    private fun isRelaySubscribed(
        relayDevice: Device,
        cardServicesData: UbiaApiType_CardServicesReplyData.Data?,
    ): Boolean {
        val deviceInfo = relayDevice.deviceInfo ?: return false
        val state = if (deviceInfo.using_card_is_esim && deviceInfo.is_ubia_esim) {
            val eid = deviceInfo.esim_eid?.takeIf { it.isNotBlank() } ?: return false
            cardServicesData?.esim_items?.firstOrNull { it?.esim_eid == eid }
                ?.auto_subscribe?.firstOrNull()?.state
        } else {
            val iccid = deviceInfo.iccid?.takeIf { it.isNotBlank() } ?: return false
            cardServicesData?.items?.firstOrNull { it?.iccid == iccid }
                ?.auto_subscribe?.firstOrNull()?.state
        }

        return state == "3_activated"
    }

    /**
     * Adds a device's non-blank iccid and esim_eid to their sets, so one device can feed both
     * sets. A null device or null deviceInfo adds nothing.
     */
    private fun collectCard(
        allCardIccids: MutableSet<String>,
        allEsimEids: MutableSet<String>,
        device: Device?,
    ) {
        device?.deviceInfo?.apply {
            iccid?.takeIf { it.isNotBlank() }?.let { allCardIccids += it };
            esim_eid?.takeIf { it.isNotBlank() }?.let { allEsimEids += it };
        }
    }

    /**
     * Routes through ARouter to the data-plan page with PAY_TYPE 1. It returns silently if
     * deviceInfo is null, while a null iccid or nickName is passed along unchanged.
     */
    private fun openPurchasePage(relayDevice: Device) {
        val deviceInfo = relayDevice.deviceInfo ?: return
        ARouter.getInstance().build("/pay/main/data_plan")
            .withString("uid", relayDevice.uid)
            .withString("iccid", deviceInfo.iccid)
            .withString("name", deviceInfo.nickName)
            .withBoolean("isNoAdd", false)
            .withInt("PAY_TYPE", 1)
            .navigation();
    }

    @SuppressLint
    private fun openSubscribedPurchase(
        relayDevice: Device,
        cardServicesData: UbiaApiType_CardServicesReplyData.Data?,
    ) {
        // The top activity is taken before the requests start and checked again before launch,
        // because the chained calls may finish after it has closed.
        val activity = ActivityUtils.getTopActivity() ?: return;
        val deviceInfo = relayDevice.deviceInfo ?: return;
        // The server is asked only for activated subscriptions, and the filter below checks the
        // state again.
        val request = UbiaApiType_GetOrderSubscriptionRequest().apply {
            state = "3_activated";
        }

        ServerApiClient.getApiService()
            .callGetOrderSubscription(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code != 0) {
                    LogUtils.eTag("RelayDataPlanNavigationUtils", "query subscriptions failed: ${response.code}")
                    return@subscribe
                }

                val subscriptionData = response.data;
                // A match needs the "cardflow" category and must name the relay's uid either in
                // device_ids or in any detail's device_id. Only the first such subscription is
                // used.
                val matchedSubscription = subscriptionData?.list?.firstOrNull { subscription ->
                    subscription != null &&
                        subscription.state == "3_activated" &&
                        subscription.product_category == "cardflow" &&
                        (subscription.device_ids?.contains(relayDevice.uid) == true ||
                            subscription.details?.any { it?.device_id == relayDevice.uid } == true)
                };
                val subscribeCycleMonth = matchedSubscription?.subscribe_cycle_month;
                // A missing or non-positive cycle leaves no package length to match, so the flow
                // stops here.
                if (subscribeCycleMonth == null || subscribeCycleMonth <= 0L) {
                    LogUtils.eTag("RelayDataPlanNavigationUtils", "no subscription cycle for relay: ${relayDevice.uid}");
                    return@subscribe
                }

                // Packages are queried for the relay's uid in the current region.
                val packageRequest = UbiaApiType_CardPackageServicesV3Request().apply {
                    device_id = relayDevice.uid;
                    country_region_code = UbiaUtil.getRegionCode();
                }

                ServerApiClient.getApiService()
                    .callCardPackageServicesV3(packageRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ packageResponse ->
                        if (packageResponse.code != 0) {
                            LogUtils.eTag("RelayDataPlanNavigationUtils", "query packages failed: ${packageResponse.code}")
                            return@subscribe
                        }

                        val packageData = packageResponse.data;
                        val globalPackage = packageData?.card_subscription_global_packages
                            ?.firstOrNull { pkg ->
                                val aggregatedPackage = pkg?.card_aggregated_package ?: return@firstOrNull false;
                                // Example with subscribeCycleMonth = 3: a package with 3 months
                                // matches, and a package with -1 months matches only if it has 90
                                // days. A null months value falls to the else branch and never
                                // matches.
                                when (aggregatedPackage.card_package_months?.toLong()) {
                                    // -1 months: the package length is given in days, 30 per month
                                    -1L -> aggregatedPackage.card_package_days?.toLong() == subscribeCycleMonth * 30L;
                                    else -> aggregatedPackage.card_package_months?.toLong() == subscribeCycleMonth;
                                }
                            }?.card_aggregated_package;

                        val subscriptionSuits = packageData?.card_subscription_suits;
                        // Both a matching package and a non-empty suit list are required before
                        // launching. Otherwise the flow only logs.
                        if (globalPackage != null && !subscriptionSuits.isNullOrEmpty()) {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                // Passes the data from all three responses through to the
                                // activity, with type 5 and false as the flag argument.
                                PayMultiActivity.start4GV3(
                                    activity,
                                    5,
                                    deviceInfo.nickName,
                                    relayDevice.uid,
                                    deviceInfo.iccid,
                                    false,
                                    globalPackage,
                                    subscriptionSuits,
                                    cardServicesData,
                                    packageData,
                                    subscriptionData,
                                );
                            }
                        } else {
                            LogUtils.eTag("RelayDataPlanNavigationUtils", "no matching subscription package: ${subscribeCycleMonth} months");
                        }
                    }, { throwable ->
                        LogUtils.eTag("RelayDataPlanNavigationUtils", "query packages failed", throwable);
                    });
            }, { throwable ->
                LogUtils.eTag("RelayDataPlanNavigationUtils", "query subscriptions failed", throwable);
            });
    }
}
