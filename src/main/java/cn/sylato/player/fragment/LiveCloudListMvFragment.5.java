package cn.sylato.player.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.SpeciesItem;
import cn.sylato.mv.data.busevent.CloudVideoFileEvent;
import cn.sylato.mv.data.busevent.PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog;
import cn.sylato.mv.data.busevent.PlayerEventListClickOtherVideo;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.util.CloudListTempDataCache;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PermissionUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import java.util.ArrayList;
import java.util.List;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding , LiveCloudListViewModel> implements
        CloudVideoAdapter.OnAdapterListener
        , AdapterView.OnItemClickListener
{
    public TextView calendarTitle;


    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    private boolean isAiFilterValid;


    private void clearSearchFocus(View v){
        binding.searchEdit.clearFocus();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus){
        if (hasFocus)
        {
            binding.aiSearchWordContainer.setVisibility(View.VISIBLE);
            // On focus gain, the clear icon appears only when there is already text.
            if (!binding.searchEdit.getText().toString().isEmpty()){
                binding.searchWordClearIc.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            binding.aiSearchWordContainer.setVisibility(View.GONE);
            binding.searchWordClearIc.setVisibility(View.GONE);
            // The keyboard is hidden only on focus loss. Other handlers close it by clearing the
            // focus of searchEdit.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    private void onSuggestionsChanged(List<String> suggestions){
        updateSuggestionView(suggestions, false);
    }

    private void onBuyAiSearchClick(View v){
        // With a device, the purchase page also gets uid, iccid and name. Without one, it gets
        // only the plan type and ident.
        if (viewModel.device != null){
            ARouter.getInstance().build("/pay/main/ai_cloud")
                    .withInt("PAY_TYPE", 4)
                    .withString("uid", viewModel.device.getUid())
                    .withString("iccid", viewModel.device.deviceInfo.iccid)
                    .withString("name", viewModel.device.deviceInfo.nickName)
                    .withString("ident", "Premium")
                    .navigation();
        }else {
            ARouter.getInstance().build("/pay/main/ai_cloud")
                    .withInt("PAY_TYPE", 4)
                    .withString("ident", "Premium")
                    .navigation();
        }
        binding.searchEdit.clearFocus();
    }

    private void onClearHistoryClick(View v) {
        CacheDoubleUtils.getInstance().put("AI_SEARCH_HISTORY", "");
        historyList.clear();
        updateSuggestionView(historyList, true);
    }

    private void onAiSearchClick(Void v) {
        if (viewModel.hasAiSearchBar()){
                // In AI search mode the query is stored, added to history, and the current day is
                // reloaded with it.
                viewModel.aiQuery = binding.searchEdit.getText().toString();
                saveHistory();
                viewModel.chooseDate(viewModel.currTime);
                binding.searchEdit.clearFocus();
            }else if (TextUtils.equals("LiveActivity", viewModel.mBelongs)) {
            // Outside AI search mode, LiveActivity on a non-relay camera only reveals the AI
            // search icon.
            if (!viewModel.isRelayCam) {
                binding.aiSearchIc.setVisibility(View.VISIBLE);
                isDeviceHasAiSearch = true;
            }
        }
    }

    private void onAiSearchClear(Void v) {
        if (viewModel.hasAiSearchBar()) {
            // Clearing resets the query and reloads the day without the AI filter, then offers the
            // purchase dialog.
            binding.searchEdit.setText("");
            viewModel.aiQuery = "";
            viewModel.chooseDate(viewModel.currTime);
            showBuyAiSearchDialog();
        }
    }

    private void onWriteStoragePermissionRequest(PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog event) {
        requestPermissionWriteStorage();
    }

    private void onTitleDeviceChanged(String title) {
        setTitleDeviceALL(title);
    }

    private void onLoadingChanged(Integer stringRes) {
        // Zero hides the dialog. Any other value shows the generic wait text, and the resource id
        // itself is not used.
        if (stringRes == 0) {
            dismissDialog();
        } else {
            showDialog(getString(R.string.comm_com_wait));
        }
    }

    private void onCalendarTitleChanged(String title) {
        calendarTitle.setText(title);
    }

    private void onInitFileList(Void v) {
        initFileList();
    }

    private void onDeviceServiceRequest(Void v) {
        getDeviceService(false);
    }

    private void onHandlerMessage(Integer what) {
        handler.sendEmptyMessage(what);
    }

    private void onEditModeClick(Void v) {
        setEditMode();
    }

    private void showToastMessage(String msg) {
        getHelper().showMessage(msg, 3);
    }

    private void onWriteStoragePermissionResult(Boolean granted) {
        LogUtils.dTag(TAG, "requestPermissionWriteStorage() granted:"+granted);
        if (!granted) {
            // The explanation dialog appears only inside MainActivity or LiveActivity. Elsewhere a
            // denial is only logged.
            if (TextUtils.equals("MainActivity", viewModel.mBelongs) ||
                    TextUtils.equals("LiveActivity", viewModel.mBelongs)) {
                DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                        getString(R.string.comm_permission_tip_write),
                        getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes), null,
                        view1 -> new IntentUtils(getActivity()).jumpPermissionPage());
            }
        }
    }


    private void onGotoPayCloudClick0( Device device, View view) {
        gotoPayCloudService(device);
    }
    private void onGotoPayCloudClick2(Device device, View view) {
        gotoPayCloudService(device);
    }


    private void onLiteOfferClick(View v) {
        binding.playerLayoutCloudMarketing.payPremiumContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payStandardContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payBasicContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        // The Lite card is highlighted and the other three are reset before the Lite offer is
        // requested.
        binding.playerLayoutCloudMarketing.payLiteContainer.setBackgroundResource(R.drawable.bg_white_corner_stroker_orange_10);
        viewModel.getLimitedTimeOffer("Lite");
    }


    private void hideMarketingLayout(Void v) {
        binding.playerLayoutCloudMarketing.llCloudMarketing.setVisibility(View.GONE);
    }


    private void onGroupChatFailure(Throwable t) {
        LogUtils.eTag(TAG, "getIMGroup onFailure:" + t.getMessage() + t.getCause());
        dismissDialog();
    }


    private void onSuggestionClick( String suggestion, View v) {
        // Focus is cleared first, so the suggestion panel collapses and the keyboard hides before
        // the search runs.
        binding.searchEdit.clearFocus();
        binding.searchEdit.setText(suggestion);
        doAiSearch();
    }

    private ListView video_list;
    private List<String> historyList;
    private boolean isDeviceHasAiSearch = false;

    private void openGroupChat(Activity context, String groupName, BaseResponse<UbiaApiType_GetAppUserGroupReplyData.Data> data) {
        if (data != null) {
            LogUtils.dTag(TAG, "getIMGroup() response:" + data);
            // A non-null response is read through getData and its group info. The last argument is
            // true only for the InvitationComment group type.
            IMUtil.goToChat(context, data.getData().ubia_group_info.device_uid, data.getData().ubia_group_info.openim_group_id, groupName,
                    !data.getData().ubia_group_info.is_submitted_issue, "InvitationComment".equals(data.getData().ubia_group_info.group_type));
        }
    }


    private void showGuideAfterInit() {
        showGuide();
    }



private void playItem(int position) {
    LogUtils.dTag(TAG, "playItem() position = " + position);
    if (viewModel == null || position < 0 || position >= viewModel.cloudFileList.size()) {
        return;
    }
    // Without write-storage permission nothing plays, and a permission request is made instead.
    // The tap is not replayed after a grant.
    if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        if (viewModel.cloudFileList.size() > position) {
            final FileInfo cFileInfo = viewModel.cloudFileList.get(position);
            // This is a reference comparison, so tapping the row that is already playing returns
            // early and playback does not restart.
            if (getAdapter() != null && getAdapter().getCurrentFileInfo() == cFileInfo) {
                LogUtils.dTag(TAG, "playItem() click the playing item return");
                return;
            }
            // The index is recorded before the device lookup, so it changes even when the device
            // is missing and the method returns.
            viewModel.curPlayingFileIndex = position;
            Device device = DeviceManagerment.getDevice(cFileInfo.getUid());
            if (device == null) {
                return;
            }
            LogUtils.dTag(TAG, "playItem() cFileInfo.getCloud()=" + cFileInfo.getCloud());
            cFileInfo.setIndex(viewModel.curPlayingFileIndex);
            if (cFileInfo.getCloud() == 0) {// 0是未开通服务
                LogUtils.dTag(TAG, "playItem() 未开通云服务，弹窗");
                showDialogCloud0( device);
            } else if (cFileInfo.getCloud() == 2 && !cFileInfo.isCloudAvailable()) {// 2是已过期
                LogUtils.dTag(TAG, "playItem() 云服务已过期，弹窗");
                showDialogCloud2( device);
            } else {
                if (isPlayPage()) {
                    viewModel.mCloudVideoAdapter.setPlayItem(cFileInfo);
                }
                // Only subscribed or still-available files load. Any other cloud value gets only
                // the adapter highlight above.
                if (cFileInfo.getCloud() == 1 || cFileInfo.isCloudAvailable()) {
                    RxBus.getDefault().post(new PlayerEventListClickOtherVideo());
                    // Status 4 and 1 take the image branch below, and every other status is
                    // treated as video.
                    if (cFileInfo.getStatus() != 4 && cFileInfo.getStatus() != 1) {//有视频
                        LogUtils.dTag(TAG, "playItem() 点击 有视频");
                        // The handler is attached before the download starts, so the download
                        // result reaches aliHandler.
                        cFileInfo.getOss().setHandler(aliHandler);
                        if (cFileInfo.getSyncState() == 0) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            //没有缓存，去下载到手机
                            LogUtils.dTag(TAG, "playItem() 视频未缓存 下载oss:" + cFileInfo.getFileCloudPath());
                            // Device details are copied onto the file only when deviceInfo exists.
                            // Otherwise the file keeps whatever values it already had.
                            DeviceInfo deviceInfo = device.deviceInfo;
                            if (deviceInfo != null) {
                                cFileInfo.setIncar(deviceInfo.incar);
                                cFileInfo.setDeviceType(device.deviceInfo.deviceType);
                                cFileInfo.setSplit_view(device.deviceInfo.split_view);
                                cFileInfo.setVrexttype(device.deviceInfo.vrexttype);
                            }
                            cFileInfo.getOss().downloadVideoForUrl(cFileInfo, null, position);
                            viewModel.loadingVisibility.set(View.VISIBLE);
                        } else if (cFileInfo.getSyncState() == 1) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            LogUtils.dTag(TAG, "playItem() 视频已缓存 isPlayPage=" + isPlayPage() + "  fileDate" + cFileInfo.getRecordTime());
                            if (!isPlayPage()) {//去播放
                                ActivityManager.isFinishMainActivity = false;
                                LiveSingleFragmentViewModel.isToCloudActivity = true;
                                // The file list goes to the MP4 page through a cache keyed by the
                                // file's uid, not as a route extra.
                                CloudListTempDataCache.put(cFileInfo.getUid(), getJumpCloudFileList(cFileInfo.getUid()));

                                // Null query lists are replaced with empty ones, so both extras
                                // are always non-null.
                                ArrayList<String> animalQuery =viewModel.animalQuery;
                                if (null==animalQuery){
                                    animalQuery=new ArrayList<>();
                                }
                                ArrayList<SpeciesItem> speciesItems =viewModel.speciesItems;
                                if (null==speciesItems){
                                    speciesItems=new ArrayList<>();
                                }

                                ARouter.getInstance().build("/player/playback/activity/mp4")
                                        .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
                                        .withString("path", cFileInfo.getFileLocatPath())
                                        .withString("device_uid", cFileInfo.getUid())
                                        .withLong("fileDate", viewModel.startTime * 1000L)
                                        .withInt("position", cFileInfo.getPositionInMyDevice())
                                        .withInt("startTime", viewModel.startTime)
                                        .withInt("endTime", viewModel.endTime)
                                        .withInt("etUtc", getJumpEtUtc(cFileInfo.getUid()))
                                        .withBoolean("is_all", viewModel.is_all)
                                        .withString("ai_query_text", viewModel.aiQuery)
                                        .withStringArrayList("animalQuery", animalQuery)
                                        .withSerializable("speciesItems",speciesItems)
                                        .navigation();
                            } else {//播放设备页
                                // On the play page a cached video starts through the
                                // download-success event. Only status 3 or 2 posts it and
                                // refreshes the list.
                                if (cFileInfo.getStatus() == 3 || cFileInfo.getStatus() == 2) {
                                    RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_VIDEO_DOWNLOAD_CACHE_SUCCESS", cFileInfo));
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    } else {//图片
                        //未下载过  先去云端下载图片，再播放
                        if (cFileInfo.getSyncState() == 0) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            LogUtils.dTag(TAG, "playItem() 播放图片，无缓存，去下载到缓存");
                            DeviceInfo deviceInfo = device.deviceInfo;
                            if (deviceInfo != null) {
                                cFileInfo.setIncar(deviceInfo.incar);
                                cFileInfo.setDeviceType(device.deviceInfo.deviceType);
                                cFileInfo.setSplit_view(device.deviceInfo.split_view);
                                cFileInfo.setVrexttype(device.deviceInfo.vrexttype);
                            }
                            final String cloudImageUrl = cFileInfo.getCloud_image_url();
                            final String fileCloudHdImageUrl = cFileInfo.getFileCloudHdImageUrl();
                            LogUtils.dTag(TAG, "playItem()  cloudImageUrl=" + cloudImageUrl);
                            LogUtils.dTag(TAG, "playItem()  fileCloudHdImageUrl=" + fileCloudHdImageUrl);
                            // Status 4 downloads the HD image URL, and other image files use the
                            // normal cloud image URL.
                            if (cFileInfo.getStatus() == 4) {
                                cFileInfo.getOss().downloadForUrl(getContext(), null, false, cFileInfo.getFileCloudHdImageUrl(), cFileInfo);
                            } else {
                                cFileInfo.getOss().downloadForUrl(getContext(), null, false, cFileInfo.getCloud_image_url(), cFileInfo);
                            }
                            viewModel.loadingVisibility.set(View.VISIBLE);
                        } else if (cFileInfo.getSyncState() == 1) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            LogUtils.dTag(TAG, "playItem() 播放图片，有缓存，去起播");
                            // A cached image is started by sending message 257 with the file.
                            // Nothing happens if aliHandler is null.
                            if (aliHandler != null) {
                                Message message = new Message();
                                message.what = 257;
                                message.obj = cFileInfo;
                                aliHandler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        }
    } else {
        requestPermissionWriteStorage();
    }
}

    /**
     * History is kept newest first with no duplicates. Empty text leaves the list unchanged but
     * still writes the cache and refreshes the suggestions.
     */
    private void saveHistory() {
        if (null == historyList) {
            historyList = new ArrayList<>();
        }
        String currentWord = binding.searchEdit.getText().toString();
        if (!currentWord.isEmpty()){
            historyList.remove(currentWord);
            // Removing the duplicate first means a repeated word just moves to the front. With ten
            // distinct entries and a new word, entry 9 is dropped and the new word is inserted at
            // 0, so the list stays at ten.
            if (historyList.size() >= 10) {
                historyList.remove(9);
            }
            historyList.add(0,currentWord);
        }
        String historyJson = new Gson().toJson(historyList);
        LogUtils.dTag(TAG, "saveHistory:" + historyJson);
        CacheDoubleUtils.getInstance().put("AI_SEARCH_HISTORY", historyJson);
        updateSuggestionView(historyList, true);
    }

    /**
     * 布局完成后把列表滚动到指定位置
     */
    private void scrollAfterLayout(int position) {
        // The listener removes itself on the first layout, so the scroll happens once. The
        // position is checked against the adapter count because the list may be shorter by then.
        video_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                video_list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (position < viewModel.mCloudVideoAdapter.getCount()) {
                    video_list.setSelectionFromTop(position, 0);
                }
            }
        });
    }

    /**
     * This toggles selection. The first call selects every available file by its list index, and
     * the second leaves the selection empty. Files that are not available are never selected.
     */
    private void selectAllVideo(){
        viewModel.mCloudVideoAdapter.mSelectList.clear();
        CloudVideoAdapter mCloudVideoAdapter = viewModel.mCloudVideoAdapter;
        if (mCloudVideoAdapter.isAllSelect){
            mCloudVideoAdapter.isAllSelect=false;
        }else {
            for (int i = 0; i < viewModel.cloudFileList.size(); i++) {
                if (viewModel.cloudFileList.get(i).isCloudAvailable()){
                    viewModel.mCloudVideoAdapter.mSelectList.add(i);
                }
            }
            viewModel.mCloudVideoAdapter.isAllSelect=true;
        }
        updateDeleteTv(viewModel.mCloudVideoAdapter.mSelectList.size());
        notifyDataSetChanged();
    }

}
