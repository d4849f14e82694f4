/*
 * Shows the "power on your device" step of adding a device, then sends the user on to discovery or
 * a relay QR-code page. onCreate reads the launch extras into the shared view model before
 * initView builds the screen, since the layout and the Next target both depend on those flags. The
 * Next button moves on only after the user ticks the confirmation box, and every press clears that
 * tick again. The permission callback records whether location was refused, and gotoMainDisCover
 * forwards that flag. The back paths release BLE and either return home or finish this screen.
 */
package cn.sylato.device.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.constant.HomeConstant;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.relay.AddevRelayQrCodeActivity;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldania.uboxpro.databinding.AddevActivityReadyBinding;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Route(path = "/device/ready")
public class AddevReadyActivity  extends BaseDevActivity<AddevActivityReadyBinding, AddevReadyViewModel> {
    /**
     * Adds the identity hash to the tag so log lines from separate instances of this screen can be
     * told apart.
     */
    private final String TAG = "AddevReadyAct@"+Integer.toHexString(hashCode());



    private boolean needRequestPermission = true;
    /**
     * Set in onRequestPermissionsResult when fine location is refused, and forwarded to
     * AddevMainActivity as the "isDenieLocaion" extra.
     */
    public boolean isDenieLocationRequest = false;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_ready;
    }

    @Override
    public int initVariableId() {
        return BR.AddReadyVM;
    }

    @Override
    public AddevReadyViewModel initViewModel() {
        return ViewModelProviders.of(this,DeviceViewModelFactory.getInstance(this.getApplication())).get(AddevReadyViewModel.class);
    }

    @Override
    public void initViewObservable() {
    }


    /**
     * Sizes the power-on GIFs in pixels from the real display size, so shorter, lower or wider
     * screens get smaller images. The dp_400 size is used if the height is at most 640 dp, under
     * 4.45 inches, or the height-to-width ratio is under 1.78; dp_450 is used under the 760 dp /
     * 4.56 in / 1.9 limits. Anything else gets dp_500. For example, 1920x1080 px at density 3 is
     * 640 dp, so it takes dp_400. 2400x1080 px at density 2.75 is about 873 dp with a ratio of
     * 2.22, so it keeps dp_500.
     */
    private int getPicWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bars, so the thresholds apply to the full panel rather
        // than the app window.
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        float height = dm.heightPixels;
        float heightDpi = height / dm.density;
        float heightInch = height / dm.ydpi;
        float ratio = height / dm.widthPixels;
        LogUtils.iTag(TAG, "reflashImagePic,isTooSmallNeedAdjust heightDp="+ heightDpi +",heightInch=" +heightInch +",aspectRatio="+ratio);
        int defaultWidth = getResources().getDimensionPixelSize(R.dimen.dp_500);
        if (heightDpi<=640.0F || heightInch < 4.45F || ratio<1.78F ){
            defaultWidth =  getResources().getDimensionPixelSize(R.dimen.dp_400);
        }else if( heightDpi<=760.0F || heightInch < 4.56F || ratio<1.9F ){
            defaultWidth =  getResources().getDimensionPixelSize(R.dimen.dp_450);
        }
        return defaultWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the app-wide activity stack before super.onCreate, so
        // finishAllActivityAbout in doBackFinish can find this screen.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Extras must be read before initView, which branches on isAddRouterCamera and restores
        // the checkbox from isCheckBoxOk.
        initExtraData();
        initView();
    }

    /**
     * Opens the relay QR-code page for a relay camera, passing the camera uid and the BLE flag. It
     * does nothing if either uid is null. An empty router uid still opens the page but leaves out
     * "router_uid".
     */
    private void gotoAddRelayQRCodePage(String camUid,String routerUid){
        if (camUid == null || routerUid == null){
            return ;
        }
        Intent intent = new Intent();
        intent.setClass(this, AddevRelayQrCodeActivity.class);
        intent.putExtra("uid",camUid);
        intent.putExtra("isRelay",true);
        intent.putExtra("isRelayCamera",true);
        if (!TextUtils.isEmpty(routerUid)){
            intent.putExtra("router_uid",routerUid);
        }
        intent.putExtra("isBle",viewModel.isBle);
        startActivity(intent);
    }

    /**
     * 跳转到添加设备主页
     */
    private void gotoMainDisCover(){
        Intent intent = new Intent();
        intent.putExtra("isDenieLocaion",isDenieLocationRequest);
        intent.putExtra("isNeedInitBle",true);
        intent.putExtra("isAddRelayCamera",viewModel.isAddRouterCamera);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)){
            intent.putExtra("uid",viewModel.selectUidStr);
        }
        intent.setClass(this,AddevMainActivity.class);
        startActivity(intent);
    }
    /**
     * 跳转到帮助界面
     */
    private void gotoHelpPage(){
        boolean isDark = isNightMode();
        StringBuilder sb = new StringBuilder();
        // The help-center URL resource is a format string that receives the device language code,
        // for example "en".
        sb.append(String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage()));
        sb.append("/add-device/how-to-power-on?app=");
        sb.append("XegaPro");
        // 夜间模式时追加深色主题参数
        if (isDark){
            sb.append("&theme=dark");
        }
        String url = sb.toString();

        ARouter.getInstance().build("/my/WebHelper")
                .withString("url",url)
                .withString("title",getString(R.string.help_center))
                .withBoolean("is_show_help", true)
                .navigation();
    }

    private void initExtraData(){
        needRequestPermission = true;
        isDenieLocationRequest = false;
        viewModel.isCheckBoxOk = false;
        // The same "uid" extra feeds both selectUidStr and, in the relay QR case, cameraUid.
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isAddRouterCamera = getIntent().getBooleanExtra("isAddRelayCamera",false);

        viewModel.isNeedGotoQrcodePage = getIntent().getBooleanExtra("isAddCameraNeedToQr",false);
        // Camera and router uids are kept only when both the QR flag and the relay-camera flag are
        // set; this is the same pair of conditions onClickBtnNext tests before opening the QR
        // page.
        if (viewModel.isNeedGotoQrcodePage && viewModel.isAddRouterCamera){
            viewModel.cameraUid = getIntent().getStringExtra("uid");
            viewModel.routerUid = getIntent().getStringExtra("router_uid");
        }


        viewModel.isBle = getIntent().getBooleanExtra("isBle",false);
        viewModel.isFromConnectPage = getIntent().getBooleanExtra("isFromConnect",false);

        LogUtils.dTag(TAG,"initExtraData ,selectUidStr="+viewModel.selectUidStr+",isNeedGotoQrcodePage="+viewModel.isNeedGotoQrcodePage
        +",cameraUid="+viewModel.cameraUid+",routerUid="+viewModel.routerUid);

    }

    /**
     * A relay camera shows one GIF resource. Any other device shows three Glide-loaded GIFs at the
     * width from getPicWidth and half that height. For example, a dp_500 width becomes a bitmap
     * half as tall. Disk caching is off, so each load decodes the resource again.
     */
    private void initGifViewShow(){
        if( viewModel.isAddRouterCamera == true){
            binding.gifView.setGifResource(R.drawable.add_gif_t32_relay_camera_ahead);
            binding.rlPublicOneView.setVisibility(View.VISIBLE);
            binding.rlPublicThreeView.setVisibility(View.GONE);
        }else{
            binding.rlPublicOneView.setVisibility(View.GONE);
            binding.rlPublicThreeView.setVisibility(View.VISIBLE);
            int mDefaultWidth = getPicWidth();
            int mDefaultHeight = mDefaultWidth / 2;
            Glide.with(this) // this 指的就是Activity
                    .asGif() //必须,显示动图
                    .load(R.drawable.addev_power_ready01) //加载资源
                    .override(mDefaultWidth,mDefaultHeight)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.gifView1);
            Glide.with(this) // this 指的就是Activity
                    .asGif() //必须,显示动图
                    .load(R.drawable.addev_power_ready02) //加载资源
                    .override(mDefaultWidth,mDefaultHeight)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.gifView2);
            Glide.with(this) // this 指的就是Activity
                    .asGif() //必须,显示动图
                    .load(R.drawable.addev_power_ready03) //加载资源
                    .override(mDefaultWidth,mDefaultHeight)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.gifView3);


        }

    }


    private void initView(){
        binding.detailTitle.title.setText(getString(R.string.main_device_add));

        initGifViewShow();

        binding.btnNext.setText(R.string.comm_next);
        binding.btnNext.setBackgroundResource(R.drawable.comm_btn_blue);
        binding.btnNext.setEnabled(true);
        binding.btnNext.setOnClickListener(view -> onClickBtnNext(view));

        if (viewModel.isAddRouterCamera == true){
            binding.textDetail.setText(getString(R.string.add_sonic_one_tip));
        }else{
            binding.textDetail.setText(getString(R.string.add_sonic_one_tip));
        }
        // Restores the tick from the view model, and the listener keeps the view model in step, so
        // the state survives the view being rebuilt.
        binding.checkbox.setChecked(viewModel.isCheckBoxOk);
        binding.checkbox.setOnCheckedChangeListener((compoundButton, isCheek) -> {
            viewModel.isCheckBoxOk = isCheek;

        });
    }


    @Override
    public void back(View view){
        doBackFinish("back");
    }

    /**
     * The "from" label is not read. A fast second tap is ignored. BLE is released only when
     * Bluetooth permission is held.
     */
    public void doBackFinish(String from){
        if (UbiaUtil.isDoubleClick()){
            return;
        }
        if(isHasBluetoothPermission()){
            viewModel.releaseBle();
        }

        // 从连接页面进入时返回主页
        if(viewModel.isFromConnectPage){
            gotoMain();
        }else{
            // 关闭Home中其他Activity
            ActivityManager.getAppManager().finishAllActivityAbout(HomeConstant.ACTICITY_FULL_NAME_HOME,AddevReadyActivity.class.getName());
            finish();
        }
    }



    public void onClickNeedHelp(View view){
        if (UbiaUtil.isDoubleClick()){
            return;
        }
        gotoHelpPage();
    }
    /**
     * Without the confirmation tick, this only shows a reminder. Otherwise it opens the relay QR
     * page when both relay flags from the intent are set, or the discovery page in every other
     * case.
     */
    public void onClickBtnNext(View view){
        if (UbiaUtil.isDoubleClick()){
            return;
        }

        if (viewModel.isCheckBoxOk == false){
            getHelper().showMessage(getString(R.string.add_please_make_sure_the_device_is_powered_on));
        }else{

            if (viewModel.isNeedGotoQrcodePage && viewModel.isAddRouterCamera){
                gotoAddRelayQRCodePage(viewModel.cameraUid,viewModel.routerUid);
            }else{
                gotoMainDisCover();
            }
        }
        // Clearing the tick after every press means that onResume shows the box unticked on
        // return, so the user has to confirm again.
        viewModel.isCheckBoxOk = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The power-on voice prompt plays each time the screen becomes visible. onPause releases
        // the player, so it does not keep playing behind the next screen.
        SoundPoolUtil.getInstance().play(this,SoundPoolUtil.SOUND_add1_dev_power_on);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG,"onResume needRequestPermission="+needRequestPermission+",isCheckBoxOk="+viewModel.isCheckBoxOk );
        binding.checkbox.setChecked(viewModel.isCheckBoxOk);
    }

    @Override
    public void onPause() {
        super.onPause();
        SoundPoolUtil.getInstance().releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doBackFinish("onBackPressed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.iTag(TAG,"AddCarmeraReady  onActivityResult:"+requestCode+","+resultCode);
        // Only request code 103 with RESULT_OK is handled, and then only by rechecking the
        // Bluetooth permission.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            isHasBluetoothPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG,"onRequestPermissionsResult:"+requestCode );
        // An empty grantResults array, which happens when the request is cancelled, leaves every
        // flag unchanged.
        if(grantResults.length > 0) {
            // Maps each permission name to its grant result so each permission can be checked by
            // name, whatever order the request used. A result of 0 is
            // PackageManager.PERMISSION_GRANTED.
            Map<String,Integer> permissionMap = new HashMap<>();
            for(int i = 0 ; i < permissions.length; i++) {
                permissionMap.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION
                    || requestCode == PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION) {
                boolean flag1 = true;
                try {
                    // On API 31 and above, BLUETOOTH_SCAN and BLUETOOTH_ADVERTISE must both be
                    // granted for the check to pass.
                    if (Build.VERSION.SDK_INT >= 31 && (permissionMap.get(Manifest.permission.BLUETOOTH_SCAN) != 0 || permissionMap.get(Manifest.permission.BLUETOOTH_ADVERTISE) != 0)) {
                        flag1 = false;
                    }
                    // 地理定位
                    if (permissionMap.get(Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                        isDenieLocationRequest = true;
                        flag1 = false;
                    } else {
                        isDenieLocationRequest = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!flag1) {
                    // The denial message appears only while the system would still show a
                    // rationale for fine location. After a permanent refusal, nothing is shown.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                        getHelper().showMessage(getString(R.string.comm_permission_denied));
                    }

                }
                needRequestPermission = false;
            }
        }

    }
}
