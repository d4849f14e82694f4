/*
 * Screen in the add-device flow where the user confirms what the device is showing before the flow
 * continues. onCreate first copies the intent extras into the view model and picks the Device
 * object, then builds the view and starts a countdown that keeps the Yes button disabled for about
 * three seconds. When the view model signals through reflashImageData, the animated picture is
 * swapped for the one that best matches the device. The click handlers read the same view-model
 * fields: Yes goes to AddevInfoNameActivity, No goes to AddevResetActivity, and Help opens a web
 * help page.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DeviceShapeUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.eldania.uboxpro.databinding.AddevActivityCheckDevWifiBinding;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/device/search")
public class AddevCheckWifiActivity extends BaseDevActivity<AddevActivityCheckDevWifiBinding, AddevCheckWifiViewModel> {

    private final String TAG = "ConnectWifiAct";
    /**
     * This Timer created at field initialisation is replaced in onCreate before any task is
     * scheduled.
     */
    private Timer countTimer = new Timer();
    /**
     * Countdown start value, in seconds; it is also the number first shown on the button by
     * initView.
     */
    private int countTimes  = 3;
    // 每秒刷新一次倒计时，结束后按钮可点击
    TimerTask countTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                if (countTimes >= 0) {
                    binding.yesBtn.setText(String.valueOf(countTimes));
                }
                countTimes--;
                // Once the count passes zero, the timer is cancelled so the task does not run
                // again, and the button gets its final label and colours.
                if (countTimes < 0) {
                    binding.yesBtn.setEnabled(true);
                    if (countTimer != null) {
                        countTimer.cancel();
                    }
                    binding.yesBtn.setText(R.string.comm_yes);
                    binding.yesBtn.setBackgroundResource(R.drawable.comm_btn_blue);
                    binding.yesBtn.setTextColor(getColor(R.color.theme_text_color));
                }
            });
        }
    };

    /**
     * Picks one of three fixed square sizes for the device picture, based on the screen's height
     * in dp, its height in inches and its height-to-width ratio.
     */
    private int getPicWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // density and ydpi are floats, so these are float divisions. Example: a 1080x2400 screen
        // at density 2.75 with ydpi 400 gives about 873 dp, 6.0 inches and a ratio of 2.22, which
        // selects the dp_380 size.
        float heightDp =  dm.heightPixels/dm.density;
        float heightInch =  dm.heightPixels/dm.ydpi;
        float aspectRatio = dm.heightPixels/(float) dm.widthPixels;

        LogUtils.iTag(TAG, "reflashImagePic,isTooSmallNeedAdjust heightDp="+heightDp+",heightInch="+heightInch+",aspectRatio="+aspectRatio);
        //一般布局优化条件
        if (heightDp <= 640 || heightInch < 4.45f  || aspectRatio < 1.78f) {
            //超小屏幕
            return  getResources().getDimensionPixelSize(R.dimen.dp_280) ;
        }else if (heightDp <= 760 || heightInch < 4.56f  || aspectRatio < 1.9f) {
            //比较小屏幕
            return  getResources().getDimensionPixelSize(R.dimen.dp_330) ;
        }else {
            //普通屏幕
            return  getResources().getDimensionPixelSize(R.dimen.dp_380) ;
        }
    }

    private void gotoHelpPage() {
        // The dark-theme parameter is appended only in night mode.
        String themeStr = isNightMode() ? "&theme=dark" : "";
        // The help-centre URL template is filled with the device language code, and a fixed path
        // and app parameter are then appended.
        String helpPageUrl = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage())+"/add-device/common-issues-with-blue-light?app=XegaPro" + themeStr;
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", helpPageUrl)
                .withString("uid", viewModel.selectUidStr)
                .withBoolean("is4G", false)
                .withBoolean("isBle", false)
                .withString("title", getString(R.string.help_center))
                .withBoolean("is_show_help", true).navigation();
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_check_device));
        // Failures while styling the three-step guide header are logged and then ignored, so the
        // rest of initView still runs.
        try {
            binding.guideTitle.imageView1.setImageResource(R.drawable.adddevice_icon_info_selected);
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_wifi_signal_n);
            binding.guideTitle.textView2.setText(R.string.add_setup_wifi);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //按钮增加倒计时功能，3秒可点击
        binding.yesBtn.setBackgroundResource(R.drawable.bg_btn_radius_blue);
        binding.yesBtn.setTextColor(getColor(R.color.add_btn_text_check_wifi_no));
        binding.yesBtn.setText(String.valueOf(countTimes));
        binding.yesBtn.setEnabled(false);

        //显示动图设备图片
        binding.ivCheckPng.setVisibility(View.VISIBLE);
        // The generic bundled GIF is shown first, at the same size that reflashImagePic uses
        // later.
        int width = getPicWidth();
        Glide.with(this).asGif().load(R.drawable.addev_add_dev_check_wifi).override(width, width)
                .fitCenter()
                .into(binding.ivCheckPng);
    }

    @Override
    public AddevCheckWifiViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(this.getApplication())).get(AddevCheckWifiViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The prompt sound plays each time the screen becomes visible, and onPause releases the
        // player.
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add3_wifi_check_dev);
    }

    @Override
    public void onPause() {
        super.onPause();
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_check_dev_wifi;
    }

    @Override
    public int initVariableId() {
        return BR.CheckWifiVM;
    }

    /**
     * Reads the launch extras into the view model. Unless the intent supplies them, dev_type
     * defaults to -1 and shepe_id to 0.
     */
    public void initExtraData() {
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.scanResultString = getIntent().getStringExtra("result");
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.deviceShapeId_Long = getIntent().getLongExtra("shepe_id", 0);
        viewModel.is5gWifiDevice = getIntent().getBooleanExtra("is_wifi_5g",false);
        // Device choice, in order: the Bluetooth manager's current device for BLE flows, then the
        // shared AddevConfig device if its uid contains the scanned uid as a substring, then a new
        // Device built from the uid (only when the uid is longer than 6 characters), and finally
        // an empty Device.
        if (viewModel.isBle && BleManager.currDevice != null) {
            viewModel.currDevice = BleManager.currDevice;
        } else {
            if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(viewModel.selectUidStr)
                    && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(viewModel.selectUidStr)) {
                viewModel.currDevice = AddevConfig.get().currDevice;
            } else {
                if (viewModel.selectUidStr != null && viewModel.selectUidStr.length() > 6) {
                    viewModel.currDevice = new Device(getApplication(), viewModel.selectUidStr, "admin");
                } else {
                    viewModel.currDevice = new Device(getApplication());
                }
            }
        }
        // For BLE flows without a shape id extra, the device info's shape_id string is used
        // instead. It is kept only if it parses and is positive, and a non-numeric value is logged
        // and skipped.
        if (viewModel.deviceShapeId_Long == 0 && viewModel.isBle) {
            if(viewModel.currDevice.deviceInfo!=null &&  viewModel.currDevice.deviceInfo.shape_id !=null) {
                try {
                    int shapeid_ble = Integer.parseInt(viewModel.currDevice.deviceInfo.shape_id);
                    if (shapeid_ble > 0) {
                        viewModel.deviceShapeId_Long = shapeid_ble;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The image lookup is requested when the uid is absent or longer than 6 characters, and
        // skipped for short non-null uids.
        if (viewModel.selectUidStr == null || viewModel.selectUidStr.length() > 6) {
            viewModel.getDeviceImg(null,viewModel.selectUidStr, null);
        }
        // A positive scanned device type overrides the device info's type, but only outside the
        // BLE flow.
        if (!viewModel.isBle && viewModel.scanDevType > 0) {
            viewModel.currDevice.deviceInfo.deviceType=viewModel.scanDevType;
        }
        // The add-flow context is recorded, and arrival at this check screen is reported before
        // any user action.
        ReportAliUtil.getInstance().updateAddContext(null, "", viewModel.selectUidStr,viewModel.is4G, viewModel.isBle, false, false, viewModel.currDevice);
        ReportAliUtil.getInstance().reportDeviceCheckArrive("wifi_device_check",0);
        LogUtils.dTag(TAG, "initExtraData ,isble："+viewModel.isBle+",uid:"+viewModel.selectUidStr+",deviceShapeId_Long="+viewModel.deviceShapeId_Long+", scanDevType="+viewModel.scanDevType +", is4G="+viewModel.is4G+",is5gWifiDevice=" + viewModel.is5gWifiDevice);
    }

    @Override
    public void initViewObservable() {
        viewModel.reflashImageData.observe(this, reflashImage->{
            // The refresh runs only while the activity is running and the emitted value is true.
            if(isActivityRunning&& reflashImage){
                reflashImagePic();
            }
        });
    }

    /**
     * Chooses the device picture through a fallback chain and returns at the first source that
     * exists. The order is a bundled GIF for the shape id, then the device's remote GIF for the
     * current theme, then a bundled GIF for the default shape of the device type, then the generic
     * bundled GIF.
     */
    @SuppressLint("CheckResult")
    private void reflashImagePic() {
        int shapeId = 0;
        // The string shape id wins. If it is empty, fails to parse or is 0, the long shape id from
        // the intent or the BLE info is used when it is positive.
        if (!TextUtils.isEmpty(viewModel.deviceShapeId)) {
            try {
                shapeId = Integer.parseInt(viewModel.deviceShapeId);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (shapeId == 0 && viewModel.deviceShapeId_Long > 0) {
            shapeId = (int) viewModel.deviceShapeId_Long;
        }
        int width = getPicWidth();
        LogUtils.iTag(TAG, "reflashImagePic shapeid:"+shapeId+",imageAppearance==null?"+ (viewModel.imageAppearance == null) +",picWidth="+width);

        //首先查看shape_id是否有对应的动图
        int shapeGif = DeviceShapeUtil.getDeviceGifWithShapeId(shapeId);
        if (shapeGif > 0) {
            Glide.with(this).asGif().load(shapeGif).override(width, width) //宽px
                    .fitCenter()
                    .placeholder(R.drawable.addev_add_dev_check_wifi)
                    .into(binding.ivCheckPng);
            return;
        }

        boolean nightMode = isNightMode();
        int ic_black_width = width;
        //加载imageAppearance 动图
        String gifUrl = null;
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null && viewModel.currDevice.deviceInfo.imageAppearance != null) {
            DeviceImageBean imageAppearance = viewModel.currDevice.deviceInfo.imageAppearance;
            // Only the variant matching the current theme is considered. For example, in night
            // mode with only gif_light set, gifUrl stays null and the chain moves on.
            if (nightMode && imageAppearance.gif_dark != null) {
                gifUrl = imageAppearance.gif_dark;
            }else if(!nightMode && imageAppearance.gif_light != null) {
                gifUrl = imageAppearance.gif_light;
            }
        }

        if (gifUrl != null) {
            // Remote GIFs load through Glide's default decoding with a FitCenter transform, and
            // the generic GIF is shown as a placeholder while they load.
            Glide.with(this).load(gifUrl)
                    .override(ic_black_width, ic_black_width)
                    .transform(new FitCenter())
                    .placeholder(R.drawable.addev_add_dev_check_wifi)
                    .into(binding.ivCheckPng);
            return;
        }

        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
            // The device type is mapped to a default shape id, and that shape's bundled GIF is
            // used only when both lookups return a positive resource.
            int shaped  = DeviceShapeUtil.getDefaultDevicehapeId(viewModel.currDevice.deviceInfo.deviceType);
            if (shaped > 0) {
                int shapeGif1 = DeviceShapeUtil.getDeviceGifWithShapeId(shaped);
                if (shapeGif1 > 0) {
                    Glide.with(this).asGif().load(shapeGif1).override(width, width) //宽px
                            .fitCenter()
                            .placeholder(R.drawable.addev_add_dev_check_wifi)
                            .into(binding.ivCheckPng);
                    return;
                }
            }
        }

        Glide.with(this).asGif().load(R.drawable.addev_add_dev_check_wifi).override(width, width) //宽px
                .fitCenter()
                .into(binding.ivCheckPng);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity is registered with the app-wide activity list and the screen is kept on
        // before the base class runs its onCreate.
        ActivityManager.getAppManager().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Extras are read before the view is built and before the countdown starts.
        initExtraData();

        initView();

        countTimer = new Timer();
        // The first tick comes after 200 ms and later ticks come every second, so the button
        // becomes clickable about 3.2 seconds after creation.
        countTimer.schedule(countTask,200,1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks after the screen is gone. The null assignment is also
        // what countTask checks before cancelling.
        if(countTimer!=null){
            countTimer.cancel();
            countTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "AddCarmeraFragmentYesOrNoActivity onActivityResult:" + requestCode+","+resultCode);
    }

    public void onClickHelp(View v) {
        // Returns early when UbiaUtil.isDoubleClick() reports a repeated tap, so one tap leads to
        // a single report and navigation.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.dTag(TAG, "onClickHelp() ,selectUidStr="+viewModel.selectUidStr);
        ReportAliUtil.getInstance().reportDeviceCheckHelp(false, viewModel.isBle, viewModel.selectUidStr);
        gotoHelpPage();
    }

    public void onClickNo(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // Reports the rejection and opens the reset screen. Optional extras are added only when
        // they carry a value (a positive type, a non-empty scan result, a true 5G flag), so the
        // receiver's defaults apply otherwise.
        ReportAliUtil.getInstance().reportDeviceCheckReject(false, viewModel.isBle, viewModel.selectUidStr);
        Intent intent = new Intent();
        intent.setClass(this, AddevResetActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("is4G", viewModel.is4G);
        // isBle is always sent as false here, whatever this screen received.
        intent.putExtra("isBle", false);
        intent.putExtra("isShowNext", false);
        if (viewModel.scanDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanDevType);
        }
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }

        if(viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        startActivity(intent);
    }

    public void onClickYes(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // The confirmed device is marked with owner 1 and stored in the shared AddevConfig holder,
        // the same holder that initExtraData reads from.
        if (viewModel.currDevice != null) {
            viewModel.currDevice.deviceInfo.owner = 1;
            AddevConfig.get().currDevice = viewModel.currDevice;
        }
        ReportAliUtil.getInstance().reportDeviceCheckConfirm(false, viewModel.isBle, viewModel.selectUidStr,true);
        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        // is4G and isBle are always sent as false to the naming screen, while dev_type, result and
        // is_wifi_5g follow the same conditional rules as onClickNo.
        intent.putExtra("is4G", false);
        intent.putExtra("isBle", false);
        if (viewModel.scanDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanDevType);
        }
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }

        if(viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        startActivity(intent);
    }


}
