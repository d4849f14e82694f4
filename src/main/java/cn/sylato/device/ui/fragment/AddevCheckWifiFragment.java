/*
 * Shows a device picture on the Wi-Fi check step, picking its source from a view model shared with
 * the host AddevWifiPasswordActivity. onViewCreated takes that view model and calls initView.
 * initView posts a 200 ms delayed task on the main-thread handler, and onHiddenChanged posts it
 * again when the fragment is shown. The task either passes the selected UID to the view model,
 * calls reflashImagePic for BLE devices that have shape data, or loads the generic drawable. Each
 * Glide load is sized to a square whose side getPicWidth derives from the real display metrics.
 */
package cn.sylato.device.ui.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ui.config.AddevWifiPasswordActivity;
import cn.sylato.device.ui.config.AddevWifiPasswordViewModel;
import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.util.DeviceShapeUtil;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.eldania.uboxpro.databinding.AddevFragmentCheckWifiBinding;

public class AddevCheckWifiFragment extends BaseCommFragment<AddevFragmentCheckWifiBinding, AddevInputWifiViewModel> {
    private final String TAG="CheckWifiFragment@"+Integer.toHexString(this.hashCode());

    /**
     * 主线程Handler
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Belongs to the host activity. It is set in onViewCreated, or later inside reflashImagePic,
     * and may stay null, so every use checks it first.
     */
    private AddevWifiPasswordViewModel sharedViewModel;

    /**
     * Returns dp_340, dp_400 or dp_440 in pixels. For example, 1080x2400 at density 2.75 and ydpi
     * 400 gives about 872.7 dp, 6.0 inches and a ratio near 2.22. That fails every small test and
     * meets every tall test, so the result stays dp_440.
     */
    private int getPicWidth()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the system bars too. getActivity must be non-null here, and each
        // caller checks for that first.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;

        float heightDp = height / density;
        // Despite its name, this is the screen height in inches.
        float dpi = height / dm.ydpi;
        float scaleH=height/(float)width;

        int picWidth=getResources().getDimensionPixelSize(R.dimen.dp_440);

        // Any one short, small or wide measure is enough to choose the smallest picture.
        if(heightDp<=640||dpi<4.45f||scaleH<1.78f)
        {
            picWidth=getResources().getDimensionPixelSize(R.dimen.dp_340);
        }

        else if(!(heightDp>760&&dpi>=4.56f&&scaleH>=1.9f))
        {
            // Reached when the screen is not small but misses at least one of the three tall
            // thresholds.
            picWidth=getResources().getDimensionPixelSize(R.dimen.dp_400);
        }

        return picWidth;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The activity is checked again inside the task because the fragment may have been
        // detached during the delay.
        mUIHandler.postDelayed( ()->{
            if(getActivity()==null)
                return;
            // A UID longer than six characters takes priority over everything else. Only the UID
            // is passed on to the view model.
            if(sharedViewModel!=null&&sharedViewModel.selectUidStr!=null&&sharedViewModel.selectUidStr.length()>6) {
                sharedViewModel.getDeviceImg(null, sharedViewModel.selectUidStr, null);
            }
            else if (sharedViewModel!=null&&sharedViewModel.isBle&&sharedViewModel.currDevice!=null&&
                    (sharedViewModel.deviceShapeId!=null||sharedViewModel.deviceShapeId_Long>0||(sharedViewModel.currDevice.deviceInfo!=null&&sharedViewModel.currDevice.deviceInfo.imageAppearance!=null)))
            {
                // Used for BLE devices with a shape ID string, a positive long shape ID, or a
                // server appearance entry.
                reflashImagePic(true);
            }
            else{
                {
                    // Generic Wi-Fi device picture at the computed size.
                    int picWidth=getPicWidth();
                    Glide.with(getActivity()).load(R.drawable.adddevice_icon_device_general_wifi_xegapro).override(picWidth,picWidth).fitCenter().into(binding.ivCheckPng);
                }
            }
        },200);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be AddevWifiPasswordActivity. Any other host throws
        // ClassCastException.
        if(getActivity()!=null)
            this.sharedViewModel=((AddevWifiPasswordActivity)(requireActivity())).getViewModel();
        initView();
    }
    public static AddevCheckWifiFragment newInstance() {
        return new AddevCheckWifiFragment();
    }
    /**
     * The layout resource and the binding variable ID are supplied through base-class hooks.
     */
    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.addev_fragment_check_wifi;
    }

    @Override
    public int initVariableId() {
        return BR.checkWifiVM;
    }


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG,"onHiddenChanged()"+hidden);
        if(!hidden)
        {

            // Reloads the picture each time the fragment becomes visible, so changes made to the
            // shared model while it was hidden are shown.
            initView();
        }
    }

    /**
     * Sources are tried in order: the parsed string shape ID, then the long shape ID, then the
     * local picture for that ID, then the server URL for the current theme, then the default shape
     * for the device type, and finally the generic drawable.
     */
    public void reflashImagePic(boolean isForce) {
        if(getActivity()==null)
            return;
        BaseActivity aty=(AddevWifiPasswordActivity)getActivity();
        if(sharedViewModel==null)
        {
            this.sharedViewModel=(AddevWifiPasswordViewModel) aty.getViewModel();
        }
        if (sharedViewModel==null)
            return;

        int shapeIDSet=0;
            if(!TextUtils.isEmpty(sharedViewModel.deviceShapeId))
        {
            // A value such as "abc" fails to parse and leaves 0, which lets the long shape ID be
            // tried next.
            try {
                shapeIDSet=Integer.parseInt(sharedViewModel.deviceShapeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            if(shapeIDSet==0){
            if(sharedViewModel.deviceShapeId_Long>0)
            {
                shapeIDSet=(int) sharedViewModel.deviceShapeId_Long;
            }
        }
        int picWidth=getPicWidth();
        LogUtils.iTag(TAG, "reflashImagePic shapeid:" + shapeIDSet+",imageAppearance==null?"+(sharedViewModel.imageAppearance ==null)+",picWidth="+picWidth);
        // A non-null drawable for the shape ID is loaded, with the generic picture shown as a
        // placeholder while it loads.
        Drawable oldUrl=DeviceShapeUtil.getDeviceImageUrlWithShapeId(getActivity(),shapeIDSet);
        if(oldUrl!=null){
            Glide.with(aty).load(oldUrl).override(picWidth,picWidth).fitCenter().placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro).into(binding.ivCheckPng);
        }
        else {
            boolean nightMode=((AddevWifiPasswordActivity)getActivity()).isNightMode();
            String pic_url=null;
            if (sharedViewModel.currDevice!=null&&sharedViewModel.currDevice.deviceInfo != null && sharedViewModel.currDevice.deviceInfo.imageAppearance != null) {
                // Night mode selects the dark appearance URL; otherwise the light one is used.
                pic_url = nightMode ? sharedViewModel.currDevice.deviceInfo.imageAppearance.appearance_dard : sharedViewModel.currDevice.deviceInfo.imageAppearance.appearance_light;
            }


            if (pic_url != null) {
                LogUtils.iTag(TAG, "reflashImagePic,pic_url=" + pic_url);
                Glide.with(aty).load(pic_url).override(picWidth,picWidth).transform(new FitCenter()).placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro).into(binding.ivCheckPng);
            } else {
                if(sharedViewModel.currDevice!=null&&sharedViewModel.currDevice.deviceInfo!=null)
                {
                    // The default shape for the device type is tried only when it is positive.
                    int defaultShapeid=DeviceShapeUtil.getDefaultDevicehapeId(sharedViewModel.currDevice.deviceInfo.deviceType);
                    if(defaultShapeid>0)
                    {
                        shapeIDSet=defaultShapeid;
                        LogUtils.iTag(TAG, "reflashImagePic,defaultShape=" + defaultShapeid);
                        oldUrl=DeviceShapeUtil.getDeviceImageUrlWithShapeId(getActivity(),shapeIDSet);
                        if(oldUrl!=null){
                            Glide.with(aty).load(oldUrl).override(picWidth,picWidth).fitCenter().placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro).into(binding.ivCheckPng);
                            // Returning here skips the generic load below.
                            return;
                        }
                    }
                }

                // Final fallback when no shape, URL or default-shape picture is available.
                Glide.with(aty).load(R.drawable.adddevice_icon_device_general_wifi_xegapro).override(picWidth,picWidth).fitCenter().into(binding.ivCheckPng);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the hint; no image reload happens here.
        LogUtils.dTag(TAG,"setUserVisibleHint(),isVisibleToUser="+isVisibleToUser);
    }

    /**
     * This and the remaining lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {

        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
