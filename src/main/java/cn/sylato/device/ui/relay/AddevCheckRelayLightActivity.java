/*
 * Runs the add-device step where the user confirms a relay router's or relay camera's indicator
 * light, showing an animated guide picture and a Yes button that stays locked for a three-second
 * countdown. onCreate copies the intent extras into the view model, builds the guide view and
 * starts the countdown timer; onStart plays a prompt sound and asks the view model for serial
 * info. The view model's reflashImageData signal then swaps in a picture chosen by shape id,
 * server URL, device type or variant. Yes leads to the relay QR page, to a router chooser dialog
 * for relay cameras, or to the naming page; No opens the reset guide. The chooser dialog works on
 * relayDeviceListsOnline, the list the router filter fills, and resizes its grid as the item count
 * changes.
 */
package cn.sylato.device.ui.relay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevGuideUidActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.config.AddevResetActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DeviceShapeUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.RelayDeviceListAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.eldania.uboxpro.databinding.AddevActivityRelayCheckLedBinding;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/device/relay/light")
public class AddevCheckRelayLightActivity extends BaseDevActivity<AddevActivityRelayCheckLedBinding, AddevCheckRelayLightViewModel> {
    private final String TAG = "CheckRelayLightAct";
    /**
     * Drives countTask; the task cancels it once the countdown ends, and onDestroy cancels it and
     * sets it to null.
     */
    private Timer countTimer = new Timer();
    /**
     * Seconds still shown on the Yes button; countTask counts it down to -1, at which point the
     * button unlocks.
     */
    private int countTimes = 3;
    /**
     * Item count the chooser grid last had, used by updateRouterRecyclerViewHeight to notice when
     * the list grows to or shrinks from a single item; each new chooser dialog resets it to 0.
     */
    private int routerLastCount = 0;
    private Dialog routerListDialog;
    private Dialog tipsDialog;
    private RelayDeviceListAdapter routerAdapter;
    private RecyclerView mRouterListRecyclerView;
    /**
     * Square size in pixels used for every Glide load; initView replaces the 500 default with the
     * result of getPicWidth before any picture is loaded.
     */
    private int picWidthHeight = 500;

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public AddevCheckRelayLightViewModel initViewModel() {
        DeviceViewModelFactory factory = DeviceViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(AddevCheckRelayLightViewModel.class);
    }

    @Override
    public void initViewObservable() {
        // The timeout dialog is shown only for a true value; a false value does nothing.
        viewModel.loginTimeoutDialogData.observe(this, aBoolean -> {
            if(aBoolean){
                DialogUtil.getInstance().showLoginTimeoutDialog(this);
            }
        });

        // The refresh is dropped once the activity is no longer running, so Glide is not pointed
        // at a screen that has gone away.
        viewModel.reflashImageData.observe(this, aBoolean -> {
            if (!isActivityRunning) return;
            reflashImagePic(aBoolean);
        });

        viewModel.mInfoForAddData.observe(this, baseResponEntity -> {
        });

    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_check_led;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the screen with the app-wide activity stack, and keeps the display awake while
        // the user watches the device light.
        ActivityManager.getAppManager().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // These two calls come after super.onCreate because they read viewModel and binding.
        initExtraData();
        initView();
        // First tick after 200 ms, then one per second, so the button shows 3, 2, 1, 0 and unlocks
        // about 3.2 seconds after creation.
        countTimer.schedule(countTask, 200, 1000);

    }

    public void initExtraData() {
        // Missing boolean extras default to false, a missing shape id to 0 and a missing device
        // type to -1; later code treats 0 and -1 as "not given".
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.scanResultString = getIntent().getStringExtra("result");
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.deviceShapeId_Long = getIntent().getLongExtra("shepe_id", 0);
        viewModel.scanDevType = getIntent().getIntExtra("dev_type", -1);
        viewModel.isAddRouterCamera = getIntent().getBooleanExtra( "isAddRelayCamera", false);
        viewModel.isNeedGotoQrcodePage = getIntent().getBooleanExtra("isAddCameraNeedToQr", false);
        // The camera and router uids are read only when both the QR-page flag and the
        // add-relay-camera flag are set; otherwise they keep whatever the view model holds.
        if( viewModel.isNeedGotoQrcodePage && viewModel.isAddRouterCamera ){
            viewModel.cameraUid = getIntent().getStringExtra("uid");
            viewModel.routerUid = getIntent().getStringExtra("router_uid");
        }

        // The shape fallback below reads currDevice, so it runs only after initConnectData.
        viewModel.initConnectData();

        // For BLE devices with no shape id in the intent, the device's own shape_id string is
        // used. Only a positive parse is kept: "12" gives 12, while "0" or a non-number leaves the
        // value at 0.
        if(viewModel.deviceShapeId_Long == 0 && viewModel.isBle){
            if(viewModel.currDevice.deviceInfo!=null && viewModel.currDevice.deviceInfo.shape_id!= null) {
                try {
                    int value_1 = Integer.parseInt(viewModel.currDevice.deviceInfo.shape_id);
                    if(value_1 > 0 ) {
                        viewModel.deviceShapeId_Long = value_1;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        LogUtils.dTag(TAG, "initExtra,isRelayCamera =" + viewModel.isRelayCamera + "，isBle="+ viewModel.isBle+"，uidr=" +viewModel.selectUidStr+",ShapeId="+viewModel.deviceShapeId_Long+"，scanDevType="+viewModel.scanDevType+",isNeedGotoQrcodePage="+viewModel.isNeedGotoQrcodePage+",cameraUid="+viewModel.cameraUid + ",routerUid="+viewModel.routerUid);

        // Reports that the user reached the relay check step, with 0 as the second argument.
        ReportAliUtil.getInstance().reportDeviceCheckArrive("relay_device_check",0);
    }

    private void initView(){
        //自定义标题栏
        binding.detailTitle.title.setText(getString(R.string.add_check_device));

        // The three step labels mark step one (device search) in the primary blue and the later
        // steps in gray; any failure while styling is logged and the rest of the setup still runs.
        try {
            binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_net_check_n);
            binding.guideTitle.textView2.setText(R.string.add_network_connect);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The button starts disabled and shows the starting count of 3 until countTask takes over.
        binding.yesBtn.setBackgroundResource(R.drawable.bg_btn_radius_blue);
        binding.yesBtn.setText(String.valueOf(countTimes));
        binding.yesBtn.setEnabled(false);
        picWidthHeight = getPicWidth();
        // The first picture and hint text depend only on the relay-camera flag; reflashImagePic
        // may replace the picture later.
        if(viewModel.isRelayCamera) {
            Glide.with(this).asGif().load(R.drawable.add_gif_t32_relay_camera_ahead).override(picWidthHeight, picWidthHeight).fitCenter().into(binding.relayGifView);
            binding.tvShowDetailContent.setText(getString(R.string.add_blue_indicator_led_is_blinking));
        }else{
            Glide.with(this).asGif().load(R.drawable.add_gif_t32_relay_router_nm_1).override(picWidthHeight, picWidthHeight).fitCenter().into(binding.relayGifView);
            binding.tvShowDetailContent.setText(getString(R.string.add_check_relay));
        }
    }



    /**
     * Picks one of three dimension resources for the guide picture from the real screen metrics
     * (including system bars). Each test compares height in dp, height in inches and
     * height-to-width ratio; failing any small threshold picks the smaller size. Example: 720x1280
     * at density 2 gives 640 dp, which selects dp_340. A 1080x2400 screen at density 2.75 and ydpi
     * 400 gives about 873 dp, 6.0 inches and a ratio of 2.22, which passes both checks and selects
     * dp_440.
     */
    private int getPicWidth() {
        int height = 500;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float screenDensity = metrics.density;
        float screenHeight = metrics.heightPixels;
        float getScreenHeight = screenHeight / screenDensity;
        float getScreenDpi = screenHeight / metrics.ydpi;
        float getScreenRate = screenHeight / metrics.widthPixels;
        if(getScreenHeight <= 640 || getScreenDpi < 4.45F || getScreenRate < 1.78F ){
            height = getResources().getDimensionPixelSize(R.dimen.dp_340);
        }else if(getScreenHeight <= 760 || getScreenDpi < 4.56F || getScreenRate < 1.9F){
            height = getResources().getDimensionPixelSize(R.dimen.dp_380);
        }else {
            height = getResources().getDimensionPixelSize(R.dimen.dp_440);
        }
        return height;
    }

    /**
     * 更新界面图片
     */
    private void reflashImagePic(boolean reflash) {
        // Tries picture sources in a fixed order and stops at the first that yields something: a
        // local GIF for the shape id, then the server GIF URL, then a local GIF for the device
        // type's default shape, then a fixed GIF for the camera or router variant.
        int devShapeIdByViewData = 0;
        // A shape id string that fails to parse is logged and treated as 0.
        if( TextUtils.isEmpty(viewModel.deviceShapeId) == false) {
            try {
                devShapeIdByViewData = Integer.parseInt(viewModel.deviceShapeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The view model's parsed string takes priority; the intent's shape id is used only when
        // the string gave 0, for example an empty string with an intent value of 35 yields 35.
        if( devShapeIdByViewData == 0 && viewModel.deviceShapeId_Long > 0){
            //如果为0，则使用传入的shapeid
            devShapeIdByViewData = (int) viewModel.deviceShapeId_Long;
        }

        LogUtils.iTag(TAG, "reflash ImagePic shapeid:" + devShapeIdByViewData+",imageAppearance==null?"+(viewModel.imageAppearance==null));
        // A positive result is a drawable resource for that shape; zero or less means no local GIF
        // exists.
        int local_gid = DeviceShapeUtil.getDeviceGifWithShapeId(devShapeIdByViewData);
        if (local_gid > 0) {
            Glide.with(this).asGif().load(local_gid).override(picWidthHeight, picWidthHeight).fitCenter().placeholder(R.drawable.add_gif_t32_relay_router_nm_1).into(binding.relayGifView);
            return;
        }
        //没有shapeid数据时，则从设备信息获得图片路径
        boolean isNight = isNightMode();
        String tmpurl = null;
        if(viewModel.currDevice!=null && viewModel.currDevice.deviceInfo != null){
            DeviceImageBean deviceImageBean = viewModel.currDevice.deviceInfo.imageAppearance;
            if(deviceImageBean != null) {
                if (isNight) {
                    tmpurl = deviceImageBean.gif_dark;
                } else {
                    tmpurl = deviceImageBean.gif_light;
                }
            }
        }
        // Only a null URL moves on to the next fallback; the URL is not checked for being empty.
        if (tmpurl != null){
            //如果获取到了图片路径，则直接加载
            LogUtils.iTag(TAG, "isNight=" + isNight + " reflashImagePic,gif_url=" + tmpurl);
            Glide.with(this)
                    .load(tmpurl)
                    .override(picWidthHeight, picWidthHeight)
                    .transform(new FitCenter())
                    .placeholder(R.drawable.add_gif_t32_relay_router_nm_1)
                    .into(binding.relayGifView);
                return;
        }

        //再根据设备类型的默认shapeid获取图片
        int devType = 0;
        // The scanned device type is preferred; only when it is 0 or below does the device's
        // stored type get used.
        if(viewModel.scanDevType > 0){
            devType = viewModel.scanDevType;
        }
        if(devType == 0 ){
            if (viewModel.currDevice!=null && viewModel.currDevice.deviceInfo != null){
                devType = viewModel.currDevice.deviceInfo.deviceType;
            }
        }
        // Reaching here means neither the shape id nor a URL produced a picture, so the type's
        // default shape is tried; a type of 0 skips straight to the fixed GIFs.
        if(devType > 0) {
            int defaultShapeId = DeviceShapeUtil.getDefaultDevicehapeId(devType);
            local_gid = DeviceShapeUtil.getDeviceGifWithShapeId(defaultShapeId);
            LogUtils.iTag(TAG, "reflash ImagePic,defaultShape=" + defaultShapeId + ",defaultGifId=" + local_gid + "，deviceType="+devType);
            if (local_gid > 0) {
                Glide.with(this).load(local_gid).override(picWidthHeight, picWidthHeight).fitCenter().placeholder(R.drawable.add_gif_t32_relay_router_nm_1).into(binding.relayGifView);
                return;
            }
        }

        // Last fallback, the same fixed GIFs that initView shows.
        if(viewModel.isRelayCamera) {
            Glide.with(this).asGif().load(R.drawable.add_gif_t32_relay_camera_ahead).override(picWidthHeight, picWidthHeight).fitCenter().into(binding.relayGifView);
        }else{
            Glide.with(this).asGif().load(R.drawable.add_gif_t32_relay_router_nm_1).override(picWidthHeight, picWidthHeight).fitCenter().into(binding.relayGifView);
        }

    }

    /**
     * Each tick hops onto the UI thread, since Timer runs on its own background thread and views
     * may only be touched on the main thread.
     */
    TimerTask countTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(()->{
                // The text is set before the decrement, so the value the user sees runs 3, 2, 1,
                // 0.
                binding.yesBtn.setText(String.valueOf(countTimes));
                countTimes--;
                // After the tick that shows 0 the count becomes -1, so the button unlocks, the
                // timer stops and the label changes from a number to Yes.
                if( countTimes < 0 ) {
                    binding.yesBtn.setEnabled(true);
                    countTimer.cancel();
                    binding.yesBtn.setText(R.string.comm_yes);
                    binding.yesBtn.setBackgroundResource(R.drawable.comm_btn_blue);
                }
            });
        }
    };

    /**
     * 筛选可供该摄像机关联的在线中继设备
     */
    private void checkOnlineRouterInList( String cameraUid ){
        // Fills relayDeviceListsOnline with relay devices that can take this camera. A null or
        // empty source list returns before the clear, so the online list keeps its earlier
        // contents.
        List<Device> list = viewModel.relayDeviceLists;
        if( list == null || list.size() == 0){
            return;
        }
        viewModel.relayDeviceListsOnline.clear();
        for( int i = 0 ; i < viewModel.relayDeviceLists.size() ; i++){
            Device device = viewModel.relayDeviceLists.get(i);
            // A device counts as online unless its online_state parses to something other than 1
            // or 2; missing info or an unparsable state leaves it online.
            boolean isOnline = true;
            int routerSize = 0;
            boolean isContainCamera = false;
            if(device.zjInfo!=null) {
                if (device.zjInfo.getDynamic_info() != null ) {
                    String online_state = device.zjInfo.getDynamic_info().getOnline_state();
                    try {
                        int state = Integer.parseInt(online_state);
                        if(state == 1 || state == 2 ){
                            isOnline = true;
                        }else{
                            isOnline = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (device.zjInfo.getChild_devices() != null && device.zjInfo.getChild_devices().size() > 0) {
                    routerSize = device.zjInfo.getChild_devices().size();
                    for( DeviceListJsonV2Bean.DataBean.ZjChildDevices item : device.zjInfo.getChild_devices()){
                        if(item==null){
                            continue;
                        }
                        // A child matches when its uid contains the camera uid as a substring, not
                        // only when the two are equal.
                        if( item.device_uid != null && item.device_uid.contains(cameraUid) ){
                            isContainCamera = true;
                            //发现其中一个基站的子摄像机已包含该摄像机,则不用往下走了
                            LogUtils.iTag(TAG, "check OnlineRouter , 其中一个camera相同 ， 可以继续添加! camera_uid=" + cameraUid);
                            break;
                        }
                    }
                }
            }

            // A device with no deviceInfo counts as owned; otherwise only owner == 1 does.
            boolean isOwner = true;
            if(device.deviceInfo != null ){
                if(device.deviceInfo.owner != 1){
                    isOwner = false;
                }
            }

            // A router that already holds this camera wins outright: the list is cut down to that
            // one router and the scan stops. Example: if router A has four children including the
            // camera, the list becomes just A even when router B with one child was already added.
            if(isContainCamera && isOnline && isOwner) {
                //基站已包含该camera,且在线,且为自有
                LogUtils.iTag(TAG, "check OnlineRouter 基站已包含该camera,  isOwner=" + isOwner + ",routerSize=" + routerSize + ",isOnline=" + isOnline +",belongRouter="+ device.getUid());
                viewModel.relayDeviceListsOnline.clear();
                viewModel.relayDeviceListsOnline.add(device);
                return;
            }else if(isOnline && routerSize < 4 && isOwner){
                LogUtils.iTag(TAG, "showRelayList  isOnline=" + isOnline +",routerSize="+ routerSize);
                //子设备不足4个,且在线
                viewModel.relayDeviceListsOnline.add(device);
            }else {
                LogUtils.iTag(TAG, "check OnlineRouter , return! isOwner="+isOwner+",routerSize=" + routerSize + ",isOnline=" + isOnline );
            }
        }
    }

    private void checkRelayCamera() {
        // Any tip dialog still open from an earlier tap is closed first so two dialogs are never
        // stacked.
        if(tipsDialog != null && tipsDialog.isShowing() ){
            tipsDialog.dismiss();
        }
        checkOnlineRouterInList(viewModel.cameraUid);
        // With no router that qualifies, the user gets an "empty repeater" tip instead of the
        // chooser.
        if(viewModel.relayDeviceListsOnline==null || viewModel.relayDeviceListsOnline.isEmpty()){
            tipsDialog = DialogUtil.getInstance().showCommTipDialog(this,getString(R.string.add_repeater_empty),getString(R.string.comm_ok),v ->{
                tipsDialog.dismiss();
            });
            return;
        }

        showChoiseRouterDialog();
    }

    private void gotoAddRelayQRCodePage( String uid , String routerUid){
        // Either uid being null aborts the navigation silently.
        if(uid==null || routerUid == null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, AddevRelayQrCodeActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", true);
        // router_uid is added only when non-empty; isRelayCamera is always sent as true from this
        // path.
        if(!TextUtils.isEmpty( routerUid)){
            intent.putExtra("router_uid", routerUid);
        }
        intent.putExtra("isBle", viewModel.isBle);
        startActivity(intent);
    }

    private void gotoDeviceHelp( Device device ){
        Intent intent = new Intent();
        // The uid extra is sent only when the device and its uid are non-null; the guide page
        // opens either way.
        if(device != null && device.getUid() != null ){
            intent.putExtra("uid", device.getUid());
        }
        intent.setClass(this, AddevGuideUidActivity.class);
        startActivity(intent);
    }

    private void gotoHelpPage(){
        // The help-center URL resource is a format string filled with the device language code;
        // the fixed article path and, in night mode, a dark theme parameter are appended.
        String themeParam = isNightMode()?"&theme=dark":"";
        String url = getString(R.string.comm_help_center_url);
        String helpUrl = String.format(url, Locale.getDefault().getLanguage()) +
                "/add-device/common-issues-with-blue-light?app=XegaPro" + themeParam;
        // The web helper page also gets the current uid and connection flags, along with
        // is_show_help set to true.
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", helpUrl)
                .withString("title", getString(R.string.help_center))
                .withString("uid", viewModel.selectUidStr)
                .withBoolean("is4G", viewModel.is4G)
                .withBoolean("isBle", viewModel.isBle)
                .withBoolean("isRelay", viewModel.isRelay)
                .withBoolean("is_show_help", true)
                .navigation();
    }

    private void gotoSetDeviceInfo(){
        Intent intent = new Intent();
        intent.setClass(this, AddevInfoNameActivity.class);
        // Result and uid are passed only when non-empty, and dev_type only when positive, so the
        // naming page sees them as absent otherwise.
        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intent.putExtra("uid", viewModel.selectUidStr);
        }
        if( viewModel.scanDevType > 0 ){
            intent.putExtra("dev_type", viewModel.scanDevType);
        }
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);

        startActivity(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The voice prompt matches the variant: a camera check sound for relay cameras, a light
        // check sound for routers.
        if(viewModel.isRelayCamera){
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add20_zj_camera_check_dev);
        }else{
            SoundPoolUtil.getInstance().play(this, SoundPoolUtil.SOUND_add19_zj_router_check_light);
        }
        // Serial info is requested only for uids longer than six characters, and again on every
        // return to the foreground.
        if(viewModel.selectUidStr!=null && viewModel.selectUidStr.length() > 6){
            viewModel.getSnInfo(null,viewModel.selectUidStr);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the sound player on pause; onStart plays the prompt again when the user comes
        // back.
        SoundPoolUtil.getInstance().releasePlayer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards against a second destroy call after the timer has been cleared.
        if(countTimer!=null){
            countTimer.cancel();
            countTimer = null;
        }
    }

    public void onClickHelp( View view ){
        // Rapid repeat taps are dropped, so the help page cannot open twice.
        if( UbiaUtil.isDoubleClick()){
            return;
        }
        LogUtils.dTag(TAG, "onClickHelp() ,selectUidStr=" +viewModel.selectUidStr);
        gotoHelpPage();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    public void onClickYes(View view) {
        if( UbiaUtil.isDoubleClick()){
            return;
        }

        // The QR-page case comes first and overrides both other branches. Otherwise relay cameras
        // go through the router filter and chooser, and routers go on to naming.
        if( viewModel.isNeedGotoQrcodePage && viewModel.isAddRouterCamera ){
            gotoAddRelayQRCodePage(viewModel.cameraUid, viewModel.routerUid);
            return;
        }

        if(viewModel.isRelayCamera){
            checkRelayCamera();
        }else{
            gotoSetDeviceInfo();
        }
    }


    public void onClickNo(View view){
        if( UbiaUtil.isDoubleClick()){
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, AddevResetActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        // isShowNext false is passed to the reset page together with the same uid, scan result and
        // connection flags this page received.
        intent.putExtra("isShowNext", false);

        if (!TextUtils.isEmpty(viewModel.scanResultString)) {
            intent.putExtra("result", viewModel.scanResultString);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG, "AddCarmeraFragmentYesOrNoActivity onActivityResult:" + requestCode + "," + resultCode);
    }


    /**
     * Builds a fresh chooser each time, closing any open one first and resetting routerLastCount
     * so the first size pass treats the list as new. The adapter is given relayDeviceListsOnline
     * directly, so positions from its callbacks index that list.
     */
    private Dialog showChoiseRouterDialog(){
        if (routerListDialog!=null && routerListDialog.isShowing()){
            routerListDialog.dismiss();
        }
        routerListDialog = new Dialog(AddevCheckRelayLightActivity.this, R.style.ListDialogTransparentTheme);
        routerLastCount = 0;
        LayoutInflater inflater = routerListDialog.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.relay_dialog_camera_sel, null);
        LogUtils.dTag(TAG, "....showChoiseListDialog new create ,size="+ viewModel.relayDeviceListsOnline.size() );
        TextView tv_relay_title = dialogLayout.findViewById(R.id.tv_relay_title);
        tv_relay_title.setText(""+getString(R.string.add_please_choose_a_relay_device));
        // Tapping an item does nothing here; selection is read from the adapter when OK is
        // pressed, while the help icon closes the dialog and opens the guide for that router.
        routerAdapter = new RelayDeviceListAdapter(AddevCheckRelayLightActivity.this, viewModel.relayDeviceListsOnline, new IClickPositionListener() {
                    @Override
                    public void setClickPosition(int position) {
                    }

                    @Override
                    public void setClickHelp(int position) {
                        LogUtils.dTag(TAG, "....showChoiseListDialog setClickHelp =" + position  );
                        // Positions outside the list are ignored before indexing.
                        if(position < 0 || position >= viewModel.relayDeviceListsOnline.size() ){
                            return;
                        }
                        if (routerListDialog!=null && routerListDialog.isShowing() ){
                            routerListDialog.dismiss();
                        }
                        Device device = viewModel.relayDeviceListsOnline.get( position );
                        gotoDeviceHelp(device);
                    }
                }
        );
         mRouterListRecyclerView = (RecyclerView) dialogLayout.findViewById(R.id.deviceRecyclerView);
        mRouterListRecyclerView.setAdapter(routerAdapter);
        // Two columns; when the list holds exactly one router, that item spans both columns so it
        // is not left half width.
        GridLayoutManager layoutManager = new GridLayoutManager(AddevCheckRelayLightActivity.this,2, GridLayoutManager.VERTICAL,false);
        mRouterListRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (routerAdapter.getItemCount() == 1) {
                    return 2;
                }
                return 1;
            }
        });

        routerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (mRouterListRecyclerView != null) {
                    mRouterListRecyclerView.post(() -> {
                        updateRouterRecyclerViewHeight();
                        mRouterListRecyclerView.setVerticalScrollBarEnabled(routerAdapter.getItemCount() >= 4);
                    });
                }
            }
        });

        // Preselects the first router, so pressing OK right away picks the first entry.
        routerAdapter.setSellection(0);
        TextView ok_btn = (TextView) dialogLayout.findViewById(R.id.ok_btn);
        ok_btn.setText(getString(R.string.comm_ok));
        ok_btn.setOnClickListener(v -> {
            // A valid selection sends the camera's uid from selectUidStr together with the chosen
            // router's uid to the QR page. A negative position shows a "please select" message; a
            // position past the end does nothing.
            int position = routerAdapter.getSelPositon();
            List<Device> list = viewModel.relayDeviceListsOnline;
            if (list !=null && position >= 0 && position < list.size() ){
                routerListDialog.dismiss();
                Device device = viewModel.relayDeviceListsOnline.get( position );
                if(device!=null && device.deviceInfo!=null){
                    gotoAddRelayQRCodePage(viewModel.selectUidStr, device.getUid());
                    routerListDialog.dismiss();
                    LogUtils.dTag(TAG, "....showChoiseListDialog setClickPosition =" + position + ",deviceType="+device.deviceInfo.deviceType  );
                }
            } else if (position < 0) {
                getHelper().showMessage(getString(R.string.pay_please_selected_device));
            }
        });


        TextView cancel_btn = (TextView) dialogLayout.findViewById(R.id.cancel_btn);
        cancel_btn.setText(getString(R.string.comm_cancel));
        cancel_btn.setOnClickListener(v -> routerListDialog.dismiss());
        routerListDialog.setContentView(dialogLayout);

        // Touches outside do not close the chooser, so only OK, Cancel or the help icon leave it.
        routerListDialog.setCanceledOnTouchOutside(false);
        Window window = routerListDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        routerListDialog.show();
        return routerListDialog;
    }


    /**
     * 修改Item数量时动态更新列表高度
     */
    private void updateRouterRecyclerViewHeight() {
        // Does nothing unless the chooser is showing and has at least one item.
        if (routerListDialog == null || !routerListDialog.isShowing() || mRouterListRecyclerView == null || routerAdapter == null || routerAdapter.getItemCount() == 0) {
            return;
        }

        int listDefaultHeight = (int) getResources().getDimension(R.dimen.dp_616);
        int newCount = routerAdapter.getItemCount();
        // More than four items gives a fixed height from dp_616 so the grid scrolls; four or fewer
        // wrap their content.
        int newHeight = newCount > 4 ? listDefaultHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean requestHeight = false;


        if (routerLastCount != newCount) {//设备数量发生了变化
            // Width changes only when the count moves to or from exactly one item: a single item
            // wraps its width and any other count fills the parent. Example: 1 to 3 items switches
            // to MATCH_PARENT and forces a layout even if the height is unchanged.
            if (newCount == 1 || routerLastCount == 1) {//与list宽度有关
                requestHeight = true;
                if (newCount == 1) {
                    mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    mRouterListRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
        // The field is reset whenever a new dialog is built, so each dialog starts from no count.
        routerLastCount = newCount;

        // If neither height nor width changed, for example going from 5 to 6 items where the
        // height is already dp_616, no layout is requested.
        if (mRouterListRecyclerView.getLayoutParams().height != newHeight) {
            mRouterListRecyclerView.getLayoutParams().height = newHeight;
        } else if (!requestHeight) {
            return;
        }
        mRouterListRecyclerView.requestLayout();
    }
}
