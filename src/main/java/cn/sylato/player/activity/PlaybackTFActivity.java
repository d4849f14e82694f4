/*
 * Hosts playback of one device's memory-card recordings. The player fragment sits in the top
 * container, and the lower container switches between an event-list fragment and one of two map
 * fragments. onCreate reads the launch extras, looks up the device, then adds the list and the
 * player. After that, RxBus events registered in registerRxBus swap the list and the map and open
 * or close the expand toggle. Back navigation first offers the list fragment a chance to
 * intercept, then tells the player fragment before the screen closes. Public methods let other
 * code push timeline data to the player and change the super-HD title.
 */
package cn.sylato.player.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventAppOnForeground;
import cn.sylato.mv.data.busevent.PlayerEventFinishMapFragment;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandSetStatus;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandStatus;
import cn.sylato.mv.data.busevent.PlayerMapEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.fragment.AMapFragment;
import cn.sylato.player.fragment.LiveEventListFragment;
import cn.sylato.player.fragment.MapFragment;
import cn.sylato.player.fragment.PlayerTFFragment;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.PlayerTFViewModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach this screen through this ARouter path and pass device_uid, path, position,
 * playStartTimestamp, fileDate, tfCardList and downloadstates as extras, which onCreate reads.
 */
@Route(path = "/player/playback/activity/tf")
public class PlaybackTFActivity extends BaseSingleActivity {
    /**
     * The identity hash is appended so log lines from two instances of this activity can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName()  + "@" + Integer.toHexString(hashCode());
    private PlayerTFFragment mPlayerTFFragment;
    private MapFragment mapFragment;
    private AMapFragment mAMapFragment;
    private LiveEventListFragment liveEventListFragment;
    private Device mDevice;
    private String mDevUid;
    /**
     * The four jump fields come straight from the intent and are only forwarded into the list
     * fragment's arguments, and only when the device and its info exist.
     */
    private long mJumpFileDate;
    private int mJumpPlayIndex;
    private int mJumpPlayStartTimestamp;
    private ArrayList<EventResult> mJumpEventFileList;
    private int downloadStates;
    private ProgressBar videoProgressBar;
    private ImageView ivExpandStatusView;
    private boolean onSeekbar = false;
    private ProgressDialog progressDialog;
    /**
     * Starts empty but is overwritten in onCreate, becoming null if the "path" extra is absent; it
     * is handed to the player fragment unchanged.
     */
    private String mp4Path = "";

    private ViewGroup llCardSuperHd;
    private TextView tvCardSuperHd;

    /**
     * If the list fragment consumes the back action (it returns true), the screen stays open;
     * otherwise the base class's back handling runs.
     */
    @Override
    public void back(View view){
        LogUtils.dTag(TAG, "back()");
        if(liveEventListFragment!=null && liveEventListFragment.onBackPressedIntercept()){
            LogUtils.dTag(TAG, "back() return");
            return;
        }
        super.back(view);
    }


    /**
     * Every way of closing, including the foreground event, passes through here, so the player
     * fragment is always told before the activity finishes.
     */
    @Override
    public void finish() {
        LogUtils.dTag(TAG, "finish()");
        if(mPlayerTFFragment != null){
            mPlayerTFFragment.onBackPressed();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        LogUtils.dTag(TAG, "onBackPressed()");
        if(liveEventListFragment!=null && liveEventListFragment.onBackPressedIntercept()){
            LogUtils.dTag(TAG, "onBackPressed() return");
            return;
        }
        if(mPlayerTFFragment != null){
            mPlayerTFFragment.onBackPressed();
        }
        super.onBackPressed();
    }

    /**
     * Portrait shows the status bar, title bar and event area; landscape hides all three so the
     * player can take the screen. event_ll is null-checked because the layout may lack it, while
     * titleBar is assumed present.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            BarUtils.setStatusBarVisibility(this, true);
        } else {
            BarUtils.setStatusBarVisibility(this, false);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (findViewById(R.id.event_ll) != null) {
                findViewById(R.id.event_ll).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        } else {
            if (findViewById(R.id.event_ll) != null) {
                findViewById(R.id.event_ll).setVisibility(View.GONE);
            }
            findViewById(R.id.titleBar).setVisibility(View.GONE);
        }
    }

    /**
     * The list is shown before the player is created, so showVideoList's expand-view block is
     * skipped here; this matters because ivExpandStatusView is only looked up afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_playback_tf);
        mDevUid = getIntent().getStringExtra("device_uid");
        // May be null for an unknown uid, in which case the super-HD control stays hidden and the
        // list fragment gets only the uid.
        mDevice = DeviceManagerment.getDevice(mDevUid);
        mp4Path = getIntent().getStringExtra("path");
        mJumpPlayIndex = getIntent().getIntExtra("position",0);
        mJumpPlayStartTimestamp  = getIntent().getIntExtra("playStartTimestamp",0);
        mJumpFileDate = getIntent().getLongExtra("fileDate",0);
        mJumpEventFileList = getIntent().getParcelableArrayListExtra("tfCardList");
        downloadStates = getIntent().getIntExtra("downloadstates",0);
        TextView textView = findViewById(R.id.title);
        textView.setText(R.string.player_sdcard);
        llCardSuperHd = findViewById(R.id.ll_title_card_super_hd);
        tvCardSuperHd = findViewById(R.id.tvCardSuperHd);
        if(mDevice != null && DeviceUtil.isAOVInCarApModeSupportSuperHd(mDevice.deviceInfo)){
            llCardSuperHd.setVisibility(View.VISIBLE);
            llCardSuperHd.setOnClickListener(cardSuperHdClickListener);
        }
        showVideoList();
        showPlayFragment();
        ivExpandStatusView = findViewById(R.id.iv_expand_status_view);
        ivExpandStatusView.setOnClickListener(expandClickListener);
    }

    /**
     * Unlike opening, closing is unconditional: the icon changes and the set-status(false) event
     * is posted whatever the device type.
     */
    private void expandStatusClose(){
        ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_close);
        RxBus.getDefault().post(new PlayerEventPlayPageExpandSetStatus(false));
    }

    /**
     * Opening only takes effect for two-camera devices, as judged from the player view model's
     * deviceInfo; otherwise nothing changes and no event is posted.
     */
    private void expandStatusOpen() {
        if(mPlayerTFFragment!=null && mPlayerTFFragment.viewModel !=null && mPlayerTFFragment.viewModel instanceof PlayerTFViewModel){
            if(DeviceUtil.is2Camera(((PlayerTFViewModel)mPlayerTFFragment.viewModel).deviceInfo)){
                ivExpandStatusView.setBackgroundResource(R.drawable.player_ic_expand_status_open);
                RxBus.getDefault().post(new PlayerEventPlayPageExpandSetStatus(true));
            }
        }

    }

    /**
     * Debounced toggle: lastClickTime starts at 0, so the first tap passes. It is updated even on
     * ignored taps, so taps at 1000, 1200 and 1400 ms give gaps of 200 and 200, and only the first
     * tap acts.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        public long lastClickTime;

        @Override
        public void onClick(final View v) {
            // 按钮点击间隔不能太快
            long time = System.currentTimeMillis();
            long cosTime = time - lastClickTime;
            lastClickTime = time;
            LogUtils.dTag(TAG, "cosTime=" + cosTime);
            if (cosTime < 300) {
                return;
            }
            // The current state is read from the player fragment's flag rather than from the icon,
            // so the two cannot drift apart here.
            if (isCurExpandStatusOpen()) {
                expandStatusClose();
            } else {
                expandStatusOpen();
            }
        }
    };

    /**
     * Uses the same 300 ms debounce as the expand toggle and only forwards the tap to the list
     * fragment.
     */
    View.OnClickListener cardSuperHdClickListener = new View.OnClickListener() {
        public long lastClickTime;

        @Override
        public void onClick(final View v) {
            // 按钮点击间隔不能太快
            long time = System.currentTimeMillis();
            long cosTime = time - lastClickTime;
            lastClickTime = time;
            LogUtils.dTag(TAG, "cosTime=" + cosTime);
            if (cosTime < 300) {
                return;
            }
            if(liveEventListFragment!=null){
                liveEventListFragment.onClickCardSuperHd();
            }
        }

    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ensures the player fragment is told its remaining height only once, on the first focus gain
     * after the fragment exists, when the layout has real sizes.
     */
    protected boolean hasSetMaxHeightRemainBottom = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.dTag(TAG, "onWindowFocusChanged() hasFocus="+hasFocus);
        if (hasFocus) {
            if(!hasSetMaxHeightRemainBottom){
                if(mPlayerTFFragment != null){
                    // The distance is measured from the top of the player container to the bottom
                    // of the screen area, as computed by PlayerUtils.
                    mPlayerTFFragment.setMaxHeightRemainBottom(PlayerUtils.calculateViewTopToBottomDistance(findViewById(R.id.playerFrameLayout)));
                    hasSetMaxHeightRemainBottom = true;
                }
            }
        }
    }

    @Override
    public void registerRxBus(){
        super.registerRxBus();
        // When the map fragment finishes, the list comes back and the expand toggle is reopened if
        // the device allows it.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventFinishMapFragment.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    showVideoList();
                    expandStatusOpen();
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerMapEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Action 0 returns to the list and action 1 shows the map and closes the
                    // expand toggle; any other action value is ignored.
                    if(event.getAction() == 0){
                        showVideoList();
                        expandStatusOpen();
                    }else  if(event.getAction() == 1){
                        showMapFragment();
                        expandStatusClose();
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPlayPageExpandStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventPlayPageExpandStatus -> {
                    // Updates are applied only while the base class's isOnActive flag is set, so
                    // events arriving in the background leave the toggle untouched.
                    if(isOnActive){
                        if (playerEventPlayPageExpandStatus.isNeedShow()) {
                            ivExpandStatusView.setVisibility(View.VISIBLE);
                            ivExpandStatusView.setBackgroundResource(playerEventPlayPageExpandStatus.isExpendStatusOpen() ? R.drawable.player_ic_expand_status_open : R.drawable.player_ic_expand_status_close);
                        } else {
                            ivExpandStatusView.setVisibility(View.GONE);
                        }
                    }
                }));

        // A return to the foreground closes this screen through finish.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventAppOnForeground.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventAppOnForeground -> {
                    LogUtils.dTag(TAG,"PlayerEventAppOnForeground");
                    finish();
                }));

    }

    private boolean isCurExpandStatusOpen(){
        return mPlayerTFFragment!=null && mPlayerTFFragment.mIsExpendStatusOpen;
    }

    /**
     * On the first call the list fragment is created with its arguments and added; later calls
     * only show it and hide whichever map fragment exists. The commit is asynchronous, so the
     * change appears after the current message.
     */
    private void showVideoList(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(liveEventListFragment==null){
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUid);
            if(mDevice!=null){
                DeviceInfo deviceInfo = mDevice.deviceInfo;
                if(deviceInfo!=null){
                    bundle.putString("devName", deviceInfo.nickName);
                    bundle.putInt("position",mJumpPlayIndex);
                    bundle.putInt("playStartTimestamp",mJumpPlayStartTimestamp);
                    bundle.putLong("fileDate",mJumpFileDate);
                    bundle.putParcelableArrayList("tfCardList", mJumpEventFileList);
                }
            }
            liveEventListFragment = new LiveEventListFragment();
            liveEventListFragment.setArguments(bundle);
            ft.add(R.id.foundFrameLayout,liveEventListFragment);
        }else{
            ft.show(liveEventListFragment);
            if(mapFragment!=null){
                ft.hide(mapFragment);
            }
            if(mAMapFragment!=null){
                ft.hide(mAMapFragment);
            }
        }

        ft.commit();

        // The expand toggle is revealed for two-camera devices, undoing the hide done when the map
        // was shown.
        if(mPlayerTFFragment != null && mPlayerTFFragment.viewModel != null &&  mPlayerTFFragment.viewModel instanceof PlayerTFViewModel ){
            if(DeviceUtil.is2Camera(((PlayerTFViewModel)mPlayerTFFragment.viewModel).deviceInfo)) {
                ivExpandStatusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The player fragment is created once and reused; replace is used so the container holds only
     * this fragment.
     */
    private void showPlayFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mPlayerTFFragment==null){
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", mDevUid);
            bundle.putString("path", mp4Path);
            mPlayerTFFragment = new PlayerTFFragment();
            mPlayerTFFragment.setArguments(bundle);
        }
        ft.replace(R.id.playerFrameLayout, mPlayerTFFragment);
        ft.commit();
    }


    /**
     * isSupportGoogle chooses between the two map fragments. The expand toggle is hidden while a
     * map is shown, and showVideoList restores it.
     */
    private void showMapFragment(){

        if(UbiaAppUtils.isSupportGoogle(this)){
            getMap();
        }else {
            getAMap();
        }
        ivExpandStatusView.setVisibility(View.GONE);
    }



    /**
     * Creates and adds the map fragment the first time, tagging it as belonging to "TFOnline";
     * afterwards it only shows the fragment. In both cases the list is hidden in the same
     * transaction.
     */
    private void getMap(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mapFragment==null){
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDevUid);
            bundle.putString("MapFragmentBelongs", "TFOnline");
            mapFragment = new MapFragment();
            mapFragment.setArguments(bundle);
            ft.add(R.id.foundFrameLayout,mapFragment);
        }else{
            ft.show(mapFragment);
        }

        if(liveEventListFragment!=null){
            ft.hide(liveEventListFragment);
        }
        ft.commit();
    }

    /**
     * Mirrors getMap for the alternative map fragment, with the same arguments and the same
     * list-hiding step.
     */
    private void getAMap(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(mAMapFragment==null){
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDevUid);
            bundle.putString("MapFragmentBelongs", "TFOnline");
            mAMapFragment = new AMapFragment();
            mAMapFragment.setArguments(bundle);
            ft.add(R.id.foundFrameLayout,mAMapFragment);
        }else{
            ft.show(mAMapFragment);
        }

        if(liveEventListFragment!=null){
            ft.hide(liveEventListFragment);
        }
        ft.commit();
    }

    /**
     * Forwards timeline data to the player fragment; if the fragment has not been created, the
     * update is silently dropped.
     */
    public void updateTimelineViewEventList(int state, int position, List<EventResult> eventList, int playStartTime){
        if(mPlayerTFFragment!=null){
            mPlayerTFFragment.updateTimelineViewEventList(state, position, eventList, playStartTime);
        }
    }

    /**
     * The text switches between the super-HD and HD strings; it is skipped only if the title view
     * was never found.
     */
    public void updateCardSuperHdTitle(boolean isSuperHd){
        if(tvCardSuperHd!=null){
            tvCardSuperHd.setText(isSuperHd ? R.string.play_super_hd : R.string.play_hd_video);
            LogUtils.dTag(TAG, "updateCardSuperHdTitle() isSuperHd="+isSuperHd);
        }
    }

}
