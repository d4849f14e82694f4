/*
 * Loads one day of device-activity messages page by page, optionally for a single device, and
 * publishes the growing list through a StateFlow. It also marks messages read and turns a tapped
 * activity into a navigation event. loadDeviceActivities resets the paging state and sends the
 * first request, and loadNextDeviceActivities asks for older items using the last loaded item's
 * utc_at as the new end. Each list request captures requestVersion, so a response that arrives
 * after a newer load is dropped. Network calls run on RxJava's io scheduler and deliver on the
 * main thread, where the paging state changes, while the wait-dialog flag is set from
 * viewModelScope coroutines.
 */
package cn.sylato.home.viewmodel

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.sylato.bean.FileInfo
import cn.sylato.bean.json.CloudSaveListJsonBeanV2Result
import cn.sylato.manager.MessageUnreadManager
import cn.sylato.util.ActivityHelper

import com.cysatec.deviceHandle.DeviceUtil
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.CacheDoubleUtils
import com.blankj.utilcode.util.LogUtils
import com.http.NewApiHttpClient
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_CloudListV2Item
import com.sylato.serverapi.type.UbiaApiType_DeviceActivityListItem
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityDetailRequest
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityListRequest
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadRequest
import com.sylato.serverapi.type.UbiaApiType_MessageCategoryEnum
import com.sylato.serverapi.type.UbiaApiType_MessageReference

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Reuses the calendar-flag request of MessageListPageViewModel, narrowed to the device-activity
 * category and the current device filter.
 */
class DeviceActivitiesViewModel(application: Application) : MessageListPageViewModel(application) {

    /**
     * One-shot results of getDeviceActivityDetail that tell the UI which screen to open for a
     * tapped activity.
     */
    sealed class DeviceActivityDetailEvent {
        /**
         * Built from a successful detail response whose cloud item could be converted; the list
         * holds exactly that one file, and eventTime is its et_utc in seconds.
         */
        data class OpenCloudPlayback(
            val deviceUid: String,
            val cloudFiles: ArrayList<FileInfo>,
            val eventTime: Long
        ) : DeviceActivityDetailEvent()

        data class OpenLivePreview(
            val deviceUid: String
        ) : DeviceActivityDetailEvent()

        /**
         * Emitted when the detail call returns ERROR_DEVICE_NO_RIGHT.
         */
        object DeviceNotExist : DeviceActivityDetailEvent()
    }

    private val TAG = "DeviceActivitiesViewModel"
    /**
     * Holds a snapshot copy of loadedItems, or an empty list while loading or after a failed first
     * page.
     */
    private val _deviceActivitiesFlow = MutableStateFlow<List<UbiaApiType_DeviceActivityListItem>>(emptyList())
    /**
     * With no replay and one extra buffer slot, tryEmit from the Rx callback never suspends. An
     * event emitted while nothing collects is not replayed to a later collector.
     */
    private val _deviceActivityDetailEventFlow = MutableSharedFlow<DeviceActivityDetailEvent>(extraBufferCapacity = 1)
    /**
     * True while a list or detail request is in flight. It is exposed read-only as a SharedFlow by
     * getWaitDialogFlow, and, being a StateFlow, it does not re-emit an unchanged value.
     */
    val _waitDialogFlow = MutableStateFlow(false)
    /**
     * Pages accumulated in the order the server returned them. It is only changed on the main
     * thread, by loadDeviceActivities and by current-version response callbacks.
     */
    private val loadedItems = mutableListOf<UbiaApiType_DeviceActivityListItem>()
    private val selectedDeviceUid = MutableLiveData<String?>()
    /**
     * Start of the selected day in epoch seconds. A value of 0 means no load has started, and
     * loadNextDeviceActivities treats that as "nothing to page".
     */
    private var currentBegin = 0L
    /**
     * End of the selected day (23:59:59) in seconds, used only for the first page; later pages end
     * at the last loaded item's utc_at.
     */
    private var initialEnd = 0L
    private var currentDeviceUid: String? = null
    /**
     * Copied from the server's is_all after each successful page; a missing value counts as false.
     */
    private var isAll = false
    /**
     * Blocks overlapping list requests; only callbacks of the current version clear it.
     */
    private var isLoading = false

    // Bumped on every new load so that responses of an outdated request are ignored
    private var requestVersion = 0

    @SuppressLint("CheckResult")
    fun loadDeviceActivities(timeInMillis: Long, deviceUid: String?) {
        val range = calculateDayRangeInSeconds(timeInMillis)
        val begin = range.first
        val end = range.second
        val normalizedDeviceUid = deviceUid?.takeIf { it.isNotBlank() }
        // Bumping the version first makes any in-flight callback stale, so it returns early
        // without touching isLoading; that is why isLoading is cleared here, or the new request
        // would be blocked.
        requestVersion++
        currentBegin = begin
        initialEnd = end
        currentDeviceUid = normalizedDeviceUid
        isAll = false
        isLoading = false
        loadedItems.clear()
        selectedDeviceUid.value = normalizedDeviceUid
        // Clears the screen at once so the previous day's items are not shown while the new page
        // loads.
        publishDeviceActivities(emptyList())
        requestDeviceActivities(isLoadMore = false)
        MessageUnreadManager.getMessageUnreadStatus(MessageUnreadManager.RefreshEntry.DEVICE_ACTIVITY)
    }

    fun loadNextDeviceActivities() {
        // Returns early before any load, after the last page, or while a request is already
        // running.
        if (currentBegin == 0L || isAll || isLoading) {
            return
        }
        requestDeviceActivities(isLoadMore = true)
    }

    /**
     * A null currentDeviceUid passes null, so the base request gets no device list.
     */
    fun getCalendarFlagV2(year: Int, month: Int) {
        super.getCalendarFlagV2(year,
            month,
            UbiaApiType_MessageCategoryEnum.MessageCategoryDeviceActivity.getValue(),
            currentDeviceUid?.let { listOf(it) }
        )
    }

    fun getDeviceActivitiesFlow(): StateFlow<List<UbiaApiType_DeviceActivityListItem>> {
        return _deviceActivitiesFlow.asStateFlow()
    }

    fun getDeviceActivityDetailEventFlow(): SharedFlow<DeviceActivityDetailEvent> {
        return _deviceActivityDetailEventFlow.asSharedFlow()
    }

    fun getWaitDialogFlow(): SharedFlow<Boolean> {
        return _waitDialogFlow.asSharedFlow()
    }

    fun getSelectedDeviceUid(): MutableLiveData<String?> {
        return selectedDeviceUid
    }

    @SuppressLint("CheckResult")
    fun markMessageRead(item: UbiaApiType_DeviceActivityListItem, onSuccess: () -> Unit) {
        // Items without a message id are skipped silently, and onSuccess is not called.
        val messageId = item.message_id?.takeIf { it.isNotBlank() } ?: return
        val request = UbiaApiType_MarkMessagesReadRequest().apply {
            items = listOf(
                UbiaApiType_MessageReference().apply {
                    category = UbiaApiType_MessageCategoryEnum.MessageCategoryDeviceActivity.getValue()
                    message_id = messageId
                    device_uid = item.device_uid
                }
            )
        }
        ServerApiClient.getApiService().callMarkMessagesRead(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.getCode() == 0) {
                    // The global unread status is updated before onSuccess runs, both on the main
                    // thread.
                    MessageUnreadManager.updateUnreadStatus(response.getData()!!.unread_status)
                    onSuccess()
                } else {
                    // On a non-zero code only a log line is written; the caller's callback is
                    // never invoked.
                    LogUtils.eTag(TAG, "markMessageRead failed: ${response.getCode()}, ${response.getMsg()}")
                }
            }, { throwable ->
                LogUtils.eTag(TAG, "markMessageRead error: ${throwable.message}")
            })
    }

    @SuppressLint("CheckResult")
    fun getDeviceActivityDetail(item: UbiaApiType_DeviceActivityListItem, isDoorbell: Boolean = false) {
        val deviceUid = item.device_uid?.takeIf { it.isNotBlank() } ?: return
        val messageId = item.message_id?.takeIf { it.isNotBlank() } ?: return
        val request = UbiaApiType_GetDeviceActivityDetailRequest().apply {
            device_uid = deviceUid
            message_id = messageId
        }
        // Detail calls are not versioned, so overlapping taps each toggle the same wait flag.
        viewModelScope.launch {
            _waitDialogFlow.emit(true)
        }
        ServerApiClient.getApiService().callGetDeviceActivityDetail(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
                if (isDoorbell){
                    if (response.getCode() == ERROR_DEVICE_NO_RIGHT){
                        _deviceActivityDetailEventFlow.tryEmit(DeviceActivityDetailEvent.DeviceNotExist)
                    }else{
                        _deviceActivityDetailEventFlow.tryEmit(DeviceActivityDetailEvent.OpenLivePreview(deviceUid))
                    }

                }else{
                    // For code 0, a convertible cloud_item opens playback and a missing or invalid
                    // one opens live preview. 10011 reports a missing device, 30016 and 30022 open
                    // live preview, and any other code only logs and emits nothing.
                    when (response.getCode()) {
                        0 -> {
                            // A null data or cloud_item yields a null fileInfo and takes the
                            // live-preview branch below.
                            val cloudItem = response.getData()?.cloud_item
                            val fileInfo = cloudItem?.toCloudFileInfo(deviceUid)
                            if (fileInfo == null) {
                                LogUtils.eTag(TAG, "getDeviceActivityDetail cloud_item is invalid")
                                _deviceActivityDetailEventFlow.tryEmit(DeviceActivityDetailEvent.OpenLivePreview(deviceUid))
                            } else {
                                _deviceActivityDetailEventFlow.tryEmit(
                                    DeviceActivityDetailEvent.OpenCloudPlayback(
                                        fileInfo.uid,
                                        arrayListOf(fileInfo),
                                        fileInfo.timestamp
                                    )
                                )
                            }
                        }

                        ERROR_DEVICE_NO_RIGHT -> {
                            _deviceActivityDetailEventFlow.tryEmit(DeviceActivityDetailEvent.DeviceNotExist)
                        }

                        ERROR_CLOUD_VIDEO_NOT_EXIST, ERROR_DEVICE_NO_SHARE_MEDIA_PERMISSION -> {
                            _deviceActivityDetailEventFlow.tryEmit(DeviceActivityDetailEvent.OpenLivePreview(deviceUid))
                        }

                        else -> {
                            LogUtils.eTag(
                                TAG,
                                "getDeviceActivityDetail failed: ${response.getCode()}, ${response.getMsg()}"
                            )
                        }
                    }
                }

            }, { throwable ->
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
                // A transport error only hides the dialog and logs; no navigation event is
                // emitted.
                LogUtils.eTag(TAG, "getDeviceActivityDetail error: ${throwable.message}")
            })
    }

    @SuppressLint("CheckResult")
    private fun requestDeviceActivities(isLoadMore: Boolean) {
        if (isLoading || (isLoadMore && isAll)) {
            return
        }
        val end = if (isLoadMore) {
            // A later page ends at the oldest loaded item's utc_at. With an empty list, or a
            // missing or non-positive timestamp, no request is sent. appendPage drops any item
            // whose message_id is already loaded, so a repeat of that boundary item would not
            // appear twice.
            loadedItems.lastOrNull()?.utc_at?.takeIf { it > 0L } ?: return
        } else {
            initialEnd
        }
        // Captured so callbacks can tell whether loadDeviceActivities has started a newer load
        // since this request.
        val version = requestVersion
        isLoading = true
        viewModelScope.launch {
            _waitDialogFlow.emit(true)
        }
        ServerApiClient.getApiService().callGetDeviceActivityList(
            buildDeviceActivityRequest(currentBegin, end, currentDeviceUid)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (version != requestVersion) {
                    return@subscribe
                }
                isLoading = false
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
                if (response.getCode() == 0) {
                    // Null entries and a null item list both reduce to an empty page.
                    val items = response.getData()?.items.orEmpty().filterNotNull()
                    if (isLoadMore) {
                        appendPage(items)
                    } else {
                        loadedItems.clear()
                        loadedItems.addAll(items)
                    }
                    isAll = response.getData()?.is_all == true
                    // Publishes a copy so later changes to loadedItems cannot alter what
                    // collectors hold. StateFlow skips the emission if the copy equals the current
                    // list.
                    publishDeviceActivities(loadedItems.toList())
                } else {
                    LogUtils.eTag(TAG, "loadDeviceActivities failed: ${response.getCode()}, ${response.getMsg()}")
                    // A failed later page keeps the items already shown, and isAll stays unchanged
                    // so paging can be retried.
                    if (!isLoadMore) {
                        publishDeviceActivities(emptyList())
                    }
                }
            }, { throwable ->
                if (version != requestVersion) {
                    return@subscribe
                }
                isLoading = false
                viewModelScope.launch {
                    _waitDialogFlow.emit(false)
                }
                LogUtils.eTag(TAG, "loadDeviceActivities error: ${throwable.message}")
                if (!isLoadMore) {
                    publishDeviceActivities(emptyList())
                }
            })
    }

    /**
     * A null deviceUid leaves device_uids unset on the request.
     */
    private fun buildDeviceActivityRequest(
        begin: Long,
        end: Long,
        deviceUid: String?
    ): UbiaApiType_GetDeviceActivityListRequest {
        return UbiaApiType_GetDeviceActivityListRequest().apply {
            this.begin = begin
            this.end = end
            if (deviceUid != null) {
                device_uids = listOf(deviceUid)
            }
        }
    }

    /**
     * Replaces the whole list value; it is public, so callers outside the paging flow can also
     * overwrite what is shown.
     */
    fun publishDeviceActivities(items: List<UbiaApiType_DeviceActivityListItem>) {
        _deviceActivitiesFlow.value = items
    }

    /**
     * Example: loaded ids {a, b} and a page [b, c, item with blank id] appends c and the blank-id
     * item. Items with a null or blank id are always appended, and a duplicate within the same
     * page is also dropped because add returns false.
     */
    private fun appendPage(items: List<UbiaApiType_DeviceActivityListItem>) {
        val existingIds = loadedItems
            .mapNotNull { item -> item.message_id }
            .toMutableSet()
        val appendableItems = mutableListOf<UbiaApiType_DeviceActivityListItem>()
        items.forEach { item ->
            val messageId = item.message_id?.takeIf { it.isNotBlank() }
            if (messageId == null || existingIds.add(messageId)) {
                appendableItems.add(item)
            }
        }
        loadedItems.addAll(appendableItems)
    }

    /**
     * Uses the default time zone. The clone already has milliseconds zeroed, so on a day without a
     * clock change, end = start + 86399.
     */
    private fun calculateDayRangeInSeconds(timeInMillis: Long): Pair<Long, Long> {
        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = timeInMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val start = calendar.timeInMillis / 1000L

        val endCalendar = calendar.clone() as Calendar
        endCalendar.apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }
        val end = endCalendar.timeInMillis / 1000L
        return start to end
    }

    /**
     * Returns null when img is blank, status or et_utc is null, or the derived file name is blank.
     * Example path: ".../jpg/a.jpg" becomes ".../video/a.mp4" for ordinary statuses. Status 1
     * keeps the image path, and status 4 swaps "/jpg" for "/hdp".
     */
    private fun UbiaApiType_CloudListV2Item.toCloudFileInfo(parentDeviceUid: String?): FileInfo? {
        val uid = uid?.takeIf { it.isNotBlank() } ?: parentDeviceUid
        val imgPath = img?.takeIf { it.isNotBlank() } ?: return null
        val status = status ?: return null
        val etUtc = et_utc ?: return null
        val videoPath = when (status) {
            IMAGE_ONLY_STATUS -> imgPath
            HD_IMAGE_ONLY_STATUS -> imgPath.replace("/jpg", "/hdp")
            else -> imgPath
                .replace("/jpg", "/video")
                .replace(".jpg", ".mp4")
        }
        val fileName = videoPath.substringAfterLast('/')
        if (fileName.isBlank()) {
            return null
        }
        val deviceInfo = DeviceManagerment.getDevice(uid)?.deviceInfo
        // The locally known device's cloud value wins over the item's own value, and a null in
        // both defaults to 1, which counts as available.
        val cloud = deviceInfo?.cloud ?: cloud ?: 1
        // Value 1 is available. Value 2 is available only when DeviceUtil.isHunter is true for the
        // known device, or when the item is flagged lifetime-free-today and falls on the device's
        // current day. Any other value is unavailable.
        val isCloudAvailable = when (cloud) {
            CLOUD_AVAILABLE -> true
            CLOUD_EXPIRED -> (deviceInfo != null && DeviceUtil.isHunter(deviceInfo))
                    || (is_lifetime_free_today_cloud == true
                    && isDeviceToday(etUtc, deviceInfo?.timeDiff ?: 0))

            else -> false
        }
        val fileInfo = FileInfo()
        fileInfo.setUid(uid)
        fileInfo.setPositionInMyDevice(0)
        fileInfo.setEtUtc(etUtc.toInt())
        fileInfo.setFileCloudPath(videoPath)
        fileInfo.setFileCloudHdImageUrl(hd_img_url)
        fileInfo.setCloud_image_url(img_url)
        fileInfo.setFileName(fileName)
        fileInfo.setItemId(itemid)
        fileInfo.setBucket(bucket)
        fileInfo.setCloud(cloud)
        fileInfo.setIsCloudAvailable(isCloudAvailable)
        fileInfo.setStatus(status)
        fileInfo.setEnd_point(end_point)
        fileInfo.setTimestamp(etUtc)
        fileInfo.setCp(cp ?: 0)
        // A cp of 1 or 2 picks those providers; any other value, including null, falls to the else
        // string, while the stored cp becomes 0 for null.
        fileInfo.setProvider(
            when (cp) {
                1 -> "1_amazon"
                2 -> "2_tencent"
                else -> "0_aliyun"
            }
        )
        // The duration is the fourth underscore-separated token of the file name. For
        // "x_y_z_15_w.mp4" it gives "15" and a time length of 15; a non-numeric token sets only
        // the duration string.
        fileName.split('_').getOrNull(3)?.let { duration ->
            fileInfo.setDuration(duration)
            duration.toIntOrNull()?.let { fileInfo.setFileTimeLength(it) }
        }
        // et_utc is in seconds, so it is scaled to milliseconds for Date.
        fileInfo.setRecordTime(Date(etUtc * 1000L))
        // Name, type and time-offset fields are only filled when the device is in the local device
        // list.
        if (deviceInfo != null) {
            fileInfo.setDeviceName(deviceInfo.nickName)
            fileInfo.setGnss(deviceInfo.gnss)
            fileInfo.setIncar(deviceInfo.incar)
            fileInfo.setDeviceType(deviceInfo.deviceType)
            fileInfo.setSplit_view(deviceInfo.split_view)
            fileInfo.setVrexttype(deviceInfo.vrexttype)
            fileInfo.setTimeDiff(deviceInfo.timeDiff)
        }
        applyAiResult(fileInfo, this)
        applyRelateEvent(fileInfo, this)
        video_info?.also {
            fileInfo.setLlm_title(it.llm_title)
            fileInfo.setLlm_summary(it.llm_summary)
        }

        // 初始化OSS
        val activityHelper = ActivityHelper(getApplication<Application>())
        // Builds a storage client for every converted item from its endpoint, bucket and cp.
        val oss = activityHelper.initOSS(end_point, bucket, cp ?: 0)
        fileInfo.setOss(oss)
        return fileInfo
    }

    /**
     * Shifts both the item time and the current time by timeDiff seconds, then compares year and
     * day of year in the default calendar. Example: an item ten seconds old matches unless
     * midnight in the shifted clock falls between the two times.
     */
    private fun isDeviceToday(utcAt: Long, timeDiff: Int): Boolean {
        val itemCalendar = Calendar.getInstance().apply {
            timeInMillis = (utcAt + timeDiff) * 1000L
        }
        val todayCalendar = Calendar.getInstance().apply {
            timeInMillis += timeDiff * 1000L
        }
        return itemCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                && itemCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Needs both ai_result and an extra_flag equal to the bird or animal flag, or it changes
     * nothing. A bird result wins over animals, and animal data reuses the bird setters.
     */
    private fun applyAiResult(
        fileInfo: FileInfo,
        item: UbiaApiType_CloudListV2Item
    ) {
        val aiResult = item.ai_result ?: return
        val aiFlag = item.extra_flag?.firstOrNull {
            it == BIRD_AI_FLAG || it == ANIMAL_AI_FLAG
        } ?: return
        fileInfo.setAiFlagString(aiFlag)
        when {
            aiResult.bird_type != null -> {
                fileInfo.setIsBird(true)
                fileInfo.setIsAnimal(false)
                fileInfo.setBirdName(aiResult.bird_type.name)
                fileInfo.setBirdWikiUrl(aiResult.bird_type.wiki_url)
                fileInfo.setConfidence_level(aiResult.bird_type.confidence_level)
                fileInfo.setConfidence(aiResult.bird_type.confidence)
            }

            else -> {
                val animal = aiResult.animals?.firstOrNull()
                if (animal != null) {
                    fileInfo.setIsBird(false)
                    fileInfo.setIsAnimal(true)
                    fileInfo.setBirdName(animal.name)
                    fileInfo.setBirdWikiUrl(animal.wiki_url)
                    fileInfo.setConfidence_level(animal.confidence_level)
                    fileInfo.setConfidence(animal.confidence)
                }
            }
        }
        // A user bird tag overrides the wiki URL. It is only reached when the AI checks above
        // passed, so it is skipped for items without an AI result or flag.
        val birdName = item.user_tag?.bird_tags?.firstOrNull()?.content?.takeIf { it.isNotBlank() } ?: return
        // The language code gets a trailing dot, for example "en.", before it replaces {{lang}} in
        // the cached or default template.
        val language = Locale.getDefault().language + "."
        val url= CacheDoubleUtils.getInstance().getString("WIKI_URL", NewApiHttpClient.BIRD_WIKI_URL)
            .replace("{{lang}}", language)
            .replace("{{bird_name}}", birdName)
        fileInfo.setBirdWikiUrl(url)
        fileInfo.setBirdTag(birdName)
    }

    private fun applyRelateEvent(
        fileInfo: FileInfo,
        item: UbiaApiType_CloudListV2Item
    ) {
        // Only the first related event is copied; the rest are ignored.
        val relateEvent = item.relate_events?.firstOrNull() ?: return
        val bean = CloudSaveListJsonBeanV2Result.CloudSaveListJsonBeanV2RelateEvent()
        bean.setE(relateEvent.e)
        bean.setT(relateEvent.t)
        bean.setType(relateEvent.type)
        fileInfo.setRelateEvent(bean)
    }

    /**
     * Status, cloud and flag values are compared against fields of cloud items; the error values
     * are compared against response codes of the detail call.
     */
    private companion object {
        const val BIRD_AI_FLAG = "0_bird"
        const val ANIMAL_AI_FLAG = "1_animal"
        const val IMAGE_ONLY_STATUS = 1
        const val HD_IMAGE_ONLY_STATUS = 4
        const val CLOUD_AVAILABLE = 1
        const val CLOUD_EXPIRED = 2
        const val ERROR_DEVICE_NO_RIGHT = 10011
        const val ERROR_CLOUD_VIDEO_NOT_EXIST = 30016
        const val ERROR_DEVICE_NO_SHARE_MEDIA_PERMISSION = 30022
    }
}
