/*
 * Shows device activity messages for the chosen date, either across all devices or filtered to
 * one, and opens each tapped item as cloud playback or live preview. onViewCreated sets up the
 * paged RecyclerView and the device selector, then subscribes to the view-model flows. Choosing a
 * device sets selectedDevice and reloads the list, and loadMessages passes that device's uid as
 * the filter. A tapped item goes to getDeviceActivityDetail, and the view model's reply comes back
 * through the detail event flow. Before live preview, SIM-expiry and relay checks run, and
 * relayPreviewDialog ensures only one blocking tip is shown at a time.
 */
package cn.sylato.home.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sylato.home.R
import cn.sylato.home.adapter.DeviceActivitiesAdapter
import cn.sylato.home.adapter.MessageDeviceSelectorAdapter
import cn.sylato.home.viewmodel.DeviceActivitiesViewModel
import cn.sylato.home.viewmodel.MessageListViewModel
import cn.sylato.pay.utils.RelayDataPlanNavigationUtils
import cn.sylato.player.util.CloudListTempDataCache
import cn.sylato.player.util.PlayerUtils
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel
import cn.sylato.util.ActivityManager
import cn.sylato.util.PermissionUtil
import cn.sylato.util.throttleClicks
import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.Device
import com.cysatec.deviceHandle.DeviceUtil
import com.cysatec.manager.DeviceManagerment
import com.cysatec.widget.DialogUtil
import com.sylato.serverapi.type.UbiaApiType_DeviceActivityListItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DeviceActivitiesFragment :
    MessageListPageFragment<DeviceActivitiesViewModel>() {
    /**
     * Scoped to the host activity, so it is shared with the activity. Its markAllMessagesReadFlow
     * carries an activity-level mark-all-read into this list. It is lazy because requireActivity
     * only works once the fragment is attached.
     */
    private val activityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MessageListViewModel::class.java)
    }
    /**
     * The item callbacks send a tap to getDeviceActivityDetail and a read action to
     * markDeviceActivityRead. The adapter lives with the fragment instance and is attached to each
     * new RecyclerView in onViewCreated.
     */
    private val deviceActivitiesAdapter = DeviceActivitiesAdapter(
        ::getDeviceActivityDetail,
        ::markDeviceActivityRead
    )
    /**
     * Kept so showRelayPreviewBlocked can refuse to open a second dialog, and so the button
     * listeners and onDestroyView can dismiss it.
     */
    private var relayPreviewDialog: Dialog? = null
    /**
     * Null means all devices; its uid becomes the device filter passed by loadMessages.
     */
    private var selectedDevice: Device? = null

    /**
     * Sets how the selector row looks and behaves from the number of selectable devices, then
     * reloads messages only if the effective filter changed.
     */
    private fun configureDeviceSelector() {
        val devices = getSelectableDevices()
        // Captured before any change. For example, with A selected and three devices left that no
        // longer include A, the selection falls back to null, the uid differs, and the list
        // reloads.
        val previousSelectedUid = selectedDevice?.uid
        when (devices.size) {
            // With no devices the early return skips both the title update and the reload below.
            0 -> {
                selectedDevice = null
                binding.selectLeftLl.isVisible = false
                return
            }

            1 -> {
                // A single device is forced as the filter; the row is shown without its dropdown
                // arrow and cannot be tapped.
                selectedDevice = devices.single()
                binding.selectLeftLl.isVisible = true
                binding.icEventDown.isVisible = false
                binding.selectLeftLl.isEnabled = false
                binding.selectLeftLl.isClickable = false
            }

            else -> {
                // A selection whose device is no longer in the list falls back to all devices; a
                // null selection stays null.
                if (selectedDevice?.uid !in devices.map { it.uid }) {
                    selectedDevice = null
                }
                binding.selectLeftLl.isVisible = true
                binding.icEventDown.isVisible = true
                binding.selectLeftLl.isEnabled = true
                binding.selectLeftLl.isClickable = true
            }
        }
        updateSelectedDeviceTitle()
        if (previousSelectedUid != selectedDevice?.uid) {
            loadMessagesForSelectedDate()
        }
    }

    /**
     * When the item has no uid or its device is not in the local list, this shows a toast and
     * sends no request. Otherwise it asks the view model for the detail, passing true as a second
     * argument when the device lacks cloud storage or playback permission.
     */
    private fun getDeviceActivityDetail(item: UbiaApiType_DeviceActivityListItem) {
        val deviceUid = item.device_uid
        if (deviceUid == null) {
            showToast(R.string.main_device_does_not_exist)
            return
        }
        val device = DeviceManagerment.getDeviceFromDeviceList(deviceUid)
        if (device == null) {
            showToast(R.string.main_device_does_not_exist)
            return
        }
        val deviceInfo = device.deviceInfo
        // Both the cloud flag equal to 1 and has_cloud_storage are required.
        val hasCloudStorage = deviceInfo.cloud == 1 && deviceInfo.has_cloud_storage
        if (!hasCloudStorage || !PermissionUtil.hasUbiaPermission(deviceInfo, PermissionUtil.permission_playback)) {
            viewModel.getDeviceActivityDetail(item, true)
            return
        }
        viewModel.getDeviceActivityDetail(item)
    }

    /**
     * Null entries and relay routers are dropped. The selector setup, the selector dialog and the
     * click gate all use this list.
     */
    private fun getSelectableDevices(): List<Device> {
        return DeviceManagerment.sortDeviceList
            .filterNotNull()
            .filter { !DeviceUtil.isRelayRouter(it.deviceInfo.deviceType) }
    }

    /**
     * Every collector runs in viewLifecycleOwner's scope, so it stops when the view is destroyed
     * and is started again by the next onViewCreated.
     */
    private fun initViewObserve() {
        viewModel.getDeviceActivitiesFlow().onEach { items ->
            deviceActivitiesAdapter.submitList(items)
            // Exactly one of the list and the empty placeholder is visible.
            binding.messageListRv.isVisible = items.isNotEmpty()
            binding.emptyMessageLl.isVisible = items.isEmpty()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.calendarSchemesFlow.onEach { dates ->
            updateCalendarSchemeDates(dates)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.getWaitDialogFlow().onEach { show ->
            if (show) {
                showWaitDialog()
            } else {
                dismissWaitDialog()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        activityViewModel.markAllMessagesReadFlow.onEach {
            deviceActivitiesAdapter.markAllItemsRead()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.getDeviceActivityDetailEventFlow().onEach { event ->
            when (event) {
                DeviceActivitiesViewModel.DeviceActivityDetailEvent.DeviceNotExist -> {
                    showToast(R.string.main_device_does_not_exist)
                }

                is DeviceActivitiesViewModel.DeviceActivityDetailEvent.OpenCloudPlayback -> {
                    openCloudPlayback(event)
                }

                is DeviceActivitiesViewModel.DeviceActivityDetailEvent.OpenLivePreview -> {
                    // The event carries only a uid, so the device is looked up again and may be
                    // gone by now.
                    val device = DeviceManagerment.getDeviceFromDeviceList(event.deviceUid)
                    if (device == null) {
                        showToast(R.string.main_device_does_not_exist)
                        return@onEach
                    }
                    openLivePreview(device)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * 拦截未授权的中继子设备预览：中继套餐未开通或已过期、子设备不在允许上传列表时弹出提示。
     * 无 belong 或子设备已授权时继续进入预览。
     */
    private fun interceptUnauthorizedRelayPreview(device: Device): Boolean {
        val info = device.deviceInfo ?: return false
        // Devices of any other type, and devices without info, are never blocked here.
        if (info.deviceType != 35) return false

        val boxDeviceUid = info.belong
        if (boxDeviceUid.isNullOrEmpty()) return false

        // Looks up the box by the same belong value that was checked just above.
        val boxDevice = DeviceManagerment.getBoxDevice(info.belong)
        val routerInfo = info.zj_router_info
        // If the box is not in the local list, only the device's own router info decides. Preview
        // is blocked only for a 4G router when the device is not included in the relay flow
        // service. An expired plan or run-out flow picks the first message, and any other case
        // picks the contact message. No box is passed, so no renew button is offered.
        if (boxDevice == null) {
            if (routerInfo != null && "4g".equals(routerInfo.net_type, ignoreCase = true) && !info.is_included_in_4g_relay_flow_service) {
                showRelayPreviewBlocked(
                    if (routerInfo.card_pkg_expire_status == "expired" || routerInfo.card_pkg_flow_status == "run_out") {
                        R.string.main_4g_data_plan_for_the_relay_station2
                    } else {
                        R.string.main_this_camera_hasnt_activated_a_data_plan_please_contact
                    }
                )
                return true
            }
            return false
        }

        // If the box's card has expired, the owner gets a renew button because the box is passed;
        // other users only get OK.
        if (isDeviceCardExpired(boxDevice)) {
            val isOwner = boxDevice.deviceInfo?.owner == 1
            showRelayPreviewBlocked(
                if (isOwner) R.string.main_4g_data_plan_for_the_relay_station
                else R.string.main_4g_data_plan_for_the_relay_station2,
                boxDevice.takeIf { isOwner }
            )
            return true
        }

        // A null allowlist skips this check entirely. Preview is blocked only for a 4G box whose
        // allowlist lacks this device's uid.
        val allowedIds = boxDevice.zjInfo?.allowed_upload_device_ids
        if (boxDevice.deviceInfo?.is4GDevice == true &&
            allowedIds != null &&
            !allowedIds.contains(device.uid)
        ) {
            val isOwner = boxDevice.deviceInfo?.owner == 1
            showRelayPreviewBlocked(
                if (isOwner) R.string.main_this_camera_hasnt_activated_a_data_plan_please_update
                else R.string.main_this_camera_hasnt_activated_a_data_plan_please_contact,
                boxDevice.takeIf { isOwner }
            )
            return true
        }

        return false
    }

    /**
     * Only cards with ourSim equal to 1 or an eSIM can count as expired, and a set
     * isCanGetLiftTimePlan also returns false. After that, any one of the three status strings is
     * enough.
     */
    private fun isDeviceCardExpired(device: Device): Boolean {
        val info = device.deviceInfo
        if (info.ourSim != 1 && !info.is_ubia_esim) {
            return false
        }
        if (info.isCanGetLiftTimePlan) {
            return false
        }
        return info.simDisableReason == "expired" ||
            info.card_pkg_expire_status == "expired" ||
            info.card_pkg_flow_status == "run_out"
    }

    /**
     * The adapter row changes only once the view model invokes the callback.
     */
    private fun markDeviceActivityRead(item: UbiaApiType_DeviceActivityListItem) {
        viewModel.markMessageRead(item) {
            deviceActivitiesAdapter.markItemRead(item)
        }
    }

    private fun openCloudPlayback(
        navigation: DeviceActivitiesViewModel.DeviceActivityDetailEvent.OpenCloudPlayback
    ) {
        // These static flags and the cache entry are set before navigating, so the player page can
        // read the cloud files stored under the device uid.
        ActivityManager.isFinishMainActivity = false
        LiveSingleFragmentViewModel.isToCloudActivity = true
        CloudListTempDataCache.put(navigation.deviceUid, navigation.cloudFiles)
        // fileDate is in milliseconds (an eventTime of 1234 becomes 1234000). The start, end and
        // etUtc values get the raw value through toInt, which keeps only its low 32 bits.
        ARouter.getInstance().build("/player/playback/activity/mp4")
            .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
            .withString("device_uid", navigation.deviceUid)
            .withLong("fileDate", navigation.eventTime * 1000L)
            .withInt("position", 0)
            .withInt("startTime", navigation.eventTime.toInt())
            .withInt("endTime", navigation.eventTime.toInt())
            .withInt("etUtc", navigation.eventTime.toInt())
            .withBoolean("is_all", true)
            .withBoolean("hideCloudListTop", true)
            .navigation()
    }

    /**
     * The checks run in order: this device's own expired card shows a toast, then relay
     * authorization may show a dialog, then a low-power pet recorder goes to its own page, and
     * everything else opens the normal live preview.
     */
    private fun openLivePreview(device: Device) {
        if (isDeviceCardExpired(device)) {
            showToast(R.string.main_4g_flow_has_expired)
            return
        }
        if (interceptUnauthorizedRelayPreview(device)) {
            return
        }

        val deviceInfo = device.deviceInfo
        if (DeviceUtil.isPetRecorder(deviceInfo) && deviceInfo.is_low_power) {
            ARouter.getInstance().build("/player/petRecorder/lowPower")
                .withString("device_uid", deviceInfo.UID)
                .withInt(
                    "sit_walk_mode",
                    PlayerUtils.getPetWorkMode(deviceInfo.pet_monitor_work_mode)
                )
                .navigation()
            return
        }

        ARouter.getInstance().build("/player/live/activity/preview")
            .withString("device_uid", device.deviceInfo.UID)
            .withBoolean("isUnlockScreen", false)
            .navigation()
    }

    /**
     * A null entry is placed first to stand for all devices, so the clicked position indexes
     * deviceList directly.
     */
    private fun showDeviceSelector() {
        val contentView =
            LayoutInflater.from(requireContext()).inflate(R.layout.player_dialog_device_sel, null)
        val listView = contentView.findViewById<ListView>(R.id.device_sel_lv)
        val deviceList = mutableListOf<Device?>()
        deviceList.add(null)
        deviceList.addAll(getSelectableDevices())
        listView.adapter = MessageDeviceSelectorAdapter(
            requireContext(),
            deviceList,
            selectedDevice?.uid
        )
        val dialog = Dialog(requireContext(), R.style.Theme_Transparent)
        listView.setOnItemClickListener { _, _, position, _ ->
            selectedDevice = deviceList[position]
            updateSelectedDeviceTitle()
            loadMessagesForSelectedDate()
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
        dialog.show()

        // Placed after show so the window exists. It is anchored under the title text: x is the
        // text's left edge, and y is its top plus baseline plus descent, minus dp_24. For example,
        // 300 + 40 + 10 = 350, minus dp_24 pixels.
        dialog.window?.let { window ->
            val location = IntArray(2)
            binding.selectLeftTv.getLocationOnScreen(location)
            val y =
                location[1] + binding.selectLeftTv.baseline + binding.selectLeftTv.paint.descent().toInt()
            window.attributes = window.attributes.apply {
                gravity = android.view.Gravity.TOP or android.view.Gravity.START
                x = location[0]
                this.y = y - resources.getDimensionPixelSize(R.dimen.dp_24)
            }
        }
    }

    private fun showRelayPreviewBlocked(
        tipTextRes: Int,
        boxDevice: Device? = null
    ) {
        // getString and requireActivity need the fragment to be attached, and an open tip is never
        // stacked with a second one.
        if (!isAdded || relayPreviewDialog?.isShowing == true) return

        // A box is passed only for owners. Then a cancel button appears and the positive button
        // reads renew; otherwise there is a single OK button.
        val canRenew = boxDevice != null
        relayPreviewDialog = DialogUtil.getInstance().showCommTipDialog(
            requireActivity(),
            null,
            getString(tipTextRes),
            if (canRenew) getString(R.string.comm_cancel) else null,
            getString(if (canRenew) R.string.main_cloud_renew else R.string.comm_ok),
            View.OnClickListener {
                relayPreviewDialog?.dismiss()
            },
            View.OnClickListener {
                relayPreviewDialog?.dismiss()
                // Goes to the purchase page only when a box was passed; otherwise the dialog just
                // closes.
                boxDevice?.let(RelayDataPlanNavigationUtils::navigateToPurchase)
            }
        )
    }

    private fun updateSelectedDeviceTitle() {
        // A null selection or a missing nickname shows the all-devices label.
        binding.selectLeftTv.text =
            selectedDevice?.deviceInfo?.nickName ?: getString(R.string.event_all)
    }

    override fun initViewModel(): DeviceActivitiesViewModel {
        return ViewModelProvider(this)[DeviceActivitiesViewModel::class.java]
    }

    override fun loadCalendarFlags(year: Int, month: Int) {
        viewModel.getCalendarFlagV2(year, month)
    }

    override fun loadMessages(selectedTs: Long) {
        // The base class calls this with the chosen timestamp; a null uid requests activities for
        // all devices.
        viewModel.loadDeviceActivities(selectedTs, selectedDevice?.uid)
    }

    override fun onDestroyView() {
        // Dismissed and cleared here so the dialog does not outlive the view, and so a later view
        // can show a new tip.
        relayPreviewDialog?.dismiss()
        relayPreviewDialog = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.messageListRv.layoutManager = LinearLayoutManager(requireContext())
        binding.messageListRv.adapter = deviceActivitiesAdapter
        // Reaching the page end asks the view model for the next page of the current query.
        binding.messageListRv.addOnScrollListener(pageScrollListener {
            viewModel.loadNextDeviceActivities()
        })

        // Runs before the collectors start, so the first filter is settled when the list loads.
        configureDeviceSelector()
        binding.selectLeftLl.throttleClicks().onEach {
            // Clicks are throttled, and the selector opens only when there is more than one
            // device, matching the enabled state set in configureDeviceSelector.
            if (getSelectableDevices().size > 1) {
                showDeviceSelector()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        initViewObserve()
    }
}
