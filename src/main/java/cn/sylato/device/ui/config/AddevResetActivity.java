/*
 * Shows the reset-instructions step of the add-device flow. onCreate copies the intent extras into
 * the view model, and initConnectData then picks the current device and starts a server image
 * request. initView shows a bundled reset GIF at once. When the view model posts to
 * reflashImageData, the observer redraws with the server image, or with the bundled GIF again. The
 * Next button routes to type selection, naming, or back to discovery. A reset sound plays in
 * onStart and is released in onPause.
 */
package cn.sylato.device.ui.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.main.AddevMainActivity;
import cn.sylato.device.ui.main.AddevReadyActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.eldania.uboxpro.databinding.AddevActivityResetDeviceBinding;

@Route(path = "/device/reset_dev")
public class AddevResetActivity extends BaseDevActivity<AddevActivityResetDeviceBinding, AddevResetViewModel> {
    private final static String TAG = "AddevResetAct";

    /**
     * Side length in pixels for every reset image load, both bundled and server images. initView
     * replaces the 500 default with getPicWidth() before any image is loaded.
     */
    private int picWidthHeight = 500;//device_reset picture width and height

    /**
     * Picks one of three dimension sizes from the real display height. For 1080x2340 at density
     * 2.75 and ydpi 400, the height is 850.9 dp, the aspect ratio is 2.17 and the height is 5.85
     * inches. That passes both sets of thresholds and gives dp_440. For 720x1280 at density 2, the
     * height of 640 dp already meets the first test and gives dp_340.
     */
    private int getPicWidth() {
        // Detect Screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including the areas taken by system
        // bars, so the thresholds below apply to the whole screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;

        float magicWidthDpFact = height / metrics.density;
        float magicAspectRatio = height / width;
        float magicPhysicalWidthInches = height / metrics.ydpi;
        // Any one failing measure is enough to choose the smallest size. The second set only
        // separates medium screens from large ones.
        boolean lessThanSpecs = (magicWidthDpFact <= 640f) || (magicPhysicalWidthInches < 4.45f) || (magicAspectRatio < 1.78f);
        boolean lessThanSpecs2 = (magicWidthDpFact <= 760f) || (magicAspectRatio < 1.9f) || (magicPhysicalWidthInches < 4.56f);
        if (lessThanSpecs) {
            // Smaller screen
            return getResources().getDimensionPixelSize(R.dimen.dp_340);//340
        } else if (lessThanSpecs2) {
            return getResources().getDimensionPixelSize(R.dimen.dp_380);
        } else {
            // Larger screen
            return getResources().getDimensionPixelSize(R.dimen.dp_440);
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_reset_device;
    }

    @Override
    public int initVariableId() {
        return BR.ResetVM;
    }

    @Override
    public AddevResetViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevResetViewModel.class);
    }

    /**
     * Must run before initView and before anything reads the view model: initConnectData reads
     * isBle, selectUidStr and scanDevType, which are set here. Missing extras fall back to false,
     * 0 or -1.
     */
    public void initExtraData() {
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.needGotoSelType = getIntent().getBooleanExtra("need_goto_sel_type", false);
        viewModel.isShowNextBtn = getIntent().getBooleanExtra("isShowNext", false);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.isFromTimeout = getIntent().getBooleanExtra("isFromTimeout", false);//add for timeout result page
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.deviceShapeId_Long = getIntent().getLongExtra("shepe_id", 0);//Reflash picture,same with viewModel.deviceShapeId;
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);

        // Resolves currDevice and also starts the server image request that later fires
        // reflashImageData.
        viewModel.initConnectData();//fill wifi scan Device_type even if not client mode
        //for ble connection
        if (viewModel.deviceShapeId_Long == 0 && viewModel.isBle && viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null && viewModel.currDevice.deviceInfo.shape_id != null) {
            // Fallback for BLE when the caller passed no shape id: take it from the BLE device's
            // shape_id string. A non-numeric value is caught and ignored, and a value of 0 or less
            // leaves the shape id at 0.
            try {
                int shapeId_ble = Integer.parseInt(viewModel.currDevice.deviceInfo.shape_id);
                if (shapeId_ble > 0) {
                    viewModel.deviceShapeId_Long = shapeId_ble;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.dTag(TAG, "initExtraData selectUidStr=" + viewModel.selectUidStr
                + ",isFromTimeout=" + viewModel.isFromTimeout
                + ",is4G=" + viewModel.is4G
                + ",isBle=" + viewModel.isBle
                + ",ShapeId=" + viewModel.deviceShapeId_Long
                + "，scanDevType=" + viewModel.scanDevType);
    }

    @Override
    public void initViewObservable() {
        // The response arrives asynchronously. The isActivityRunning guard skips the redraw if the
        // screen is no longer running. The image chosen depends on the device's image bean rather
        // than the posted value, so a FALSE post still redraws, using a bundled GIF.
        viewModel.reflashImageData.observe(this, aBoolean -> {
            if (!isActivityRunning) {
                return;
            }
            reflashImagePic(aBoolean);
        });
    }

    /**
     * Next is shown only when the caller asked for it. After a timeout it reads "retry" and leads
     * back to discovery.
     */
    public void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_device_reset_title));
        if (viewModel.isShowNextBtn) {
            binding.nextBtn.setVisibility(View.VISIBLE);
        } else {
            binding.nextBtn.setVisibility(View.GONE);
        }
        if (viewModel.isFromTimeout) {
            binding.nextBtn.setText(getString(R.string.comm_retry));
        } else {
            binding.nextBtn.setText(getString(R.string.add_next));
        }

        // Computed here, before the first Glide call, so that all later loads use the
        // screen-dependent size.
        this.picWidthHeight = getPicWidth();
        //apply local placeholder,then get image from server and reflash
        if (viewModel.isRelay && !viewModel.isRelayCamera) {
            // A relay that is not a relay camera gets the relay reset GIF and text. Relay cameras
            // and all other devices share the same device GIF and text.
            Glide.with(this).asGif()
                    .load(R.drawable.addev_relay_reset)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter().into(binding.resetGifView);
            binding.tvDetailContent.setText(getString(R.string.add_relay_reset));
        } else if (viewModel.isRelayCamera) {
            Glide.with(this).asGif()
                    .load(R.drawable.addev_reset_dev2)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter().into(binding.resetGifView);
            binding.tvDetailContent.setText(getString(R.string.add_press_hold_reset_until_sys));
        } else {
            Glide.with(this).asGif()
                    .load(R.drawable.addev_reset_dev2)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter().into(binding.resetGifView);
            binding.tvDetailContent.setText(getString(R.string.add_press_hold_reset_until_sys));
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The shape id prefers the server's deviceShapeId string and falls back to the long value from
     * the intent or BLE device. For example, a server value "abc" fails to parse, leaves 0, and a
     * passed 12 is then used. The shape id is only logged here.
     */
    private void reflashImagePic(boolean isSuccess) {
        //get image from server.Refresh UI
        String gifUrl = null;
        int shapeId = 0;
        if (!TextUtils.isEmpty(viewModel.deviceShapeId)) {
            try {
                shapeId = Integer.parseInt(viewModel.deviceShapeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (shapeId == 0 && viewModel.deviceShapeId_Long > 0) {
            shapeId = (int) viewModel.deviceShapeId_Long;
        }
        boolean isNightMode = isNightMode();
        LogUtils.iTag(TAG, "reflash ImagePic shapeid:" + shapeId + ",imageAppearance==null?" + (viewModel.imageAppearance == null));
        // Reads the bean that getDeviceImg stores on currDevice.deviceInfo, not the view model's
        // imageAppearance field that is logged above.
        DeviceImageBean imageBean = null;
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
            imageBean = viewModel.currDevice.deviceInfo.imageAppearance;
        }
        // Night mode picks the dark URL and day mode the light URL. If that one URL is missing,
        // the code falls through to the bundled GIFs, even when the other variant exists.
        gifUrl = imageBean != null ? (isNightMode ? imageBean.device_reset_dark : imageBean.device_reset_light) : null;
        if (gifUrl != null) {
            LogUtils.iTag(TAG, "isNight=" + isNightMode + " reflashImagePic,gif_url=" + gifUrl);
            // Server images are loaded without asGif and show a bundled placeholder until they
            // arrive.
            Glide.with(this).load(gifUrl)
                    .override(picWidthHeight, picWidthHeight)
                    .transform(new FitCenter())
                    .placeholder(R.drawable.add_gif_t32_relay_router_nm_1)
                    .into(binding.resetGifView);
        } else if (viewModel.isRelay && !viewModel.isRelayCamera) {
            Glide.with(this).asGif()
                    .load(R.drawable.addev_relay_reset)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter().into(binding.resetGifView);
        } else if (viewModel.isRelayCamera) {
            Glide.with(this).asGif()
                    .load(R.drawable.addev_reset_dev2)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter().into(binding.resetGifView);
        } else {
            Glide.with(this).asGif()
                    .load(R.drawable.addev_reset_dev2)
                    .override(picWidthHeight, picWidthHeight)
                    .fitCenter().into(binding.resetGifView);
        }
    }

    /**
     * startup IMGroupAndChat activity
     *
     * @param v
     */
    public void onClickCustomer(View v) {
        // Ignores rapid repeated taps.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.iTag(TAG, "onClickCustomer selectUidStr=" + viewModel.selectUidStr);
        // The selected uid is passed for both parameters.
        getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr);
    }

    /**
     * click next to find device
     *
     * @param v
     */
    public void onClickNext(View v) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // The timeout path restarts discovery. Otherwise the next step is type selection or
        // naming, and only the naming path receives is4G and isBle.
        if (viewModel.isFromTimeout) {//add for timeout result page
            gotoDiscoveryPage();
        } else {
            Intent intent = new Intent();
            if (viewModel.needGotoSelType) {
                intent.setClass(AddevResetActivity.this, AddevSelTypeActivity.class);
            } else {
                intent.putExtra("is4G", viewModel.is4G);
                intent.putExtra("isBle", viewModel.isBle);
                intent.setClass(AddevResetActivity.this, AddevInfoNameActivity.class);
            }
            intent.putExtra("uid", viewModel.selectUidStr);
            startActivity(intent);
        }

    }

    /**
     * go to camera discovery page and finish the current activity
     */
    private void gotoDiscoveryPage() {
        // Opens discovery, then closes the timeout result and ready screens by class through
        // ActivityManager, and finally this screen, so Back does not return to any of them.
        Intent intent = new Intent();
        intent.setClass(AddevResetActivity.this, AddevMainActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("isFromTimeout", viewModel.isFromTimeout);
        startActivity(intent);
        ActivityManager.getAppManager().finishActivity(AddevResultTimeOutActivity.class);
        ActivityManager.getAppManager().finishActivity(AddevReadyActivity.class);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Stops the reset sound whenever the screen loses focus. onStart plays it again on return.
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The return keeps relays that are not cameras from also playing the generic reset sound.
        if (viewModel.isRelay && !viewModel.isRelayCamera) {
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add30_zj_long_press_reset);
            return;
        }
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add18_reset_dev);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this screen with the app-wide manager, which finishes activities by class, as
        // gotoDiscoveryPage does. initExtraData then runs before initView because initView reads
        // the flags it sets.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExtraData();
        initView();
    }
}
