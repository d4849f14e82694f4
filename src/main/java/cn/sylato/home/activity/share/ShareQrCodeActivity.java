/*
 * Shows a sharing QR code for a device, lists its validity window, scan limit and role, and lets
 * the user save a screenshot of the page. onCreate copies the intent extras into the view model,
 * fills the labels from those indexes, and asks the view model for a share id. When that id
 * arrives on showPermissionListNameData, the share URL is built and rendered as the QR bitmap. A
 * ContentObserver on the system brightness setting first forces the window to 0.8, then keeps it
 * in step with the system value until onDestroy unregisters it.
 */
package cn.sylato.home.activity.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.RoleType;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.ShareQrCodeViewModel;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;

import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityShareQrBinding;

import java.util.Date;

/**
 * All per-share state (uid, selected indexes, role, QR text, pending screenshot) lives on the view
 * model, so the helpers here only read it and format labels.
 */
public class ShareQrCodeActivity extends BaseCommActivity<ActivityShareQrBinding, ShareQrCodeViewModel>  {
    public String issues;

    private static final String TAG="ShareQrCodeAct";
    /**
     * Created in registerBrightnessObserver and unregistered in onDestroy; stays null if
     * registration never ran, which the unregister path checks for.
     */
    private ContentObserver brightnessObserver;
    /**
     * Stays false for the first second after registration, so system brightness changes in that
     * window do not override the forced 0.8 level.
     */
    private boolean isBrightnessCanFixSystem = false;
    @Override
    public ShareQrCodeViewModel initViewModel() {
        HomeViewModelFactory factory=HomeViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this, factory).get(ShareQrCodeViewModel.class);
    }
    /**
     * Failures in bitmap generation are only logged, and a null bitmap leaves the image view as it
     * was, so no QR code shows in either case.
     */
    private void createQRImage(String url)
    {
        try
        {
            Bitmap bitmap = viewModel.createQRImageFromUrl(url);
            if(bitmap!=null)
            {
                binding.fqCodeIv.setImageBitmap(bitmap);
                binding.fqCodeIv.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Index 1 is family, 2 visitor and 3 custom; index 0 and any other value keep the admin label
     * set first.
     */
    private String getPermissionName()
    {
        String show="";

        String permission=getString(R.string.main_share_permission_a);
        show=getString(R.string.setting_share_user_role_admin);
        if(viewModel.selRoleTypeIndex==1)
        {
            show=getString(R.string.setting_share_user_role_family);
        }
        else if(viewModel.selRoleTypeIndex==2)
        {
            show=getString(R.string.setting_share_user_role_visitor);
        }
        else if(viewModel.selRoleTypeIndex==3)
        {
            show=getString(R.string.setting_share_user_role_custom);
        }

        return permission+" "+show;
    }
    private void getQrcodeBar()
    {
        // The result does not come back from this call; it arrives later through
        // showPermissionListNameData, which initViewObservable observes.
        viewModel.getQrcodeBar(viewModel.uid, viewModel.permissionListName,viewModel.getLimitesValue(),viewModel.getMinutesValue(),viewModel.getRoleTypeName());
    }

    /**
     * Adds the chosen validity to the current time: index 0 is 300000 ms, index 1 is 600000 ms,
     * and any other index, including the default 2, is 1800000 ms, so a 2 gives now plus 30
     * minutes.
     */
    private String getValiteDayString()
    {
        Date nowTime = new Date();
        long validTime=0;
        long nowLong=nowTime.getTime();
        if(viewModel.selServiceMinutsIndex==0)
        {
            validTime=1000*60*5;
        }
        else  if(viewModel.selServiceMinutsIndex==1)
        {
            validTime=1000*60*10;
        }
        else
        {
            validTime=1000*60*30;
        }

        long endTimeLong=nowLong+validTime;
        Date endTime = new Date(endTimeLong);
        return DeviceUtil.dateFormat.format(endTime);
    }
    /**
     * Uses the same index mapping as getValiteDayString, so the label and the expiry time shown
     * together always agree.
     */
    private String getValiteTimeValue()
    {
        String value=getString(R.string.main_share_valid_for_qr_a);

        String databit=getString(R.string.main_share_30_minutes);
        if(viewModel.selServiceMinutsIndex==0)
        {
            databit=getString(R.string.main_share_5_minutes);
        }
        else if(viewModel.selServiceMinutsIndex==1)
        {
            databit=getString(R.string.main_share_10_minutes);
        }

        return value+" "+databit;
    }
    private void gotoMainSharePage()
    {
        // Closes every activity of the share flow held by the app's activity manager, then this
        // one, returning to whatever lies beneath the flow.
        ActivityManager.getAppManager().finishActivity(ShareConfigActivity.class);
        ActivityManager.getAppManager().finishActivity(ShareQrCodeActivity.class);
        ActivityManager.getAppManager().finishActivity(ShareFriendActivity.class);
        finish();
    }
    private boolean hasStoragePermission() {
        // Above Android Q no write permission is requested here, so saving proceeds straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        }
        int ret = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE );
        return ret == PackageManager.PERMISSION_GRANTED;
    }
    private void initExtraData()
    {
        // Defaults when extras are missing: minutes index 2 (30 minutes), limits index 0 (one
        // scan) and role index 2 (guest).
        viewModel.uid=getIntent().getStringExtra("uid");
        viewModel.selServiceMinutsIndex=getIntent().getIntExtra("qr_minuts",2);
        viewModel.selLimitsIndex=getIntent().getIntExtra("qr_limits",0);
        viewModel.selRoleTypeIndex=getIntent().getIntExtra("qr_type",2);
        // A role index outside 0 to 3 leaves checkRoleType at whatever value the view model
        // already held.
        if(viewModel.selRoleTypeIndex==0)
        {
            viewModel.checkRoleType= RoleType.ADMIN;
        }
        else  if(viewModel.selRoleTypeIndex==1)
        {
            viewModel.checkRoleType= RoleType.USER;
        }
        else  if(viewModel.selRoleTypeIndex==2)
        {
            viewModel.checkRoleType= RoleType.GUEST;
        }
        else  if(viewModel.selRoleTypeIndex==3)
        {
            viewModel.checkRoleType= RoleType.CUSTER;
        }
        viewModel.permissionListName=getIntent().getStringExtra("qr_permissions");

        LogUtils.iTag(TAG,"initExtraData "+" MinutsIndex :"+viewModel.selServiceMinutsIndex+", LimitsTimes="+viewModel.selLimitsIndex+",RoleType="+viewModel.checkRoleType+",permissions="+viewModel.permissionListName);
        // Puts the base share URL without an id and drops any previous screenshot, so state from
        // an earlier share cannot leak into this one.
        viewModel.qrcodeInfo="https://qr.example/app?event=share&share_id=";
        viewModel.savedBitmap=null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registration in onCreate, so the resolver stops calling
        // back into a destroyed activity.
        unregisterBrightnessObserver();
    }
    @SuppressLint({})
    private void initView()
    {
        binding.detailTitle.title.setText(getString(R.string.add_scan_the_qr_code_));
        binding.tvValidForQr.setText(getValiteTimeValue());
        // The limits index is zero-based, so index 0 shows 1 scan and index 2 shows 3.
        int scanTimes=viewModel.selLimitsIndex+1;
        binding.tvScanTimes.setText(getString(R.string.main_share_scan_limits)+":"+scanTimes);
        binding.tvPermission.setText(getPermissionName());
        binding.tvTipExpire.setText(getString(R.string.main_share_expire_time_a)+getValiteDayString());
        String tip=getString(R.string.main_share_tell_your_friend);
        tip=tip.replace("%s", "ViewBox");
        binding.qrTipContent.setText(tip);
    }



    /**
     * Static accessor that lets the anonymous observer read the flag through an explicit activity
     * reference.
     */
    public static boolean isBrightnessFixable(ShareQrCodeActivity activity) {
        return activity.isBrightnessCanFixSystem;
    }

    /**
     * Static entry point the observer uses to run syncWithSystemBrightness on the given activity.
     */
    public static void triggerBrightnessSync(ShareQrCodeActivity activity) {
        activity.syncWithSystemBrightness();
    }


    private void registerBrightnessObserver() {
        this.isBrightnessCanFixSystem=false;
        UbiaAppUtils.isUcon();
        // Forces a bright window so the code is easy to scan, before any system value is applied.
        setScreenBrightness(0.8f);
        Handler handler = new Handler();
        // After one second the flag opens, and from then on system brightness changes are mirrored
        // into the window.
        handler.postDelayed(() -> {
            isBrightnessCanFixSystem = true;
        }, 1000);

        ContentResolver resolver = getContentResolver();
        brightnessObserver = new ContentObserver(new Handler()) {
            private void syncSystemBrightness() {
                triggerBrightnessSync(ShareQrCodeActivity.this);
            }
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogUtils.iTag(TAG," setScreenBrightness，,isOnActive="+isOnActive+",isBrightnessCanFixSystem="+isBrightnessFixable(ShareQrCodeActivity.this)+",selfChange="+selfChange);
                // Changes made while the inherited isOnActive flag is false are ignored, and are
                // not replayed later.
                if (!isOnActive) {
                    return;
                }
                if(!isBrightnessFixable(ShareQrCodeActivity.this))
                {
                    return;
                }

                // Reads the setting 100 ms after the change notice instead of inside onChange
                // itself.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    syncSystemBrightness();
                }, 100);

            }
        };

        // Listens only to the exact brightness URI; descendant URIs are not observed because the
        // second argument is false.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                false, brightnessObserver);
    }
    private void setScreenBrightness(float brightness) {
        // Window attributes are set on the UI thread, since callers may arrive from posted handler
        // callbacks.
        runOnUiThread(() -> {
            try {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = brightness;
                getWindow().setAttributes(params);
                LogUtils.iTag(TAG," setScreenBrightness，,brightness="+brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    private void syncWithSystemBrightness() {
        try {
            int systemBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // Clamps the raw setting to 0 to 255 before scaling; for example 300 becomes 255 and
            // gives 1.0, and 128 gives about 0.502.
            if(systemBrightness>255)
            {
                LogUtils.eTag(TAG,"异常亮度值: " + systemBrightness + "，使用默认值");
                systemBrightness=255;
            }
            if(systemBrightness<0)
            {
                systemBrightness=0;
            }

            // 转换为应用可识别的范围
            float brightness = systemBrightness / 255.0f;
            LogUtils.dTag(TAG,"系统亮度变化 syncWithSystemBrightness，,normalized="+brightness+",SCREEN_BRIGHTNESS="+systemBrightness);
            setScreenBrightness(brightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void unregisterBrightnessObserver() {
        // A null observer means registration never happened, and any failure during removal is
        // only logged.
        if (brightnessObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(brightnessObserver);
            } catch (Exception e) { e.printStackTrace();
            }
        }
    }
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_share_qr;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        viewModel.showPermissionListNameData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String barcode_2d) {
                // A null share id is ignored, which leaves the previously shown QR image in place.
                if(barcode_2d!=null)
                {
                    String node = getHelper().getConfig("LOGIN_NODE");
                    // The login node from the helper's config is appended as an extra query
                    // parameter only when it is non-empty.
                    if(!TextUtils.isEmpty(node)){
                        viewModel.qrcodeInfo="https://qr.example/app?event=share&share_id="+barcode_2d+"&login_node="+node;
                    }else{
                        viewModel.qrcodeInfo="https://qr.example/app?event=share&share_id="+barcode_2d;
                    }
                    LogUtils.iTag(TAG,"getQrcodeBar createQRImage barcode_2d:"+barcode_2d+",login_node="+node);
                    createQRImage(viewModel.qrcodeInfo);
                }
            }
        });
        // Any emitted value, true or false, leads to gotoMain.
        viewModel.gotoOkShareData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                gotoMain();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the app manager before super.onCreate, so
        // gotoMainSharePage can later find it by class.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Order matters: the extras must be in the view model before initView reads the indexes
        // and getQrcodeBar uses the uid.
        initExtraData();
        initView();
        getQrcodeBar();
        registerBrightnessObserver();
    }


    public void onClickBtnNext(View view)
    {
        // Rapid repeated taps are dropped, so one screenshot and one save run per click.
        if(UbiaUtil.isDoubleClick()){
            return;
        }
        Bitmap bitmap=viewModel.activityShot(ShareQrCodeActivity.this);
        if(bitmap!=null)
        {
            // The screenshot is kept on the view model so it can still be saved after the
            // permission dialog returns.
            viewModel.savedBitmap=bitmap;
            if(hasStoragePermission())
            {
                viewModel. saveBitmap(bitmap);
            }
            else
            {
                requestPermissionGroup( PermissionConstant.CODE_FOR_WRITE_PERMISSION);
            }

        }
        else
        {
            // A null screenshot shows the save-failed message for the given duration and requests
            // no permission.
            getHelper().showMessage(R.string.main_share_save_failed, 3);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if(requestCode==PermissionConstant.CODE_FOR_WRITE_PERMISSION)
        {
            // Only the first permission result is checked; if it is granted, the screenshot stored
            // earlier is saved.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(viewModel.savedBitmap!=null){
                    viewModel.saveBitmap(viewModel.savedBitmap);
                }
            }
            else
            {
                // 判断用户是否点击了不再提醒。(检测该权限是否还可以申请)
                boolean shouldTip = false;
                // shouldTip is true when the system would not show a rationale, so the denied
                // message appears only when shouldShowRequestPermissionRationale returns true.
                if (permissions.length > 0)
                {
                    shouldTip = !ActivityCompat
                            .shouldShowRequestPermissionRationale( this,permissions[0]);
                }
                boolean ret= shouldTip;
                if(!ret)
                {
                    getHelper().showMessage(getString(R.string.comm_permission_denied));
                }
            }
        }



    }
}
