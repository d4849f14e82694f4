/*
 * Runs the device-check step of adding a 4G device. It reads the launch extras into the view
 * model, picks or creates the Device being added, and shows a device animation with a spoken
 * SIM-card instruction. onCreate runs initExralData before initView, so initView can rely on
 * isRelay4G. onStart asks the view model for add-info when the uid is longer than six characters;
 * the observed reply reaches checkGetDeviceInfoResult, which updates the device's DeviceInfo and
 * can replace the tip, and a second observed value makes reflashImagePic choose the image. The
 * confirm checkbox gates the next button, which stores the device in AddevConfig and opens the
 * naming step.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.apn.AddevCheckApnActivity;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DeviceShapeUtil;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.eldania.uboxpro.databinding.AddevActivityCheckFourBinding;

import java.util.Locale;

@Route(path = "/device/check_dev")
public class AddevCheckFourActivity extends BaseDevActivity<AddevActivityCheckFourBinding, AddevCheckFourViewModel> {
    private static final String TAG = "AddevCheckFourAct";

    boolean isSimCard = true;


    /**
     * Pixel size passed to every Glide override call; the 500 default is replaced by getPicWidth
     * in initView before the first image load.
     */
    private int picWidthHeight = 500;

    @Override
    public AddevCheckFourViewModel initViewModel() {
        DeviceViewModelFactory factory = DeviceViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(AddevCheckFourViewModel.class);
    }

    /**
     * Copies the server's add-info reply onto the current device's DeviceInfo and the view model,
     * then decides which SIM tip to show. Null data does nothing. The extended-function parse has
     * its own try block, so a failure there does not stop the remaining fields from being applied.
     */
    private void checkGetDeviceInfoResult(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        AddevCheckFourViewModel model = viewModel;
        Device device = model.currDevice;
        if (data != null) {
            try {
                DeviceInfo _deviceInfo = model.currDevice.deviceInfo;
                // The extended-function string is parsed only when it is present and non-empty.
                if(data.dev_func_ex != null&&!data.dev_func_ex.isEmpty()){
                    DeviceUtil.getExFunction1(_deviceInfo,data.dev_func_ex);
                }
            }catch (Exception e){
               e.printStackTrace();
            }
            try {
                String net_type = data.net_type;
                if (!TextUtils.isEmpty(net_type)) {
                    if ("4g".equals(net_type)) {

                    } else {

                    }
                }
                // model_type is nullable; only when present does it overwrite deviceType and
                // is4GDevice and recompute isRelay4G, which is true only for type 101.
                Integer model_type = data.model_type;
                if (model_type != null) {
                    model.isRelay4G = model_type == 101;
                    device.deviceInfo.deviceType = data.model_type;
                    device.deviceInfo.is4GDevice = DeviceUtil.is4GDevice(data.model_type);
                }
                // shape_id is stored as text only when positive, so a reply with 0 keeps any shape
                // already on the device.
                if (data.shape_id > 0) {
                    device.deviceInfo.shape_id=String.valueOf(data.shape_id);
                }
                Boolean is_capable_wifi_5g = data.is_capable_wifi_5g;
                if (is_capable_wifi_5g != null) {
                    model.is5gWifiDevice = is_capable_wifi_5g;
                    // wifi_mode becomes 1 for a 5 GHz capable device and 0 otherwise.
                    device.deviceInfo.wifi_mode = data.is_capable_wifi_5g ? 1 : 0;
                }
                String usage_region_error_code = data.usage_region_error_code;
                // isCountryFixMode stays 0 without a region code, becomes 1 for
                // "qrcode_region_unsupported" and 2 for "qrcode_need_compatible_sim_card"; any
                // other code is stored on the device but leaves the mode at 0.
                int isCountryFixMode = 0;
                if (usage_region_error_code != null) { //国家区域限制
                    device.deviceInfo.usage_region_error_code = usage_region_error_code;
                    if("qrcode_region_unsupported".equals(usage_region_error_code)){
                        isCountryFixMode=1;
                    }else if("qrcode_need_compatible_sim_card".equals(data.usage_region_error_code)){
                        isCountryFixMode=2;
                    }
                    String usage_region_error_tip = data.usage_region_error_tip;
                    if (usage_region_error_tip != null) {
                        device.deviceInfo.usage_region_error_tip = usage_region_error_tip;
                    }
                }
                //是否可以插用户自己的SIM卡
                int hasCardCanInsert = -1;
                // hasCardCanInsert and hasInnerCard use -1 when the server omitted the field,
                // otherwise 1 or 0; here they feed only the decision below and the log line.
                Boolean can_insert_sim_card = data.can_insert_sim_card;
                if (can_insert_sim_card != null) {
                    device.deviceInfo.can_insert_sim_card = can_insert_sim_card;
                    hasCardCanInsert = data.can_insert_sim_card ? 1 : 0;
                }
                //内部是否有可用的SIM卡
                int hasInnerCard = -1;
                Boolean is_sim_preinstalled = data.is_sim_preinstalled;
                if (is_sim_preinstalled != null) {
                    device.deviceInfo.is_sim_preinstalled = is_sim_preinstalled;
                    hasInnerCard = data.is_sim_preinstalled ? 1 : 0;
                }
                // The region tip needs a non-empty tip text. Mode 1 always shows tip 4, while mode
                // 2 shows it only when the user's own SIM can be inserted; for example mode 2 with
                // can_insert_sim_card false falls through to the normal SIM tip. The return skips
                // the simInsertMode update below.
                if (isCountryFixMode > 0 && !TextUtils.isEmpty(device.deviceInfo.usage_region_error_tip)) {
                    LogUtils.iTag(TAG, "check Scan Result 国家区域不一致  ：" + device.deviceInfo.usage_region_error_tip + ",isCountryFixMode="+isCountryFixMode+",hasCardCanInsert="+hasCardCanInsert+",hasInnerCard="+hasInnerCard);
                    if(isCountryFixMode==1||(isCountryFixMode==2&&hasCardCanInsert>0)){
                        initShowTipsSound(4);
                        return;
                    }
                }
                // currStatueType is 2 when a SIM is preinstalled and 1 otherwise, so it is always
                // positive and the server value is applied only when simInsertMode is still 0,
                // meaning the QR code gave no mode. Example: no QR mode and is_sim_preinstalled
                // true sets mode 2 and plays the mode-2 tip.
                int currStatueType=1;
                if(is_sim_preinstalled!=null&&is_sim_preinstalled){
                    currStatueType=2;
                }
                if(viewModel.simInsertMode==0&& currStatueType>0){
                    viewModel.simInsertMode = currStatueType;
                    initShowTipsSound(viewModel.simInsertMode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the device image from the full display metrics, system bars included. Failing any one
     * of the three small-screen limits gives dp_260; otherwise failing any one mid limit gives
     * dp_330, else dp_400. Example: 1080x2340 at density 2.75 and ydpi 400 gives about 851 dp,
     * 5.85 inches and a ratio of 2.17, all above both limits, so dp_400.
     */
    private int getPicWidth() {
        int defaultWidth = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float screenHeight = metrics.heightPixels;
        float density = metrics.density;
        float dpHeight = screenHeight / density;
        float dpi = metrics.ydpi;
        float heightInch = screenHeight / dpi;
        float heightRatio = screenHeight / metrics.widthPixels;
        if (dpHeight <= 640 || heightInch < 4.45f || heightRatio < 1.78f) {//小屏幕
            defaultWidth = getResources().getDimensionPixelSize(R.dimen.dp_260);
        } else {
            if (dpHeight <= 760 || heightInch < 4.56f || heightRatio < 1.9f) {
                defaultWidth = getResources().getDimensionPixelSize(R.dimen.dp_330);
            } else { //大屏幕
                defaultWidth = getResources().getDimensionPixelSize(R.dimen.dp_400);
            }
        }
        return defaultWidth;
    }


    /**
     * Builds the help address by putting the device language into the comm_help_center_url format
     * string, then appending the blue-light issue path and a dark-theme parameter in night mode;
     * the uid and mode flags travel as route extras.
     */
    private void gotoHelpPage() {
        String extra4g = "";
        if(isNightMode()){
            extra4g = "&theme=dark";
        }
        String url = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage());
        String count = "/add-device/common-issues-with-blue-light?app=XegaPro"+extra4g;
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url + count)
                .withString("title", getString(R.string.help_center))
                .withString("uid", viewModel.selectUidStr)
                .withBoolean("is4G", viewModel.is4G)
                .withBoolean("isBle", viewModel.isBle)
                .withBoolean("isRelay4G", viewModel.isRelay4G)
                .withBoolean("is_show_help", true)
                .navigation();
    }


    /**
     * Copies the launch extras into the view model and then picks the Device. A BLE flow reuses
     * BleManager.currDevice; otherwise AddevConfig's current device is reused when its uid
     * contains the selected uid; otherwise a new Device is built with the uid and "admin" when the
     * uid is longer than six characters, or an empty Device when it is not. Reused devices
     * recompute isRelay4G from their own device type.
     */
    private void initExralData() {
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.scanResultString = getIntent().getStringExtra("result");
        viewModel.issues = getIntent().getStringExtra("issues");
        viewModel.apn = getIntent().getStringExtra("apn");
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.is5gWifiDevice = getIntent().getBooleanExtra("is_wifi_5g", false);
        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
        if (viewModel.isBle && BleManager.currDevice != null) {
            viewModel.currDevice = BleManager.currDevice;
            viewModel.isRelay4G = 101 == viewModel.currDevice.deviceInfo.deviceType;
        } else {
            if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(viewModel.selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(viewModel.selectUidStr)) {
                viewModel.currDevice = AddevConfig.get().currDevice;
                viewModel.isRelay4G = 101 == viewModel.currDevice.deviceInfo.deviceType;
            } else {
                if (viewModel.selectUidStr == null || viewModel.selectUidStr.length() <= 6) {
                    viewModel.currDevice = new Device(this.getApplication());//待选择
                } else {
                    viewModel.currDevice = new Device(this.getApplication(), viewModel.selectUidStr, "admin");
                }
            }
        }
        // Outside BLE a positive scanned dev_type overrides the device type and the relay flag,
        // even for a reused device.
        if (!viewModel.isBle) {
            if (viewModel.scanDevType > 0) {
                viewModel.currDevice.deviceInfo.deviceType = viewModel.scanDevType;
                viewModel.isRelay4G = 101 == viewModel.scanDevType;
            }
        }

        // The shape id arrives under the key "shepe_id" as a long; 0 means none was passed.
        viewModel.deviceShapeId_Long = getIntent().getLongExtra("shepe_id", 0);
        // In 4G flows with QR text the SIM mode is derived from the QR code; otherwise
        // simInsertMode keeps its prior value.
        if (viewModel.is4G) {
            if (viewModel.scanResultString != null) {
                viewModel.simInsertMode = QRcodeUtil.getSimModeByQrcode(viewModel.scanResultString);
            }
        }
        // A BLE device without a shape extra falls back to its own shape_id text; non-numeric text
        // is caught and a non-positive number is ignored, leaving 0.
        if (viewModel.deviceShapeId_Long == 0 && viewModel.isBle) {
            if(viewModel.currDevice.deviceInfo!=null&&viewModel.currDevice.deviceInfo.shape_id!=null){
                try {
                    int ss = Integer.parseInt(viewModel.currDevice.deviceInfo.shape_id);
                    if(ss > 0){
                        viewModel.deviceShapeId_Long = ss;
                    }
                }catch (Exception e){
                   e.printStackTrace();
                }
            }
        }
        // Clearing the text shape id makes reflashImagePic start from deviceShapeId_Long until the
        // text is set elsewhere.
        viewModel.deviceShapeId =null;
        LogUtils.dTag(TAG, "initExtraData ,isble：" + viewModel.isBle + ",uid:" + viewModel.selectUidStr + ",ShapeId_Long=" + viewModel.deviceShapeId_Long+", scanDevType="+viewModel.scanDevType+", is4G="+viewModel.is4G+",simInsertMode="+viewModel.simInsertMode+",isRelay4G="+viewModel.isRelay4G);


        // The reporting context is updated only after the device is chosen, so the arrive event
        // that follows carries the final uid, flags, device and SIM mode.
        ReportAliUtil.getInstance().updateAddContext(null,"", viewModel.selectUidStr, viewModel.is4G, viewModel.isBle, viewModel.isRelay4G ,false, viewModel.currDevice);
        ReportAliUtil.getInstance().reportDeviceCheckArrive("4g_device_check", viewModel.simInsertMode);

    }

    /**
     * Maps a SIM mode to an instruction text and a sound: 4 asks for a SIM valid in the current
     * country, 0 and 3 share the generic insert-or-skip prompt, 1 and 2 have their own antenna and
     * power prompts; any other value changes nothing.
     */
    private void initShowTipsSound(int simInsertMode) {
        LogUtils.iTag(TAG, "initShowTipsSound simInsertMode.=" + viewModel.simInsertMode);
        if (simInsertMode == 4) {
            binding.tvMainDetailShow.setText(getString(R.string.add_please_make_sure_to_insert_a_sim_card_that_is_valid_in_your_current_country));
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add12_four_g_card_insert);
        } else if (simInsertMode == 3 || simInsertMode == 0) {
            binding.tvMainDetailShow.setText(getString(R.string.add_insert_card_if_inserted_ignore_step));
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add14_four_g_ensure_card_insert);
        } else if (simInsertMode == 1) {
            binding.tvMainDetailShow.setText(getString(R.string.add_insert_card_install_antenna_then_power));
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add12_four_g_card_insert);
        } else if (simInsertMode == 2) {
            binding.tvMainDetailShow.setText(getString(R.string.add_insert_slm_install_antenna_power));
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add13_four_g_no_card_insert);
        }

    }


    /**
     * Chooses the device image by precedence: text shape id, then the long shape id, then a
     * bundled gif for that shape; failing that, the theme gif URL from imageAppearance; then the
     * default shape for the device type, preferring scanDevType over deviceInfo.deviceType; and
     * finally showDefault4GPic.
     */
    private void reflashImagePic(boolean isNight) {
        int deviceShapeId = 0;
        if (!TextUtils.isEmpty(viewModel.deviceShapeId)) {
            try {
                deviceShapeId = Integer.parseInt(viewModel.deviceShapeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing or unparsable text shape id leaves 0 here, which hands over to the long shape
        // id.
        if (deviceShapeId == 0) {
            if (viewModel.deviceShapeId_Long > 0) {
                deviceShapeId = (int) viewModel.deviceShapeId_Long;
            }
        }
        LogUtils.iTag(TAG, "reflashImagePic shapeid:" + deviceShapeId + ",imageAppearance==null?" + (viewModel.imageAppearance == null));
        int imgGif = DeviceShapeUtil.getDeviceGifWithShapeId(deviceShapeId);
        if (imgGif > 0) {
            Glide.with(this).asGif().load(imgGif).override(picWidthHeight, picWidthHeight).fitCenter().placeholder(R.drawable.addev_add_dev_check_4g).into(binding.ivCheckPng);
        } else {
            // the current theme decides which gif is shown, not the observed value
            boolean night = isNightMode();
            String url = null;
            if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null && viewModel.currDevice.deviceInfo.imageAppearance != null) {
                DeviceImageBean bean = viewModel.currDevice.deviceInfo.imageAppearance;
                if (night) {
                    if (bean.gif_dark != null) {
                        url = bean.gif_dark;
                    }
                } else {
                    if (bean.gif_light != null) {
                        url = bean.gif_light;
                    }
                }
            }
            if (url != null) {
                LogUtils.iTag(TAG, "isNight=" + night + " reflashImagePic,gif_url=" + url);
                Glide.with(this).load(url).override(picWidthHeight, picWidthHeight).transform(new FitCenter())
                        .placeholder(R.drawable.adddevice_icon_device_general_4g_xegapro).into(binding.ivCheckPng);
            } else {
                // mStage holds the device type used to look up a default shape; 0 means no type is
                // known and leads straight to the generic picture.
                int mStage = 0;
                if (viewModel.scanDevType > 0) {
                    mStage = viewModel.scanDevType;
                }
                if (mStage == 0 && viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
                    mStage = viewModel.currDevice.deviceInfo.deviceType;
                }
                if (mStage > 0) {
                    int defaultShape = DeviceShapeUtil.getDefaultDevicehapeId(mStage);
                    int defaultGifId = DeviceShapeUtil.getDeviceGifWithShapeId(defaultShape);
                    LogUtils.iTag(TAG, "reflashImagePic,defaultShape=" + defaultShape + ",defaultGifId=" + defaultGifId+"，deviceType="+viewModel.currDevice.deviceInfo.deviceType);
                    if (defaultGifId > 0) {
                        Glide.with(this).load(defaultGifId).override(picWidthHeight, picWidthHeight).fitCenter().placeholder(R.drawable.adddevice_icon_device_general_4g_xegapro).into(binding.ivCheckPng);
                    } else {
                        showDefault4GPic();
                    }
                } else {
                    showDefault4GPic();
                }
            }
        }
    }


    /**
     * The generic picture is a still drawable in night mode and an animated gif in day mode, both
     * scaled to picWidthHeight.
     */
    private void showDefault4GPic() {
        if (isNightMode()) {
            Glide.with(this).load(R.drawable.adddevice_icon_device_general_4g_xegapro).override(picWidthHeight, picWidthHeight).fitCenter().into(binding.ivCheckPng);
        } else {
            Glide.with(this).asGif().load(R.drawable.addev_add_dev_check_4g).override(picWidthHeight, picWidthHeight).fitCenter().into(binding.ivCheckPng);
        }
    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_check_dev_four;
    }

    @Override
    public int initVariableId() {
        return BR.AddCameraInfoVM;
    }

    /**
     * Sets the three-step indicator with only the first step highlighted, using a separate first
     * icon for relay devices, so initExralData must have run first. The next button starts
     * disabled and follows the checkbox, then the image is sized and the generic picture is shown
     * before any observed result arrives.
     */
    @SuppressLint({})
    public void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_check_device));

        try {
            if (viewModel.isRelay4G) {
                binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            } else {
                binding.guideTitle.imageView1.setImageResource(R.drawable.adddevice_icon_info_selected);
            }
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_4g_signal_n);
            binding.guideTitle.textView2.setText(R.string.add_network_connect);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        binding.checkbox.setChecked(false);
        binding.yesBtn.setEnabled(false);
       // The listener is attached after the checkbox is set unchecked, so only user toggles are
       // reported, each one together with the uid.
       binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ReportAliUtil.getInstance().reportBlueLightCheckboxToggle(viewModel.selectUidStr,isChecked);
            if (isChecked) {
                binding.yesBtn.setEnabled(true);
            } else {
                binding.yesBtn.setEnabled(false);
            }
        });

        binding.ivCheckPng.setVisibility(View.VISIBLE);
        picWidthHeight = getPicWidth();
        showDefault4GPic();
    }

    @Override
    public void initViewObservable() {
        // Both observers ignore values that arrive while the activity is not running, so no image
        // or tip update happens then.
        viewModel.reflashImageData.observe(this, isNight -> {
            if (!isActivityRunning) {
                return;
            }
            reflashImagePic(isNight);

        });
        viewModel.mInfoForAddData.observe(this, data -> {
            if (!isActivityRunning) {
                return;
            }
            checkGetDeviceInfoResult(data);
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the APN check screen for the blue-light issue, passing the uid only when present plus
     * issues, APN and relay flags; relay devices are always marked isBle true. A tap that
     * isDoubleClick reports as repeated returns before anything is logged.
     */
    public void onClickBlueLight(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        Intent intent = new Intent();
        ReportAliUtil.getInstance().reportBlueLightIssueClick(viewModel.selectUidStr);
            intent.setClass(this, AddevCheckApnActivity.class);
            if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
                intent.putExtra("uid", viewModel.selectUidStr);
            }
            intent.putExtra("is4G", true);
            intent.putExtra("issues", viewModel.issues);
            intent.putExtra("apn", viewModel.apn);
            intent.putExtra("isRelay4G", viewModel.isRelay4G);
            intent.putExtra("apn_need_goto_add", true);
            intent.putExtra("from_scan_check", true);

            intent.putExtra("apn_send_ble_info", true);
            if (viewModel.isRelay4G) {
                intent.putExtra("isBle", true);
            } else {
                intent.putExtra("isBle", viewModel.isBle);
            }

            startActivity(intent);
    }

    public void onClickHelp(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        ReportAliUtil.getInstance().reportDeviceCheckHelp(true, viewModel.isBle, viewModel.selectUidStr);
        gotoHelpPage();
    }

    /**
     * Marks the device with owner 1 and stores it in AddevConfig's currDevice, the same slot
     * initExralData reads, then opens the naming step. The scan result, dev_type and 5 GHz flag
     * are passed only when set, while is4G is always true and isBle always false.
     */
    public void onClickNext(View view) {
       if (UbiaUtil.isDoubleClick()) return;
        Device currDevice = viewModel.currDevice;

        if (currDevice != null) {
            currDevice.deviceInfo.owner = 1;
            AddevConfig.get().currDevice = viewModel.currDevice;
        }
        ReportAliUtil.getInstance().reportDeviceCheckConfirm(true, viewModel.isBle, viewModel.selectUidStr, binding.checkbox.isChecked());

        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        if (!TextUtils.isEmpty(viewModel.selectUidStr))
            intent.putExtra("uid", viewModel.selectUidStr);

        if (!TextUtils.isEmpty(viewModel.scanResultString)) {  //判断是扫描还是输入uid和pwd模式
            intent.putExtra("result", viewModel.scanResultString);
        }
        if (viewModel.scanDevType > 0) {
            intent.putExtra("dev_type", viewModel.scanDevType);
        }
        if (viewModel.is5gWifiDevice) {
            intent.putExtra("is_wifi_5g", viewModel.is5gWifiDevice);
        }
        intent.putExtra("issues", viewModel.issues);
        intent.putExtra("apn", viewModel.apn);
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", false);
        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with ActivityManager before super.onCreate, and initExralData
        // must precede initView because initView reads isRelay4G.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExralData();
        initView();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // Any playing tip sound is released when the screen leaves the foreground; onStart replays
        // the tip when it returns.
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each time the screen becomes visible the QR-derived tip is replayed, then add-info is
        // requested for uids longer than six characters. Shorter or missing uids get the generic
        // mode-0 tip only when no SIM mode is known.
        if (viewModel.scanResultString != null && viewModel.simInsertMode > 0) {
            initShowTipsSound(viewModel.simInsertMode);
        }

        if(viewModel.selectUidStr !=null&&viewModel.selectUidStr.length()>6){
            viewModel.getAddDeviceInfo(viewModel.selectUidStr);
        }else{
            if ( viewModel.simInsertMode == 0) {
                initShowTipsSound(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
