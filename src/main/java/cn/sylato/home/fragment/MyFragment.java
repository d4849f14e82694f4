/*
 * Runs the account tab of the main screen. It wires the account, payment, notification, help and
 * device rows to one click handler, opens the matching activities or routed pages, and shows or
 * hides rows using flags held by the view model and the device lists in DeviceManagerment.
 * Refreshing goes through checkReflashViewState, which is reached from a delayed post in onResume,
 * from onHiddenChanged when a refresh was deferred, and from outside callers. It recomputes the
 * pay flags, resizes the pay buttons, checks authorization and reloads the friend list. The view
 * model answers through LiveData observers that show dialogs, the one-time guide overlay and the
 * friend red dot. The overlay is built on mineHandler after a delay and is keyed by the fragment
 * tag "hit_mine", which releaseGuide uses to dismiss it.
 */
package cn.sylato.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.home.R;
import cn.sylato.home.activity.DeviceSortingActivity;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MyFragmentViewModel;
import cn.sylato.mv.data.busevent.LogoutEvent;
import cn.sylato.mv.utils.PermissionManagement;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.account.MyAccountActivity;
import cn.sylato.my.friend.MyFriendActivity;
import cn.sylato.my.map.AMapDeviceListActivity;
import cn.sylato.my.map.MapDeviceListActivity;
import cn.sylato.my.notificaton.activity.NotificationSettingActivity;
import cn.sylato.my.ui.AboutActivity;
import cn.sylato.my.ui.MyCheckNetActivity;
import cn.sylato.my.ui.MyGuideActivity;
import cn.sylato.my.ui.MySettingActivity;
import cn.sylato.my.ui.SecureAndAuthorityActivity;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.util.ScreenUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import com.eldania.uboxpro.databinding.ActivityMyBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every row it wires up. The row fields are only assigned in
 * onViewInit, so clicks, refreshes and pay-button layout all depend on that method having run
 * after the view was created.
 */
public class MyFragment extends BaseCommFragment<ActivityMyBinding, MyFragmentViewModel> implements View.OnClickListener {

    private final String TAG = "MyFragment";
    private RelativeLayout myFriendBtn;
    private RelativeLayout myLocationBtn;
    private RelativeLayout guideBtn;
    /**
     * These hold the root view of each included row layout, the same view that gets the click
     * listener. onClick compares the clicked view against them by identity, so they must be the
     * very instances that received setOnClickListener(this).
     */
    private RelativeLayout storageBtn,fourPlanBtn,couponBtn;
    private RelativeLayout myNotifacationBtn;
    private RelativeLayout sortBtn;
    private RelativeLayout networkBtn;
    /**
     * This is the red dot view inside the friend row, found by id in onViewInit. It stays null
     * until then, which is why showRedDot and updateFriendStateRadPoint check it before use.
     */
    private View friendRedImage;
    private ScrollView scrollView;
    /**
     * This mirrors the value last applied by showRedDot or read by updateFriendStateRadPoint.
     */
    private boolean isShowFriendRed = false;
    /**
     * This is set when checkReflashViewState is called with isClick true before the view model
     * exists. onHiddenChanged consumes it once, the next time the fragment is shown.
     */
    private boolean needRefalshData = false;

    /**
     * It is bound to the main looper, so posted work touches views on the UI thread. The delayed
     * refresh, the guide build and the pay-button layout all go through it, so onDestroy can drop
     * every pending callback with one removeCallbacksAndMessages(null).
     */
    private Handler mineHandler = new Handler(Looper.getMainLooper());

    public MyFragment() {

    }

    /**
     * Picks between showing the guide at once and asking the view model to check authorization. A
     * stored auth value of 1 shows the guide. Otherwise, a user name that passes validateEmail
     * leads to viewModel.userAuth() and no guide here. Any other name, such as a non-email login,
     * shows the guide. In the email case, showGuide is reached only if the view model later fires
     * showGuideEvent.
     */
    private void checkAuth() {
        int userAuth = SharedPreferencesMaganger.getUserAuth(getActivity(), getHelper().getConfig("USER_NAME"));
        if (userAuth == 1) {
            showGuide();
        } else if (UbiaUtil.validateEmail(getHelper().getConfig("USER_NAME"))) {
            viewModel.userAuth();
        } else {
            showGuide();
        }
    }

    /**
     * Empty or null text skips straight to the failure message. On success the method returns
     * early, so the failure message after the block is reached only for empty text or for an
     * exception thrown while getting or writing the clipboard.
     */
    private void copyTextToClipboard(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // On API level 33 (TIRAMISU) and above, the current primary clip is cleared before
                // the new one is set.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ){
                    clipboard.clearPrimaryClip();
                }
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                getHelper().showMessage(R.string.comm_success, 2);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getHelper().showMessage(R.string.comm_fail, 3);
    }

    /**
     * The cancel button gets a null listener and only closes the dialog. The confirm path shows a
     * wait dialog and sets isAlreadyBindWx on the view model; nothing in this fragment dismisses
     * that wait dialog.
     */
    private void existBindDialog() {
        DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null,
                getString(R.string.my_account_wx_already),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog(getString(R.string.comm_com_wait));
                        viewModel.isAlreadyBindWx = true;
                    }
                }
        );
    }

    /**
     * This casts the host to MainActivity, so it throws ClassCastException under any other
     * activity. The help string resource is a format pattern filled with the default locale's
     * language code, such as "en". A fixed app query parameter is then appended, plus
     * "&theme=dark" when night mode is on. The page opens through the ARouter path /my/WebHelper.
     */
    private void gotoHelpPage() {
        Boolean isNightMode = ((MainActivity) getActivity()).isNightMode();
        String theme = "";
        if (isNightMode) {
            theme = "&theme=dark";
        }
        String helpUrl = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage());
        String url = helpUrl + "?app=XegaPro" + theme;
        ARouter.getInstance()
                .build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.help_center))
                .withBoolean("is_show_help", true)
                .navigation();
    }

    private void gotoSecurityPage() {
        Intent intent = new Intent(getActivity(), SecureAndAuthorityActivity.class);
        startActivity(intent);
    }


    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, unlike
     * getActivity used elsewhere, which returns null.
     */
    private void gotoSortDevice(){
        Intent intent = new Intent();
        intent.setClass(requireActivity(), DeviceSortingActivity.class);
        startActivity(intent);

    }

    /**
     * Recomputes the three view model flags from the live device lists. They are reset to false
     * first, so a device removed since the last call no longer keeps a flag true. After that a
     * flag can only move from false to true inside the loops. This returns early before the view
     * model exists.
     */
    private void initPaySate() {

        if (null == viewModel) {
            return;
        }

        viewModel.showFourPlan = false;
        viewModel.showBird = false;
        viewModel.showAnimal = false;
        for (Device device : DeviceManagerment.DeviceList) {
            if (device != null && device.deviceInfo != null) {
                // A device turns on the 4G plan row only when all three checks pass: a non-empty
                // iccid, isUbiaCard true, and is_LeftTime_Plan false. For example, with one device
                // lacking an iccid and one with an iccid, a matching card and no time-left plan,
                // showFourPlan ends up true.
                if (!TextUtils.isEmpty(device.deviceInfo.iccid) && UbiaUtil.isUbiaCard(device) && !device.deviceInfo.is_LeftTime_Plan) {
                    viewModel.showFourPlan = true;
                }
                DeviceInfo deviceInfo = device.deviceInfo;
                // Bird and animal flags come from DeviceList only, and any count of 1 or more
                // turns them on.
                if (deviceInfo.bird >= 1)
                    viewModel.showBird = true;
                if (deviceInfo.animal >= 1)
                    viewModel.showAnimal = true;
            }
        }

        // Devices in BoxDeviceList can only turn on showFourPlan. Their bird and animal counts are
        // not read.
        for (Device device : DeviceManagerment.BoxDeviceList) {
            if (device != null && device.deviceInfo != null) {
                if (!TextUtils.isEmpty(device.deviceInfo.iccid) && UbiaUtil.isUbiaCard(device) && !device.deviceInfo.is_LeftTime_Plan) {
                    viewModel.showFourPlan = true;
                }
            }
        }

    }

    /**
     * Loads the stored snapshot bitmap for the current USER_UUID from DeviceDB into the avatar
     * image. Glide is only called when a bitmap exists, so without one the image view keeps
     * whatever it already shows. DiskCacheStrategy.NONE stops Glide writing this in-memory bitmap
     * to its disk cache. Any exception is printed and the avatar is left unchanged.
     */
    private void loadFaceImg() {
        try {
            Bitmap snapShot = new DeviceDB(getActivity()).getSnapShot(getHelper().getConfig("USER_UUID"));
            if (snapShot != null) {
                Glide.with(this)
                        .load(snapShot)
                        .placeholder(R.drawable.user_location_icon)
                        .error(R.drawable.user_location_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(binding.logoImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.activity_my;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initData() {
        // Both observers ignore the emitted Boolean. Any emission, true or false, shows the bind
        // dialog or re-reads the friend badge. They are tied to the fragment's own lifecycle
        // rather than the view's.
        viewModel.showExistBindDialogData.observe(this,aBoolean-> existBindDialog());
        viewModel.updateFriendListData.observe(this,aBoolean-> updateFriendStateRadPoint());
    }

    @Override
    public void initViewObservable() {
        // The emitted string is shown as the message of a one-button dialog whose button has no
        // listener.
        viewModel.uc.showDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String title) {
                showMessageDialog(title);
            }

            private void showMessageDialog(String message) {
                DialogUtil.getInstance().showCommTipDialog(getContext(), message, getString(R.string.comm_ok), null);
            }
        });

        // The event carries Void, so only its arrival matters. Each emission calls showGuide,
        // which checks the stored GUIDE_MY flag itself, so repeated events do not stack guides.
        viewModel.uc.showGuideEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void title) {
                showGuideFromEvent(title);
            }

            private void showGuideFromEvent(Void message) {
                showGuide();
            }
        });
    }


    /**
     * Posts LogoutEvent on the default EventBus for subscribers elsewhere and clears
     * UbiaApplication.isBackgroundRun. It runs after the logout dialog is confirmed and when the
     * account screen returns RESULT_OK.
     */
    public void logoutBack() {
        EventBus.getDefault().post(new LogoutEvent());
        UbiaApplication.isBackgroundRun = false;
        LogUtils.iTag(TAG, "IOTCamera logoutBack .mainCameraFragment is finish");
    }

    public void logoutDialog() {
        DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null,
                getString(R.string.my_log_out_tip),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // quitLogout on the view model is called before the event is posted, so
                        // the view model's logout step starts before any LogoutEvent subscriber
                        // reacts.
                        viewModel.quitLogout();
                        logoutBack();
                    }
                }
        );

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 99 comes from the account row in onClick, and only RESULT_OK leads to logout; a
        // cancelled result does nothing.
        if (requestCode == 99) {
            LogUtils.dTag(TAG, "onActivityResult logoutBack");
            if (resultCode == Activity.RESULT_OK) {
                logoutBack();
            }
        } else if (requestCode == 100) {
            LogUtils.dTag(TAG, "onActivityResult GUIDE");
            initPaySate();
            setPaySateViewVisible();
            showGuide();
        }


    }

    @SuppressLint({})
    @Override
    public void onClick(View v) {
        // The double-click check runs before any branch, so a rapid repeat tap on any row is
        // dropped entirely. llAccountHead has this listener but matches no branch below, so its
        // clicks end after this check.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (v == myFriendBtn) {
            Intent intent = new Intent(getActivity(), MyFriendActivity.class);
            startActivity(intent);
        } else if (v == binding.accountLl) {
            Intent intent = new Intent(getActivity(), MyAccountActivity.class);
            startActivityForResult(intent, 99);
        } else if (v == binding.logoImg) {
            // The avatar has no click action
        } else if (v == binding.settingLl) {
            Intent intent = new Intent(getActivity(), MySettingActivity.class);
            startActivity(intent);
        } else if (v == binding.aboutLl) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (v == binding.authoritLl) {
            gotoSecurityPage();
        } else if (v == binding.logoutBtn) {
            logoutDialog();
        } else if (v == storageBtn) {
            // allNoCloud stays true only if every loaded device has no_cloud equal to 1. Null
            // devices and devices without deviceInfo are skipped. The first device with any other
            // value ends the loop.
            boolean allNoCloud = true;
            for (final Device device : DeviceManagerment.DeviceList) {
                if (device == null || device.deviceInfo == null || device.deviceInfo.no_cloud == 1) {
                } else {
                    allNoCloud = false;
                    break;
                }
            }

            // The emptiness check runs after the loop. With an empty list, allNoCloud stays true,
            // yet the "no device" message still wins because it is tested first. With two devices
            // whose no_cloud values are 1 and 0, the loop breaks at the second device and the
            // cloud purchase page opens.
            if (DeviceManagerment.DeviceList.isEmpty()) {
                getHelper().showMessage(R.string.comm_no_device);
            } else if (allNoCloud) {
                DialogUtil.getInstance().showCommTipDialog(getActivity(),
                        null,
                        getString(R.string.player_cloud_video_not_supported_according_local),
                        null,
                        getString(R.string.comm_ok),
                        null,
                        null);
            } else {

                // The cloud plan page is opened by route with PAY_TYPE 4, and the entry click is
                // recorded right after navigation.
                ARouter
                        .getInstance()
                        .build("/pay/main/ai_cloud")
                        .withInt("PAY_TYPE",4)
                        .navigation();
                PayTrackUtil.INSTANCE.trackPayEntryClick(
                        "cloud",
                        "mine",
                        "mine_cloud_service",
                        "pay_service_select",
                        null,
                        null,
                        null,
                        null
                );

            }
        } else if (v == fourPlanBtn) {
            // Only DeviceList is checked here. A user who has devices only in BoxDeviceList gets
            // the "no device" message.
            if (DeviceManagerment.DeviceList.isEmpty()) {
                getHelper().showMessage(R.string.comm_no_device);
            } else {
                // The data plan page shares the pay route family with the cloud entry but passes
                // PAY_TYPE 1. The tracking call uses the traffic labels.
                ARouter
                        .getInstance()
                        .build("/pay/main/data_plan")
                        .withInt("PAY_TYPE",1)
                        .navigation();
                PayTrackUtil.INSTANCE.trackPayEntryClick(
                        "traffic",
                        "mine",
                        "mine_traffic_service",
                        "pay_service_select",
                        null,
                        null,
                        null,
                        null
                );
            }
        } else if (v == couponBtn) {
            ARouter
                    .getInstance()
                    .build("/my/Coupon")
                    .navigation();
        } else if (v == myNotifacationBtn) {
            Intent myNotification = new Intent(getActivity(), NotificationSettingActivity.class);
            startActivity(myNotification);
        } else if (v == myLocationBtn) {
            // MainActivity's own map view is stopped before either map list screen starts. The
            // Google-based list is used when isSupportGoogle returns true, and
            // AMapDeviceListActivity otherwise.
            boolean isSupportGoogle = UbiaAppUtils.isSupportGoogle(getContext());
            ((MainActivity) getActivity()).stopFragmentMapView();
            if (isSupportGoogle) {
                Intent myNotification = new Intent(getActivity(), MapDeviceListActivity.class);
                startActivity(myNotification);
            } else {
                Intent myNotification = new Intent(getActivity(), AMapDeviceListActivity.class);
                startActivity(myNotification);
            }
        } else if (v == sortBtn) {
            gotoSortDevice();
        } else if (v == binding.helpCenterLl) {
            gotoHelpPage();
        } else if (v == binding.authTv) {
            userAuthEmail();
        } else if (v == guideBtn) {
            // The result of this launch is handled in onActivityResult under request code 100.
            Intent intent = new Intent(getActivity(), MyGuideActivity.class);
            startActivityForResult(intent, 100);
        } else if (v == binding.ivUidCopy) {
            onClickCopyUid();
        } else if (v == networkBtn) {
            Intent intent = new Intent(getActivity(), MyCheckNetActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Copies the stored USER_UUID. An empty or missing value shows the failure message through
     * copyTextToClipboard.
     */
    public void onClickCopyUid() {
        copyTextToClipboard(getHelper().getConfig("USER_UUID"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pending handler work is removed before the guide is released. This way a delayed showGuide
     * block cannot run afterwards and show a new overlay after the dismissal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mineHandler.removeCallbacksAndMessages(null);
        releaseGuide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged()" + hidden + ",needRefalshData=" + needRefalshData);
        if (!hidden && needRefalshData) {
            needRefalshData = false;
            recheckReflash();
        }
    }

    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume");
        // Permissions are checked on every resume, before the delayed refresh is scheduled.
        PermissionManagement.checkPermission();

        // The refresh is delayed 100 ms and runs only if the fragment is still resumed and its
        // view is visible by then. This filters out a resume of a tab that is present but hidden.
        mineHandler.postDelayed(() -> {
            if(isResumed() && getView() != null && getView().getVisibility() == View.VISIBLE){
                recheckReflash();
            }
        }, 100);

        // The coupon badge is synced from MainActivity immediately, without waiting for the
        // delayed refresh. super.onResume is called last.
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null){
            updateCouponBadge(activity.hasCouponBadgeVisible());
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row setup runs right after the base class has handled view creation, so binding is
        // expected to be available by then.
        onViewInit();
    }

    public void onViewInit() {
        // All setup sits in one try block. An exception partway leaves the later row fields null
        // and their listeners unset, and it is only printed.
        try {

        scrollView = binding.scrollView;


        binding.settingLl.setOnClickListener(this);
        binding.aboutLl.setOnClickListener(this);
        binding.logoutBtn.setOnClickListener(this);
        binding.authoritLl.setOnClickListener(this);
        binding.helpCenterLl.setOnClickListener(this);
        binding.authTv.setOnClickListener(this);
        binding.accountLl.setOnClickListener(this);
        binding.llAccountHead.setOnClickListener(this);
        String userNmae = getHelper().getConfig("USER_NAME");
        String authSource = getHelper().getConfig("AUTH_SOURCE");
        String userUid = getHelper().getConfig("USER_UUID");
        // Any non-empty AUTH_SOURCE asks the view model for auth info and shows the copy-UID icon.
        // When the source ends with the checked suffix, the account label shows the UUID instead
        // of the user name. An empty source hides the copy icon and shows the user name.
        if (!StringUtils.isEmpty(authSource)) {
            if (authSource.endsWith("facebook"))
                userNmae = userUid;
            viewModel.authInfo();
            binding.ivUidCopy.setVisibility(View.VISIBLE);
        }else {
            binding.ivUidCopy.setVisibility(View.GONE);
        }

        binding.accountTv.setText(userNmae);

        // Each row below is an included layout. Its text and icon are set first, then its root
        // view is stored in a field and given this listener, so onClick can match it by identity.
        binding.cloudStorage.tvMyListNameSmall.setText(R.string.pay_ai_cloud_plan);
        binding.cloudStorage.ivMyListIcon.setImageResource(R.drawable.icon_cloud_storage);
        storageBtn = binding.cloudStorage.rvMyListItemSmall;
        binding.cloudStorage.rvMyListItemSmall.setOnClickListener(this);


        binding.fourDataPlan.tvMyListNameSmall.setText(R.string.my_four_data_plan);
        binding.fourDataPlan.ivMyListIcon.setBackgroundResource(R.drawable.icon_4g);
        fourPlanBtn = binding.fourDataPlan.rvMyListItemSmall;
        binding.fourDataPlan.rvMyListItemSmall.setOnClickListener(this);

        binding.couponBtn.tvMyListNameSmall.setText(R.string.my_coupon);
        binding.couponBtn.ivMyListIcon.setBackgroundResource(R.drawable.ic_coupon);
        couponBtn = binding.couponBtn.rvMyListItemSmall;
        couponBtn.setOnClickListener(this);



        binding.myNotification.tvMyListName.setText(R.string.my_notificaton);
        binding.myNotification.ivMyListIcon.setBackgroundResource(R.drawable.icon_notifiaction);
        this.myNotifacationBtn = binding.myNotification.rvMyListItem;
        this.myNotifacationBtn.setOnClickListener(this);

        binding.helpGuide.tvMyListName.setText(getString(R.string.my_application_guide));
        binding.helpGuide.ivMyListIcon.setBackgroundResource(R.drawable.icon_application_guide);
        this.guideBtn = binding.helpGuide.rvMyListItem;
        this.guideBtn.setOnClickListener(this);

        binding.helpNetwork.tvMyListName.setText(R.string.my_network_diagnosis);
        binding.helpNetwork.ivMyListIcon.setBackgroundResource(R.drawable.icon_network_diagnostics);
        networkBtn = binding.helpNetwork.rvMyListItem;
        this.networkBtn.setOnClickListener(this);


        binding.myFriend.tvMyListName.setText(R.string.my_friend);
        binding.myFriend.ivMyListIcon.setBackgroundResource(R.drawable.icon_my_friend);
        myFriendBtn = binding.myFriend.rvMyListItem;
        myFriendBtn.setOnClickListener(this);

        // The red dot is looked up inside the friend row itself, so the id only needs to be unique
        // within that row.
        friendRedImage = myFriendBtn.findViewById(R.id.iv_red_circle);

        binding.myLocation.tvMyListName.setText(R.string.my_dev_location);
        binding.myLocation.ivMyListIcon.setBackgroundResource(R.drawable.icon_device_location);
        this.myLocationBtn = binding.myLocation.rvMyListItem;
        this.myLocationBtn.setOnClickListener(this);

        binding.mySort.tvMyListName.setText(R.string.comm_device_sort);
        binding.mySort.ivMyListIcon.setBackgroundResource(R.drawable.icon_my_sort);
        sortBtn = binding.mySort.rvMyListItem;
        sortBtn.setOnClickListener(this);

        // The sort row is visible only when isUcon returns true, and hidden otherwise.
        if (UbiaAppUtils.isUcon()) {
            sortBtn.setVisibility(View.VISIBLE);
        } else {
            sortBtn.setVisibility(View.GONE);
        }

        binding.ivUidCopy.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the overlay by the "hit_mine" tag on the activity's fragment manager, the same tag
     * showGuide uses. It dismisses only a guide that is currently visible. It returns at once when
     * the fragment is detached.
     */
    public void releaseGuide() {
        if (getActivity() == null) {
            return;
        }
        GuideViewFragment guideViewFragment = (GuideViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("hit_mine");
        if (guideViewFragment != null && guideViewFragment.isVisible()) {
            guideViewFragment.dismiss();
            LogUtils.dTag(TAG, "releaseGuide myfragment 释放向导资源  ");
        }
    }


    /**
     * The list is scrolled to the top right away, before the 500 ms post. The coverage checks
     * inside the posted block therefore see the rows from the start of the list.
     */
    public void showGuide() {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        mineHandler.postDelayed(() -> {
            try {
                // The GUIDE_MY flag is marked as done before anything is built. If building
                // throws, the guide is still consumed and will not be tried again through this
                // check.
                boolean isNeedGuilded = SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MY");
                if (isNeedGuilded) {
                    SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MY");
                    releaseGuide();
                    GuideViewFragment.Builder builder = new GuideViewFragment.Builder();

                    // When the default language is Arabic, the same builder goes to showGuideAr
                    // and the rest of this block is skipped.
                    if("ar".equals(Locale.getDefault().getLanguage())){
                        showGuideAr(builder);
                        return;
                    }

                    // Hint views are picked from this array by index below, so reordering it
                    // changes which layout each target receives.
                    int[] newlayoutIds = {
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_right,
                            R.layout.guideview_bottom_right,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_right,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_right,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left,
                            R.layout.guideview_bottom_left

                    };
                    View[] newviews;
                    newviews = new View[newlayoutIds.length];
                    for (int i = 0; i < newlayoutIds.length; i++) {
                        newviews[i] = View.inflate(getActivity(), newlayoutIds[i], null);
                    }

                    MainActivity activity = (MainActivity) getActivity();


                    // getDimension returns pixels for the current density, and the cast truncates
                    // them to whole pixels for the spacing and margin arguments.
                    getResources().getDimension(R.dimen.dp_16);
                    int dp8 = (int) getResources().getDimension(R.dimen.dp_8);
                    int dp4 = (int) getResources().getDimension(R.dimen.dp_4);
                    int dp88 = (int) getResources().getDimension(R.dimen.dp_88);
                    int dp70 = (int) getResources().getDimension(R.dimen.dp_70);

                    // The cloud, data plan and coupon rows get a bundle only when isViewCovered
                    // returns false for them. The other rows that are checked the same way are
                    // location, sort, security, settings and about.
                    if (!ScreenUtil.isViewCovered(binding.cloudStorage.rvMyListItemSmall)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.cloudStorage.rvMyListItemSmall)
                                .setOutlineType(2)
                                .setHintView(newviews[0], newviews[0].findViewById(R.id.textView), getString(R.string.my_guide_main_my_cloud_tips))
                                .setDismissOnClicked(true)
                                .setHintViewDirection(4)
                                .setTransparentSpace(dp4, -dp8, dp4, dp8)
                                .setHintViewMargin(dp88, 0, 0, 0)
                                .setSkipBtnPosition(6)
                                .build()
                        );
                    }

                    if (!ScreenUtil.isViewCovered(binding.fourDataPlan.rvMyListItemSmall)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.fourDataPlan.rvMyListItemSmall)
                                .setOutlineType(2)
                                .setHintView(newviews[1], newviews[1].findViewById(R.id.textView), getString(R.string.my_guide_purchase_four_g_plan))
                                .setDismissOnClicked(true)
                                .setHintViewDirection(4)
                                .setTransparentSpace(dp4, -dp8, dp4, dp8)
                                .setHintViewMargin(dp88, 0, 0, 0)
                                .setSkipBtnPosition(6)
                                .build()
                        );
                    }

                    if (!ScreenUtil.isViewCovered(binding.couponBtn.rvMyListItemSmall)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.couponBtn.rvMyListItemSmall)
                                .setOutlineType(2)
                                .setHintView(newviews[2], newviews[2].findViewById(R.id.textView), getString(R.string.coupon_guild_main_my_counp_tips))
                                .setDismissOnClicked(true)
                                .setHintViewDirection(1)
                                .setTransparentSpace(0, -dp8, 0, dp8)
                                .setHintViewMargin(0, 0, dp88, 0)
                                .setSkipBtnPosition(6)
                                .build()
                        );
                    }

                    // The notification, app guide, network and friend rows, along with help center
                    // and account, are added without a coverage check.
                    builder.addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.myNotification.rvMyListItem)
                            .setOutlineType(2)
                            .setHintView(newviews[4], newviews[4].findViewById(R.id.textView), getString(R.string.my_guide_set_notification))
                            .setDismissOnClicked(true)
                            .setHintViewDirection(4)
                            .setTransparentSpace(0, -dp8, 0, dp8)
                            .setHintViewMargin(dp88, 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .build()
                    );

                    builder.addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.helpGuide.rvMyListItem)
                            .setOutlineType(2)
                            .setHintView(newviews[5], newviews[5].findViewById(R.id.textView), getString(R.string.my_guide_start_app_guide))
                            .setDismissOnClicked(true)
                            .setHintViewDirection(4)
                            .setTransparentSpace(0, -dp8, 0, dp8)
                            .setHintViewMargin(dp88, 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .build()
                    );

                    builder.addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.helpNetwork.rvMyListItem)
                            .setOutlineType(2)
                            .setHintView(newviews[6], newviews[6].findViewById(R.id.textView), getString(R.string.my_guide_start_network_diagnostics))
                            .setDismissOnClicked(true)
                            .setHintViewDirection(1)
                            .setTransparentSpace(0, -dp8, 0, dp8)
                            .setHintViewMargin(0, 0, dp88, 0)
                            .setSkipBtnPosition(6)
                            .build()
                    );

                    builder.addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.myFriend.rvMyListItem)
                            .setOutlineType(2)
                            .setHintView(newviews[7], newviews[7].findViewById(R.id.textView), getString(R.string.my_guide_sharing_status_friends))
                            .setDismissOnClicked(true)
                            .setHintViewDirection(4)
                            .setTransparentSpace(0, -dp8, 0, dp8)
                            .setHintViewMargin(dp88, 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .build()
                    );

                    if (!ScreenUtil.isViewCovered(binding.myLocation.rvMyListItem)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.myLocation.rvMyListItem)
                                .setOutlineType(2)
                                .setHintView(newviews[8], newviews[8].findViewById(R.id.textView), getString(R.string.my_guide_view_locations))
                                .setDismissOnClicked(true)
                                .setHintViewDirection(4)
                                .setTransparentSpace(0, -dp8, 0, dp8)
                                .setHintViewMargin(dp88, 0, 0, 0)
                                .setSkipBtnPosition(6)
                                .build()
                        );
                    }

                    if (!ScreenUtil.isViewCovered(binding.mySort.rvMyListItem)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.mySort.rvMyListItem)
                                .setOutlineType(2)
                                .setHintView(newviews[9], newviews[9].findViewById(R.id.textView), getString(R.string.my_guide_view_devicesorting))
                                .setDismissOnClicked(true)
                                .setHintViewDirection(1)
                                .setTransparentSpace(0, -dp8, 0, dp8)
                                .setHintViewMargin(0, 0, dp88, 0)
                                .setSkipBtnPosition(6)
                                .build()
                        );
                    }

                    // Help center and account use a dp70 hint margin and set no transparent space,
                    // unlike the list rows above.
                    builder.addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.helpCenterLl)
                            .setOutlineType(2)
                            .setHintView(newviews[10], newviews[10].findViewById(R.id.textView), getString(R.string.my_guide_common_questions))
                            .setDismissOnClicked(true)
                            .setHintViewMargin(dp70, 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .setHintViewDirection(4)
                            .build());

                    builder.addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.accountLl)
                            .setOutlineType(2)
                            .setHintView(newviews[11], newviews[11].findViewById(R.id.textView), getString(R.string.my_guide_main_my_info_tips))
                            .setDismissOnClicked(true)
                            .setHintViewMargin(dp70, 0, 0, 0)
                            .setSkipBtnPosition(5)
                            .setHintViewDirection(4)
                            .build());

                    if (!ScreenUtil.isViewCovered(binding.authoritLl)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.authoritLl)
                                .setOutlineType(2)
                                .setHintView(newviews[12], newviews[12].findViewById(R.id.textView), getString(R.string.my_guide_privacy_permissions))
                                .setDismissOnClicked(true)
                                .setHintViewMargin(dp70, 0, 0, 0)
                                .setSkipBtnPosition(5)
                                .setHintViewDirection(4)
                                .build());
                    }

                    if (!ScreenUtil.isViewCovered(binding.settingLl)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.settingLl)
                                .setOutlineType(2)
                                .setHintView(newviews[13], newviews[13].findViewById(R.id.textView), getString(R.string.my_guide_common_settings))
                                .setDismissOnClicked(true)
                                .setHintViewMargin(dp70, 0, 0, 0)
                                .setSkipBtnPosition(5)
                                .setHintViewDirection(4)
                                .build());
                    }


                    if (!ScreenUtil.isViewCovered(binding.aboutLl)) {
                        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                                .setTargetView(binding.aboutLl)
                                .setOutlineType(2)
                                .setHintView(newviews[14], newviews[14].findViewById(R.id.textView), getString(R.string.my_guide_app_information))
                                .setDismissOnClicked(true)
                                .setHintViewMargin(dp70, 0, 0, 0)
                                .setSkipBtnPosition(5)
                                .setHintViewDirection(4)
                                .build());
                    }



                    // The overlay is shown under the "hit_mine" tag, which releaseGuide relies on
                    // to find and dismiss it later.
                    GuideViewFragment fragment = builder.build();
                    fragment.show(activity.getSupportFragmentManager(), "hit_mine");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 500);

    }

    /**
     * Builds the right-to-left variant of the guide for Arabic. It has the same targets, the same
     * coverage checks and the same hint strings as showGuide, but uses mirrored hint layouts, zero
     * or negative dp150 margins and different direction values. It is called only from showGuide,
     * after the flag has been set and any earlier guide released, and it shows under the same tag.
     */
    public void showGuideAr(GuideViewFragment.Builder builder) {
        try {

            // The order matches the array in showGuide index for index. Positions swapped between
            // left and right keep each hint tied to the same target row.
            int[] newlayoutIds = {
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_left,
                    R.layout.guideview_bottom_left,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_left,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_left,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_bottom_right,
                    R.layout.guideview_top_right,
                    R.layout.guideview_top_right,
                    R.layout.guideview_top_right,
                    R.layout.guideview_top_right

            };
            View[] newviews;
            newviews = new View[newlayoutIds.length];
            for (int i = 0; i < newlayoutIds.length; i++) {
                newviews[i] = View.inflate(getActivity(), newlayoutIds[i], null);
            }

            MainActivity activity = (MainActivity) getActivity();


            int dp8 = (int) getResources().getDimension(R.dimen.dp_8);
            int dp4 = (int) getResources().getDimension(R.dimen.dp_4);
            getResources().getDimension(R.dimen.dp_88);
            int dp150 = (int) getResources().getDimension(R.dimen.dp_150);

            if (!ScreenUtil.isViewCovered(binding.cloudStorage.rvMyListItemSmall)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.cloudStorage.rvMyListItemSmall)
                        .setOutlineType(2)
                        .setHintView(newviews[0], newviews[0].findViewById(R.id.textView), getString(R.string.my_guide_main_my_cloud_tips))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(1)
                        .setTransparentSpace(dp4, -dp8, dp4, dp8)
                        .setHintViewMargin(0, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build()
                );
            }

            if (!ScreenUtil.isViewCovered(binding.fourDataPlan.rvMyListItemSmall)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.fourDataPlan.rvMyListItemSmall)
                        .setOutlineType(2)
                        .setHintView(newviews[1], newviews[1].findViewById(R.id.textView), getString(R.string.my_guide_purchase_four_g_plan))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(1)
                        .setTransparentSpace(dp4, -dp8, dp4, dp8)
                        .setHintViewMargin(0, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build()
                );
            }

            if (!ScreenUtil.isViewCovered(binding.couponBtn.rvMyListItemSmall)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.couponBtn.rvMyListItemSmall)
                        .setOutlineType(2)
                        .setHintView(newviews[2], newviews[2].findViewById(R.id.textView), getString(R.string.coupon_guild_main_my_counp_tips))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(4)
                        .setTransparentSpace(0, -dp8, 0, dp8)
                        .setHintViewMargin(0, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build()
                );
            }

            builder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.myNotification.rvMyListItem)
                    .setOutlineType(2)
                    .setHintView(newviews[4], newviews[4].findViewById(R.id.textView), getString(R.string.my_guide_set_notification))
                    .setDismissOnClicked(true)
                    .setHintViewDirection(1)
                    .setTransparentSpace(0, -dp8, 0, dp8)
                    .setHintViewMargin(0, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build()
            );

            builder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.helpGuide.rvMyListItem)
                    .setOutlineType(2)
                    .setHintView(newviews[5], newviews[5].findViewById(R.id.textView), getString(R.string.my_guide_start_app_guide))
                    .setDismissOnClicked(true)
                    .setHintViewDirection(1)
                    .setTransparentSpace(0, -dp8, 0, dp8)
                    .setHintViewMargin(0, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build()
            );

            builder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.helpNetwork.rvMyListItem)
                    .setOutlineType(2)
                    .setHintView(newviews[6], newviews[6].findViewById(R.id.textView), getString(R.string.my_guide_start_network_diagnostics))
                    .setDismissOnClicked(true)
                    .setHintViewDirection(4)
                    .setTransparentSpace(0, -dp8, 0, dp8)
                    .setHintViewMargin(0, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build()
            );

            builder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.myFriend.rvMyListItem)
                    .setOutlineType(2)
                    .setHintView(newviews[7], newviews[7].findViewById(R.id.textView), getString(R.string.my_guide_sharing_status_friends))
                    .setDismissOnClicked(true)
                    .setHintViewDirection(1)
                    .setTransparentSpace(0, -dp8, 0, dp8)
                    .setHintViewMargin(0, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build()
            );

            if (!ScreenUtil.isViewCovered(binding.myLocation.rvMyListItem)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.myLocation.rvMyListItem)
                        .setOutlineType(2)
                        .setHintView(newviews[8], newviews[8].findViewById(R.id.textView), getString(R.string.my_guide_view_locations))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(1)
                        .setTransparentSpace(0, -dp8, 0, dp8)
                        .setHintViewMargin(0, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build()
                );
            }

            if (!ScreenUtil.isViewCovered(binding.mySort.rvMyListItem)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.mySort.rvMyListItem)
                        .setOutlineType(2)
                        .setHintView(newviews[9], newviews[9].findViewById(R.id.textView), getString(R.string.my_guide_view_devicesorting))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(4)
                        .setTransparentSpace(0, -dp8, 0, dp8)
                        .setHintViewMargin(0, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build()
                );
            }

            builder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.helpCenterLl)
                    .setOutlineType(2)
                    .setHintView(newviews[10], newviews[10].findViewById(R.id.textView), getString(R.string.my_guide_common_questions))
                    .setDismissOnClicked(true)
                    .setHintViewMargin(-dp150, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .setHintViewDirection(1)
                    .build());

            builder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.accountLl)
                    .setOutlineType(2)
                    .setHintView(newviews[11], newviews[11].findViewById(R.id.textView), getString(R.string.my_guide_main_my_info_tips))
                    .setDismissOnClicked(true)
                    .setHintViewMargin(-dp150, 0, 0, 0)
                    .setSkipBtnPosition(5)
                    .setHintViewDirection(1)
                    .build());

            if (!ScreenUtil.isViewCovered(binding.authoritLl)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.authoritLl)
                        .setOutlineType(2)
                        .setHintView(newviews[12], newviews[12].findViewById(R.id.textView), getString(R.string.my_guide_privacy_permissions))
                        .setDismissOnClicked(true)
                        .setHintViewMargin(-dp150, 0, 0, 0)
                        .setSkipBtnPosition(5)
                        .setHintViewDirection(2)
                        .build());
            }

            if (!ScreenUtil.isViewCovered(binding.settingLl)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.settingLl)
                        .setOutlineType(2)
                        .setHintView(newviews[13], newviews[13].findViewById(R.id.textView), getString(R.string.my_guide_common_settings))
                        .setDismissOnClicked(true)
                        .setHintViewMargin(-dp150, 0, 0, 0)
                        .setSkipBtnPosition(5)
                        .setHintViewDirection(2)
                        .build());
            }


            if (!ScreenUtil.isViewCovered(binding.aboutLl)) {
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(binding.aboutLl)
                        .setOutlineType(2)
                        .setHintView(newviews[14], newviews[14].findViewById(R.id.textView), getString(R.string.my_guide_app_information))
                        .setDismissOnClicked(true)
                        .setHintViewMargin(-dp150, 0, 0, 0)
                        .setSkipBtnPosition(5)
                        .setHintViewDirection(2)
                        .build());
            }

            // The same tag as the left-to-right guide means a single releaseGuide call covers both
            // variants.
            GuideViewFragment fragment = builder.build();
            fragment.show(activity.getSupportFragmentManager(), "hit_mine");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the badge state to MainActivity and then to the friend row's dot. When the fragment
     * is detached, it returns before updating isShowFriendRed, which then keeps its old value. A
     * host that is not MainActivity throws inside the try, so only that step is skipped.
     */
    public void showRedDot(boolean isShowRoundPoint) {
        LogUtils.dTag(TAG, "my fragment check show RedDot=" + isShowRoundPoint);
        if (getActivity() == null) {
            return;
        }
        try {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.setIsShowBadge(isShowRoundPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShowFriendRed = isShowRoundPoint;
        if (friendRedImage != null) {
            friendRedImage.setVisibility(isShowRoundPoint ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This passes through UbiaUtil.isDoubleClick, the same check onClick uses, and does nothing
     * when that returns true. Refreshes it triggers never run the click-only path, so checkAuth is
     * included.
     */
    private void recheckReflash() {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        checkReflashViewState(false);
    }

    /**
     * Posts to the main handler and returns nothing. Nothing is posted when the fragment is
     * detached. The posted block reads fourPlanBtn and storageBtn, so onViewInit must have set
     * them.
     */
    private void setPaySateViewVisible() {
        if (getActivity() == null) {
            return;
        }
        mineHandler.post(() -> {
            fourPlanBtn.setVisibility(viewModel.showFourPlan ? View.VISIBLE : View.GONE);

            LogUtils.iTag(TAG, "setPaySateViewVisible .showBird=" + viewModel.showBird + ",showAnimal=" + viewModel.showAnimal);
            // Only the cloud and data plan buttons are counted. For example, with the data plan
            // hidden the count is 1, and both buttons get the fixed dp_230 width with weight 0.
            int visibleCount = 0;
            List<View> views = new ArrayList<>();
            views.add(storageBtn);
            views.add(fourPlanBtn);
            for (View view : views) {
                if (view.getVisibility() == View.VISIBLE) {
                    visibleCount++;
                }
            }
            for (View view : views) {

                // The cast assumes both buttons sit directly in a LinearLayout; any other parent
                // throws ClassCastException on the handler thread.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (visibleCount <= 2) {
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_230);
                    layoutParams.weight = 0;
                } else {
                    layoutParams.width = 0;
                    layoutParams.weight = 1;
                }
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Shows the stored USER_NICKNAME, or the app name when none is stored. It also makes the
     * nickname view visible on every call.
     */
    private void showNickName() {
        binding.nicknameTv.setVisibility(View.VISIBLE);
        String nickName = getHelper().getConfig("USER_NICKNAME");
        if (TextUtils.isEmpty(nickName)) {
            binding.nicknameTv.setText(getString(R.string.app_name));
        } else {
            binding.nicknameTv.setText(nickName);
        }
    }


    /**
     * Reads the badge flag stored for the current user name and applies it through showRedDot. It
     * does nothing until onViewInit has found the dot view.
     */
    private void updateFriendStateRadPoint() {
        if (friendRedImage != null) {
            isShowFriendRed = SharedPreferencesMaganger.getBadge(getActivity(), getHelper().getConfig("USER_NAME"));
            LogUtils.dTag(TAG, "check Reflash isShowFriendRed=" + isShowFriendRed);
            showRedDot(isShowFriendRed);
        }
    }

    @SuppressLint({})
    private void userAuthEmail() {
        viewModel.userAuthMail();
    }

    /**
     * isClick true marks an outside request. If the view model is missing, that request is
     * deferred through needRefalshData. Otherwise the pay flags are always recomputed, while the
     * view updates run only when the fragment is user-visible or its view is visible.
     */
    public void checkReflashViewState(boolean isClick) {
        LogUtils.dTag(TAG, "check Reflash View State isVisible()=" + isVisible() + ",isClick=" + isClick);
        if (isClick && viewModel == null) {
            needRefalshData = true;
            return;
        }

        initPaySate();
        if (getUserVisibleHint() || (getView() != null && getView().getVisibility() == View.VISIBLE)) {
            showNickName();
            setPaySateViewVisible();
            // Authorization, and the guide that can follow it, is checked only for non-click
            // refreshes. Outside callers with isClick true therefore never trigger the guide from
            // here.
            if (!isClick) {
                checkAuth();
            }
            if(viewModel.isShowMap()) {
                myLocationBtn.setVisibility(View.VISIBLE);
            }else {
                myLocationBtn.setVisibility(View.GONE);
            }
            // The friend page is reset to 1 before reloading, so the list is fetched again from
            // its first page. The red dot is updated right away from the stored badge, and again
            // when updateFriendListData emits.
            viewModel.friendPage = 1;
            viewModel.getFriendList();
            updateFriendStateRadPoint();
        }

    }

    /**
     * Toggles the badge inside the coupon row. onResume calls it with MainActivity's current badge
     * state.
     */
    public void updateCouponBadge(boolean hasNewCoupon) {
        if(hasNewCoupon) {
            binding.couponBtn.ivBadge.setVisibility(View.VISIBLE);
        }else{
            binding.couponBtn.ivBadge.setVisibility(View.GONE);
        }
    }


}
