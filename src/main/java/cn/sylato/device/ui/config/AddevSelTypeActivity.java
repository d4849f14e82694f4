/*
 * Screen where the user picks how to add a device: over Wi-Fi or 4G, each with a normal path and a
 * "no blue light" path. On creation it registers with the app's activity stack, copies the is4G,
 * uid and isBle extras into the view model and sets the title and mode icons. Each click handler
 * ignores rapid repeat taps, then starts the next step for result with request code 200 and mode
 * extras. A prompt sound is played each time the screen starts and released when it pauses.
 */
package cn.sylato.device.ui.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.apn.AddevCheckApnActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivitySelTypeBinding;

import java.util.Locale;

/**
 * ARouter resolves this path string to this activity, so callers that navigate by route depend on
 * it staying the same.
 */
@Route(path = "/device/sellect")
public class AddevSelTypeActivity extends BaseDevActivity<AddevActivitySelTypeBinding, AddevSelTypeViewModel> {
    private static final String TAG = "AddevSelTypeAct";

    @Override
    public AddevSelTypeViewModel initViewModel() {
        // The shared factory supplies the repository that the view model needs in its constructor.
        return ViewModelProviders.of(this,
                DeviceViewModelFactory.getInstance(getApplication())).get(AddevSelTypeViewModel.class);
    }

    private void gotoHelpPage() {

        // In night mode the help page is asked for its dark theme; otherwise the suffix stays
        // empty and the URL is unchanged.
        boolean isDark = isNightMode();
        String end = "";
        if (isDark) {
            end = "&theme=dark";
        }

        // The localized help-center format string receives the device's language code (for example
        // "en"), and then the fixed article path and the optional theme suffix are appended.
        String url = String.format(this.getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage()) +
                "/add-device/common-issues-with-connecting-to-wifi?app=XegaPro" + end;

        // The current uid and mode flags are passed along with the URL, so the help page knows
        // which add flow opened it.
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", this.getString(R.string.help_center))
                .withString("uid", viewModel.selectUidStr)
                .withBoolean("is4G", viewModel.is4G)
                .withBoolean("isBle", viewModel.isBle)
                .withBoolean("is_show_help", true)
                .navigation();
    }

    /**
     * Missing extras fall back to false for both flags and null for the uid.
     */
    private void initExtraData() {
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
    }

    private void initView() {
        binding.detailTitle.title.setText(this.getString(R.string.add_add_device));
        binding.ivWifiModeIcon.setBackgroundResource(R.drawable.adddevice_icon_device_general_wifi_xegapro);
        binding.iv4gModeIcon.setBackgroundResource(R.drawable.adddevice_icon_device_general_4g_xegapro);

    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_sel_type;
    }

    @Override
    public int initVariableId() {
        return BR.AddReadyVM;
    }

    @Override
    public void initViewObservable() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged; nothing on this screen reacts to what the started step
        // returns.
        LogUtils.iTag(TAG, "AddCarmeraReady  onActivityResult:" + requestCode + "," + resultCode);
    }

    /**
     * The 4G path goes straight to the naming step, with isBle forced to false.
     */
    public void onClick4G(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        Intent intent_addev_ready = new Intent();
        intent_addev_ready.setClass(this, AddevInfoNameActivity.class);
        intent_addev_ready.putExtra("is4G", true);
        intent_addev_ready.putExtra("isBle", false);
        startActivityForResult(intent_addev_ready, 200);

    }



    /**
     * The "no blue light" 4G path checks the APN first, and apn_need_goto_add tells that screen to
     * continue into the add flow afterwards.
     */
    public void onClick4GNoBlueLight(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        Intent intent_addev_ready = new Intent();
        intent_addev_ready.setClass(this, AddevCheckApnActivity.class);
        intent_addev_ready.putExtra("is4G", true);
        intent_addev_ready.putExtra("isBle", false);
        intent_addev_ready.putExtra("apn_need_goto_add",true);
        startActivityForResult(intent_addev_ready, 200);

    }

    public void onClickWifi(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        Intent intent_addev_ready = new Intent();
        intent_addev_ready.setClass(this, AddevInfoNameActivity.class);
        intent_addev_ready.putExtra("is4G", false);
        intent_addev_ready.putExtra("isBle", false);
        startActivityForResult(intent_addev_ready, 200);
    }

    /**
     * The Wi-Fi path without the blue light opens the reset step, with isShowNext set to false.
     */
    public void onClickWifiNoBlueLight(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        Intent intent_addev_ready = new Intent();
        intent_addev_ready.setClass(this, AddevResetActivity.class);
        intent_addev_ready.putExtra("is4G", false);
        intent_addev_ready.putExtra("isBle", false);
        intent_addev_ready.putExtra( "isShowNext",false);

        startActivityForResult(intent_addev_ready, 200);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the app-wide stack before the base class sets it up.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // These calls use viewModel and binding, so they run after super.onCreate.
        initExtraData();
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on pause, and onStart plays the prompt again, so the sound
        // replays each time the screen returns to the foreground.
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add17_sellect_dev);
    }
}
