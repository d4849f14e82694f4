/*
 * Plays one MP4, either an album file or a cloud recording, in a player fragment in the upper
 * frame, and switches the lower frame between a cloud video list and a map fragment. initParam
 * copies the intent extras into fields, and initData then sets the title and subtitle and builds
 * the fragments from those fields. onNewIntent runs the same two steps again, so one instance
 * reloads for each new intent. RxBus events switch the lower frame between list and map and set
 * the expand-status button. Opening or closing the expand status through that button is posted
 * back as an event. Orientation changes show or hide the title bar, subtitle and bottom page.
 */
package cn.sylato.player.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.SpeciesItem;
import cn.sylato.mv.data.busevent.PlayerEventFinishMapFragment;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandSetStatus;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandStatus;
import cn.sylato.mv.data.busevent.PlayerMapEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.fragment.AMapFragment;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.player.fragment.MapFragment;
import cn.sylato.player.fragment.PlayerMp4Fragment;
import cn.sylato.player.util.CloudListTempDataCache;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragments are kept in fields so that later transactions show or hide the same instances
 * instead of adding new ones to foundFrameLayout.
 */
@Route(path = "/player/playback/activity/mp4")
public class PlaybackMp4Activity extends BaseSingleActivity {
    /**
     * The identity hash in the tag keeps log lines from two live instances of this activity apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private boolean onSeekbar = false;
    private ProgressDialog progressDialog;
    /**
     * Both map fields target foundFrameLayout; showMapFragment picks which one to use according to
     * whether Google support is reported.
     */
    private AMapFragment mAMapFragment;
    private PlayerMp4Fragment mPlayerMp4Fragment;
    private LiveCloudListMvFragment cloudSaveVideoListFragment;
    /**
     * Set to true once the list or a map has been shown, and never set back to false in this
     * class. From then on checkShowBottomPage, also run on a return to portrait, will reveal
     * event_ll again.
     */
    private boolean mIsNeedShowBottomPage;
    private String mDevUid;
    /**
     * Stays -1 when the intent has no "position" extra; it is only passed on to the list fragment.
     */
    private int mp4Index;
    private long recordTime;
    private ImageView ivExpandStatusView;
    //jump data
    private int mJumpStartTime;
    private int mJumpEndTime;
    private int mJumpEtUtc;
    private boolean mJumpIsALl;
    private ArrayList<FileInfo> mJumpCloudList;

    //参数
    private String mPlaybackMp4PageType;//播放页的页面类型（album|cloud）
    private String mp4Path = "";//播放直接指定视频的地址
    public boolean isShowDeviceName = false;
    private boolean mHideCloudListTop;
    private String aiSearchKey;
    public ArrayList<SpeciesItem> speciesItems;
    private ArrayList<String> animalQuery;

    private ProgressBar videoProgressBar;
    private MapFragment mapFragment;

    /**
     * Debounce: lastClickTime is updated even for ignored clicks. Clicks at 1000, 1200 and 1400 ms
     * give 200 ms gaps, so only the first acts. The very first click compares against 0, so it
     * always passes.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        public long lastClickTime;

        @Override
        public void onClick(View v) {
            long curTime = System.currentTimeMillis();
            long cosTime = curTime - lastClickTime;
            lastClickTime = curTime;
            LogUtils.dTag(getTag(PlaybackMp4Activity.this), "cosTime=" + cosTime);
            // 忽略 300ms 内的重复点击
            if (cosTime < 300) {
                return;
            }
            // The toggle reads the player fragment's mIsExpendStatusOpen flag, not the icon, so
            // the two can only differ until the fragment reports its state.
            if (isExpandStatusOpenOf(PlaybackMp4Activity.this)) {
                closeExpandStatusOf(PlaybackMp4Activity.this);
            } else {
                openExpandStatusOf(PlaybackMp4Activity.this);
            }
        }
    };

    /**
     * 显示底部页面
     */
    private void checkShowBottomPage() {
        // event_ll is looked up on each call and may be absent from the layout, hence the null
        // check.
        if (mIsNeedShowBottomPage) {
            if (findViewById(R.id.event_ll) != null) {
                findViewById(R.id.event_ll).setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Only album pages whose path names an existing file get a subtitle. Its date, time,
     * description and type icon all come from parsing the file name with PlayerUtils.
     */
    private void checkShowSubTitleView(){
        if("album".equals(mPlaybackMp4PageType)){
            File file = new File(mp4Path);
            if (file != null && file.exists()) {
                String fileName = file.getName();
                findViewById(R.id.rl_sub_title).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_date_time_desc)).setText(PlayerUtils.getDateFromFileName(fileName) + " " + PlayerUtils.getTimeFromFileName(fileName) + " " + PlayerUtils.getDescFromFileName(fileName));
                findViewById(R.id.iv_file_type).setBackgroundResource(PlayerUtils.getLocalSinglePlayPageFileTypeRes(fileName));
            }
        }
    }

    /**
     * Closing has no device check: the icon changes and the closed state is posted in every case.
     */
    private void expandStatusClose() {
        ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_close);
        RxBus.getDefault().post(new PlayerEventPlayPageExpandSetStatus(false));
    }

    /**
     * Opening acts only when the player fragment's view model is a PlayerMp4ViewModel for a
     * two-camera device. Otherwise, including before the view model exists, nothing changes and no
     * event is posted.
     */
    private void expandStatusOpen() {
        boolean isTwoCamera = false;
        if (null != mPlayerMp4Fragment) {
            BaseViewModel viewModel = mPlayerMp4Fragment.viewModel;
            if (null != viewModel && viewModel instanceof PlayerMp4ViewModel) {
                isTwoCamera = DeviceUtil.is2Camera(((PlayerMp4ViewModel) viewModel).deviceInfo);
            }
        }
        if (isTwoCamera) {
            ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_open);
            RxBus.getDefault().post(new PlayerEventPlayPageExpandSetStatus(true));
        }
    }

    /**
     * The first call adds the fragment with uid and owner arguments; later calls only show it. The
     * cloud list is hidden in the same transaction, but the Google map fragment is not touched.
     */
    private void getAMap() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mAMapFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDevUid);
            bundle.putString("MapFragmentBelongs", getMapFragmentBelongs());
            mAMapFragment = new AMapFragment();
            mAMapFragment.setArguments(bundle);
            ft.add(R.id.foundFrameLayout, mAMapFragment);
        } else {
            ft.show(mAMapFragment);
        }
        if (cloudSaveVideoListFragment != null) {
            ft.hide(cloudSaveVideoListFragment);
        }
        ft.commit();
    }

    /**
     * Same flow as getAMap, but for the Google map fragment; the AMap fragment is left as it is.
     */
    private void getMap() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mapFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDevUid);
            bundle.putString("MapFragmentBelongs", getMapFragmentBelongs());
            mapFragment = new MapFragment();
            mapFragment.setArguments(bundle);
            ft.add(R.id.foundFrameLayout, mapFragment);
        } else {
            ft.show(mapFragment);
        }
        if (cloudSaveVideoListFragment != null) {
            ft.hide(cloudSaveVideoListFragment);
        }
        ft.commit();
    }

    /**
     * Maps "cloud" to "cloudPlayback" and "album" to "album". Any other page type, null included,
     * becomes an empty string.
     */
    @NonNull
    private String getMapFragmentBelongs() {
        String mapFragmentBelongs;
        if ("cloud".equals(mPlaybackMp4PageType)) {
            mapFragmentBelongs = "cloudPlayback";
        } else if ("album".equals(mPlaybackMp4PageType)) {
            mapFragmentBelongs = "album";
        } else {
            mapFragmentBelongs = "";
        }
        return mapFragmentBelongs;
    }

    private void hideBottomPage() {
        if (findViewById(R.id.event_ll) != null) {
            findViewById(R.id.event_ll).setVisibility(View.GONE);
        }
    }

    private void hideSubTitleView(){
        findViewById(R.id.rl_sub_title).setVisibility(View.GONE);
    }

    /**
     * The layout must already be set, because each step looks up views. The list fragment is
     * rebuilt before the player fragment, and both take their arguments from the fields initParam
     * just filled.
     */
    private void initData() {

        TextView titleView = (TextView) findViewById(R.id.title);
        // Cloud pages hide the subtitle. checkShowSubTitleView below only acts for album pages, so
        // it never shows the subtitle again here.
        if ("cloud".equals(mPlaybackMp4PageType)) {
            titleView.setText(R.string.player_cloud_video);
            hideSubTitleView();
        } else if ("album".equals(mPlaybackMp4PageType)) {
            titleView.setText(R.string.player_album);
        } else {
            // An unrecognised page type is shown as the title text itself.
            titleView.setText(mPlaybackMp4PageType);
        }
        checkShowSubTitleView();
        ivExpandStatusView = findViewById(R.id.iv_expand_status_view);
        ivExpandStatusView.setOnClickListener(expandClickListener);
        hideBottomPage();
        // The old list fragment is removed so a new one is built with this intent's arguments.
        // With an empty uid this block is skipped, and any list fragment left from an earlier
        // intent stays as it is.
        if (!TextUtils.isEmpty(mDevUid)) {
            if (cloudSaveVideoListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(cloudSaveVideoListFragment).commit();
            }
            cloudSaveVideoListFragment = null;
            showVideoList();
        }
        // Clearing the field makes showPlayFragment build a fresh player fragment with the new
        // arguments. Resetting the flag makes the next focus gain measure the space under the
        // player again.
        mPlayerMp4Fragment = null;
        hasSetMaxHeightRemainBottom = false;
        showPlayFragment();
    }

    /**
     * Missing extras fall back to defaults: null strings and lists, -1 for position, 0 for the
     * times and record date, and false for the booleans.
     */
    private void initParam() {
        mPlaybackMp4PageType = getIntent().getStringExtra("KEY_PLAYBACK_MP4_PAGE_TYPE");
        mDevUid = getIntent().getStringExtra("device_uid");
        mp4Path = getIntent().getStringExtra("path");
        isShowDeviceName = getIntent().getBooleanExtra("showDeviceName", false);
        mHideCloudListTop = getIntent().getBooleanExtra("hideCloudListTop", false);
        // The cloud list is handed over through CloudListTempDataCache keyed by device uid, not
        // through the intent, and it is removed on read. If nothing is cached, mJumpCloudList is
        // null, so a new intent without a list does not reuse the old one.
        ArrayList<FileInfo> jumpCloudList = CloudListTempDataCache.getAndRemove(mDevUid);
        mJumpCloudList = jumpCloudList;
        mp4Index = getIntent().getIntExtra("position", -1);
        mJumpStartTime = getIntent().getIntExtra("startTime", 0);
        mJumpEndTime = getIntent().getIntExtra("endTime", 0);
        mJumpEtUtc = getIntent().getIntExtra("etUtc", 0);
        mJumpIsALl = getIntent().getBooleanExtra("is_all", false);
        recordTime = getIntent().getLongExtra("fileDate", 0);
        aiSearchKey = getIntent().getStringExtra("ai_query_text");
        animalQuery = getIntent().getStringArrayListExtra("animalQuery");
        // This cast is unchecked; the field is null when the extra is absent.
        speciesItems = ((ArrayList<SpeciesItem>) getIntent().getSerializableExtra("speciesItems"));
        // 打印所有传入的参数
        LogUtils.dTag(TAG, "=== PlaybackMp4Activity 参数开始 ===");
        LogUtils.dTag(TAG, "mPlaybackMp4PageType: " + mPlaybackMp4PageType);
        LogUtils.dTag(TAG, "mDevUid: " + mDevUid);
        LogUtils.dTag(TAG, "mp4Path: " + mp4Path);
        LogUtils.dTag(TAG, "isShowDeviceName: " + isShowDeviceName);
        LogUtils.dTag(TAG, "mJumpCloudList: " + (mJumpCloudList != null ? "size=" + mJumpCloudList.size() : "null"));
        LogUtils.dTag(TAG, "mp4Index: " + mp4Index);
        LogUtils.dTag(TAG, "mJumpStartTime: " + mJumpStartTime);
        LogUtils.dTag(TAG, "mJumpEndTime: " + mJumpEndTime);
        LogUtils.dTag(TAG, "mJumpEtUtc: " + mJumpEtUtc);
        LogUtils.dTag(TAG, "mJumpIsALl: " + mJumpIsALl);
        LogUtils.dTag(TAG, "recordTime: " + recordTime);
        LogUtils.dTag(TAG, "aiSearchKey: " + aiSearchKey);
        LogUtils.dTag(TAG, "animalQuery: " + animalQuery);
        LogUtils.dTag(TAG, "=== PlaybackMp4Activity 参数结束 ===");
    }

    /**
     * With no player fragment the status counts as closed, so the button then tries to open it.
     */
    private boolean isCurExpandStatusOpen() {
        return mPlayerMp4Fragment != null && mPlayerMp4Fragment.mIsExpendStatusOpen;
    }

    /**
     * While a map is shown the expand button is hidden, and the bottom page is marked as needed.
     */
    private void showMapFragment() {
        if (UbiaAppUtils.isSupportGoogle(this)) {
            getMap();
        } else {
            getAMap();
        }
        ivExpandStatusView.setVisibility(View.GONE);
        mIsNeedShowBottomPage = true;
        checkShowBottomPage();
    }

    /**
     * Arguments are attached only when a new fragment is built. replace drops whatever was in
     * playerFrameLayout, including a previous player fragment.
     */
    private void showPlayFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mPlayerMp4Fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_PLAYBACK_MP4_PAGE_TYPE", mPlaybackMp4PageType);
            bundle.putString("device_uid", mDevUid);
            bundle.putString("path", mp4Path);
            mPlayerMp4Fragment = new PlayerMp4Fragment();
            mPlayerMp4Fragment.setArguments(bundle);
        }
        ft.replace(R.id.playerFrameLayout, mPlayerMp4Fragment);
        ft.commit();
    }

    /**
     * Without a device uid there is no list to show. Both maps are hidden, the bottom page is
     * hidden, and the method returns before mIsNeedShowBottomPage is set.
     */
    private void showVideoList() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (TextUtils.isEmpty(mDevUid)) {
            if (mapFragment != null) {
                ft.hide(mapFragment);
            }
            if (mAMapFragment != null) {
                ft.hide(mAMapFragment);
            }
            ft.commit();
            hideBottomPage();
            return;
        }
        if (cloudSaveVideoListFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUid);
            bundle.putLong("fileDate", recordTime);
            // The list goes back into CloudListTempDataCache under the same uid, because initParam
            // removed it on read. The bundle carries the other jump values but not the list.
            CloudListTempDataCache.put(mDevUid, mJumpCloudList);
            bundle.putInt("position", mp4Index);
            bundle.putInt("startTime", mJumpStartTime);
            bundle.putInt("endTime", mJumpEndTime);
            bundle.putInt("etUtc", mJumpEtUtc);
            bundle.putBoolean("is_all", mJumpIsALl);
            bundle.putString("cloud_from", "PlaybackMp4Activity");
            bundle.putBoolean("showDeviceName", isShowDeviceName);
            bundle.putBoolean("hideCloudListTop", mHideCloudListTop);
            bundle.putString("ai_query_text", aiSearchKey);
            bundle.putStringArrayList("animalQuery", animalQuery);
            bundle.putSerializable("speciesItems", speciesItems);
            cloudSaveVideoListFragment = new LiveCloudListMvFragment();

            cloudSaveVideoListFragment.setArguments(bundle);
            ft.add(R.id.foundFrameLayout, cloudSaveVideoListFragment);
        } else {
            // Returning from a map: the existing list is shown again and whichever map fragment
            // exists is hidden in the same commit.
            ft.show(cloudSaveVideoListFragment);
            if (mapFragment != null) {
                ft.hide(mapFragment);
            }

            if (mAMapFragment != null) {
                ft.hide(mAMapFragment);
            }
        }
        ft.commit();
        // The expand button is made visible only for a two-camera device. This method never hides
        // it, so an earlier visibility stays.
        if (null != mPlayerMp4Fragment) {
            BaseViewModel viewModel = mPlayerMp4Fragment.viewModel;
            if (null != viewModel && viewModel instanceof PlayerMp4ViewModel) {
                if (DeviceUtil.is2Camera(((PlayerMp4ViewModel) viewModel).deviceInfo)) {
                    ivExpandStatusView.setVisibility(View.VISIBLE);
                }
            }
        }
        mIsNeedShowBottomPage = true;
        checkShowBottomPage();
    }

    /**
     * True only while super.onBackPressed runs, so a finish reached from that back press does not
     * call the player fragment's onBackPressed a second time.
     */
    private boolean mIsBackHandling;

    @Override
    public void finish() {
        // Both finish and onBackPressed notify the player fragment first, so it runs its back
        // handling before the activity closes; finish skips it while a back press is handled.
        if (mPlayerMp4Fragment != null && !mIsBackHandling)
            mPlayerMp4Fragment.onBackPressed();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (mPlayerMp4Fragment != null)
            mPlayerMp4Fragment.onBackPressed();
        // The finally block clears the flag even if the back press throws, so later finish calls
        // still notify the fragment.
        mIsBackHandling = true;
        try {
            super.onBackPressed();
        } finally {
            mIsBackHandling = false;
        }
    }


    /**
     * In portrait the status bar and title bar come back, the subtitle returns for album files
     * only, and the bottom page returns only once a list or map has been shown. In landscape all
     * of these are hidden.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag("onConfigurationChanged()");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            BarUtils.setStatusBarVisibility(this, true);
        } else {
            BarUtils.setStatusBarVisibility(this, false);
        }
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            checkShowSubTitleView();
        }else{
            hideSubTitleView();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            checkShowBottomPage();
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        } else {
            hideBottomPage();
            findViewById(R.id.titleBar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_playback_mp4);
        initParam();
        initData();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.dTag(TAG, "onNewIntent()");
        setIntent(intent);

        initParam();
        initData();
    }

    /**
     * These static helpers forward to the instance; the anonymous click listener calls its
     * activity through them.
     */
    public static String getTag(PlaybackMp4Activity playbackMp4Activity) {
        return playbackMp4Activity.TAG;
    }

    public static void closeExpandStatusOf(PlaybackMp4Activity playbackMp4Activity) {
        playbackMp4Activity.expandStatusClose();
    }

    public static void openExpandStatusOf(PlaybackMp4Activity playbackMp4Activity) {
        playbackMp4Activity.expandStatusOpen();
    }

    public static boolean isExpandStatusOpenOf(PlaybackMp4Activity playbackMp4Activity) {
        return playbackMp4Activity.isCurExpandStatusOpen();
    }

    // maxHeightRemainBottom 为 playerFrameLayout 距离屏幕底部的初始高度，在 onWindowFocusChanged 回调中获取。
    protected boolean hasSetMaxHeightRemainBottom = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.dTag(TAG, "onWindowFocusChanged() hasFocus=" + hasFocus);
        // The distance is measured once, on the first focus gain that happens with a player
        // fragment present. Each new player fragment resets the flag, so it is measured again for
        // that fragment.
        if (hasFocus && !hasSetMaxHeightRemainBottom) {
            if (null != mPlayerMp4Fragment) {
                // The distance is measured from the top of playerFrameLayout to the bottom of the
                // screen and handed to the current player fragment.
                int maxHeightRemainBottom = PlayerUtils.calculateViewTopToBottomDistance(findViewById(R.id.playerFrameLayout));
                mPlayerMp4Fragment.setMaxHeightRemainBottom(maxHeightRemainBottom);
                hasSetMaxHeightRemainBottom = true;
            }
        }
    }

    /**
     * Each subscription is added through addSubscribe and observed on the main thread, since every
     * handler changes views or fragments.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventFinishMapFragment.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventFinishMapFragment -> {
                    // When the map fragment finishes, the list comes back and an open of the
                    // expand status is requested, which only acts for two-camera devices.
                    showVideoList();
                    openExpandStatusOf(PlaybackMp4Activity.this);
                }));

        // Actions other than 0 and 1 are ignored.
        addSubscribe(RxBus.getDefault().toObservable(PlayerMapEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerMapEvent -> {
                    // 0：关闭地图页，1：显示地图页
                    if (playerMapEvent.getAction() == 0) {
                        showVideoList();
                        openExpandStatusOf(PlaybackMp4Activity.this);
                    } else if (playerMapEvent.getAction() == 1) {
                        // The map replaces the list in the lower frame, and the expand status is
                        // closed while the map is shown.
                        showMapFragment();
                        closeExpandStatusOf(PlaybackMp4Activity.this);
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPlayPageExpandStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventPlayPageExpandStatus -> {
                    //当activity不在前台时，没有必要处理
                    if (isOnActive) {
                        // For cloud pages the icon follows the reported open state. Album pages
                        // always hide it, and other page types leave it unchanged.
                        if (playerEventPlayPageExpandStatus.isNeedShow()) {
                            if ("cloud".equals(mPlaybackMp4PageType)) {
                                ivExpandStatusView.setVisibility(View.VISIBLE);
                                ivExpandStatusView.setBackgroundResource(playerEventPlayPageExpandStatus.isExpendStatusOpen() ? R.drawable.player_ic_expand_status_open : R.drawable.player_ic_expand_status_close);
                            } else if ("album".equals(mPlaybackMp4PageType)) {
                                ivExpandStatusView.setVisibility(View.GONE);
                            }
                        } else {
                            ivExpandStatusView.setVisibility(View.GONE);
                        }
                    }
                }));
    }
}
