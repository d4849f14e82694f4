/*
 * Hosts the observation map screen: it puts one map child fragment into the container, either
 * MarkerMapFragment when Google support is detected or MarkerAmapFragment otherwise, and hands it
 * the same ObservationViewModel. Most public methods only forward marker, camera and location
 * commands to whichever child was chosen. State flows the other way through LiveData in the shared
 * view model: registerRxBus observes it and updates the weather board, device name, navigation
 * panel and marker editing. Page setup is deferred: onResume schedules initFragmentPage on a
 * main-looper Handler 500 ms later. The stop and destroy callbacks cancel every pending message.
 */
package cn.sylato.observation.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.observation.BR;
import cn.sylato.observation.R;
import cn.sylato.observation.adapter.IconAdapter;
import cn.sylato.observation.data.IconItem;
import cn.sylato.observation.data.MarkerItem;
import cn.sylato.observation.databinding.FragmentObservationBinding;
import cn.sylato.observation.viewmodel.ObservationViewModel;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import com.sylato.serverapi.type.UbiaApiType_DeviceDynamicInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_WeatherInfo;
import com.sylato.util.MapUtils;
import com.sylato.util.MobileInfoUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the single click listener for every button that initView wires, and tells them apart by
 * comparing the clicked view with binding fields in onClick.
 */
public class ObservationFragment extends BaseCommFragment<FragmentObservationBinding, ObservationViewModel> implements View.OnClickListener {

    /**
     * Adds the instance hash to the class name so that log lines from two live instances can be
     * told apart, for example "ObservationFragment@1b2c3d". getLogTag exposes it to callbacks
     * whose own this is not the fragment.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private MarkerMapFragment mMapFragment;
    private MarkerAmapFragment mAmapFragment;
    /**
     * Reset to false by initExralData on every view creation.
     */
    boolean isMarkerAdded = false;
    boolean isMapHasReady = false;
    private IconAdapter animalHeadAdapter;
    private RecyclerView animalHeadRecyclerView;
    private Dialog showTipDialog;
    private EditText nikeEditText;
    /**
     * Message code for the deferred initFragmentPage call; mUiCallback dispatches on it and
     * checkInitFragmentPage uses it to detect a pending call.
     */
    public final int HANLDER_INIT_FRAGMENT = 0x01;
    /**
     * Lets this fragment instance ask for location permission only once. initFragmentPage clears
     * it after asking, and the permission result callback clears it too, so later page inits only
     * re-read the permission state.
     */
    private boolean needRequestPermission = true;

    /**
     * Wi-Fi signal icons for levels 0 to 4. updateDeviceSignal uses the raw signal value as the
     * index into this array.
     */
    private final int[] signalWifi = {
            R.drawable.ic_comm_signal_wifi_0,
            R.drawable.ic_comm_signal_wifi_1,
            R.drawable.ic_comm_signal_wifi_2,
            R.drawable.ic_comm_signal_wifi_3,
            R.drawable.ic_comm_signal_wifi_4
    };
    /**
     * Cellular signal icons for levels 0 to 5, one more level than the Wi-Fi table.
     * updateDeviceSignal uses this table when the current device has a non-empty iccid.
     */
    private final int[] signal4G = {
            R.drawable.ic_comm_signal_4g_0,
            R.drawable.ic_comm_signal_4g_1,
            R.drawable.ic_comm_signal_4g_2,
            R.drawable.ic_comm_signal_4g_3,
            R.drawable.ic_comm_signal_4g_4,
            R.drawable.ic_comm_signal_4g_5
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated");
        // onDestroy sets mUihandler to null. This recreates it before initView or any later
        // message posting dereferences it.
        if (mUihandler == null) {
            mUihandler = new Handler(Looper.getMainLooper(), mUiCallback);
        }
        // Flags are reset before initView, because initView sets up the map child fragment that
        // reads them from the shared view model.
        initExralData();
        initView(view);
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout inflated into FragmentObservationBinding; the base class uses it to create
        // the binding.
        return R.layout.fragment_observation;
    }

    @Override
    public int initVariableId() {
        // The binding variable that receives the view model, so the layout's data-binding
        // expressions can read it.
        return BR.viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field initializer already creates a handler; this covers the case where onDestroy
        // nulled it and the same instance is created again.
        if (mUihandler == null) {
            mUihandler = new Handler(Looper.getMainLooper(), mUiCallback);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart");
    }

    /**
     * Debounces page setup. If a HANLDER_INIT_FRAGMENT message is already queued, no second one is
     * added, so two onResume calls within 500 ms lead to one initFragmentPage run. It dereferences
     * mUihandler directly, so a handler must exist.
     */
    public void checkInitFragmentPage() {
        if (!mUihandler.hasMessages(HANLDER_INIT_FRAGMENT)) {
            mUihandler.sendEmptyMessageDelayed(HANLDER_INIT_FRAGMENT, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page setup only runs when the shared tab index is 2 and UbiaAppUtils.isUcon() is true.
        // On other tabs or builds, resuming does not refresh the map page from here.
        int fragmentIndex = UbiaApplication.mainTabIndex;
        LogUtils.dTag(TAG, "onResume()=========== fragmentIndex= " + fragmentIndex + ",viewModel == null?" + (viewModel == null) + ",this=" + this);
        // Recreates the view model if it was lost, because initFragmentPage and every observer
        // callback dereference it.
        if (viewModel == null) {
            viewModel = initViewModel();
        }
        if (UbiaAppUtils.isUcon() && fragmentIndex == 2) {
            checkInitFragmentPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mUihandler != null) {
            // Drops the pending deferred page init, the delayed starLocation from onMapReady and
            // any queued adapter refresh, so none of them run while the fragment is stopped.
            mUihandler.removeCallbacksAndMessages(null);
        }
        LogUtils.iTag(TAG, "onStop ========= ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUihandler != null) {
            // Clearing callbacks before nulling the field keeps anything already queued from
            // running against a destroyed fragment. Methods that use mUihandler directly need
            // onCreate or onViewCreated to run again first.
            mUihandler.removeCallbacksAndMessages(null);
            mUihandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and binding are going away, so queued work that touches binding views is
        // dropped. The handler itself is kept for a possible new view.
        if (mUihandler != null) {
            mUihandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged() " + (hidden ? "hidden" : "visible"));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag(TAG, "onConfigurationChanged()");
    }


    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, such as one from a cancelled request, is ignored entirely.
        if (grantResults.length > 0) {
            // Pairs each requested permission with its result by index, so the check below does
            // not depend on the order the permissions were requested in.
            Map<String, Integer> result = new HashMap<String, Integer>();
            for (int i = 0; i < permissions.length; i++) {
                result.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
                boolean allGranted = true;
                try {
                    // Counts as granted only when both fine and coarse location are granted;
                    // granting coarse alone gives false.
                    allGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && result.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set for either outcome, so initFragmentPage does not ask again after the user
                // has answered once.
                needRequestPermission = false;
                LogUtils.dTag(TAG, "onRequestPermissionsResult，CODE_FOR_LOCATION allGranted=" + allGranted);
                if (allGranted) {
                    viewModel.hasLocationPms = true;
                } else {
                    viewModel.hasLocationPms = false;
                    if (permissions.length > 0) {
                        // A true rationale flag means the user denied without choosing "don't ask
                        // again", so a denial message is shown. A false flag shows nothing.
                        boolean isDenied = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]);
                        // false：勾选了不再提示或者被禁止了，不提示
                        if (isDenied) {
                            getHelper().showMessage(getString(R.string.comm_permission_denied));
                        }
                    } else {
                        // With a result but no permission names, the denial message is shown
                        // without the rationale check.
                        getHelper().showMessage(getString(R.string.comm_permission_denied));
                    }
                }
            }
        }
    }

    /**
     * Runs once per view creation and the order matters. initMapType must attach the map child
     * before anything forwards to it. initHeadIconList looks up the icon RecyclerView through the
     * activity rather than the binding, so the activity's view tree must already contain it.
     */
    private void initView(View view) {
        initMapType();
        initHeadIconList();
        LogUtils.dTag(TAG, "initView   isFirstReboot=" + UbiaApplication.isFirstReboot + " showAnimalHead :" + viewModel.showAnimalHead.getValue());
        // Turns on the animal heads and the weather board only on the first view creation after
        // the process starts. The static flag is cleared right away, so later recreations keep
        // whatever values the view model holds.
        if (UbiaApplication.isFirstReboot) {
            viewModel.showAnimalHead.setValue(true);
            viewModel.showWeatherBoard.setValue(true);
            UbiaApplication.isFirstReboot = false;
        }

        // Restores the saved map style index into the view model, where the map child can read it.
        // The edit panel and the map-type panel always start closed.
        int mapStyleIndex = getHelper().getIntConfig("MAP_TYPE");
        viewModel.currentMapType.setValue(mapStyleIndex);
        viewModel.showEditHeadView.setValue(false);
        viewModel.showMapTypeView.setValue(false);
        binding.ivNameDown.setOnClickListener(this);
        binding.tvHunterName.setOnClickListener(this);
        binding.tvPigTips.setOnClickListener(this);
        binding.ivHunterLocationHere.setOnClickListener(this);
        binding.ivHunterOrientation.setOnClickListener(this);
        binding.ivPigOpen.setOnClickListener(this);
        binding.navigationBtn.setOnClickListener(this);
        binding.navigationChangeDeviceLocation.setOnClickListener(this);
        viewModel.showMapTypeView.setValue(false);
    }


    /**
     * Does the real page setup after the 500 ms delay: it refreshes the permission and
     * location-service state, loads device data, starts the view model's tasks, centres the map
     * and sets which header and weather views are visible. It returns early with only a log if the
     * view model or activity is missing.
     */
    public void initFragmentPage() {
        if (viewModel == null || getActivity() == null) {
            LogUtils.eTag(TAG, "initFragmentPage() viewModel==null?" + (viewModel == null) + ",getActivity() ==null?" + (getActivity() == null));
            return;
        }
        viewModel.hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        viewModel.isLocationEnabled = isLocationEnabled();
        LogUtils.iTag(TAG, "initFragmentPage   hasLocationPms=" + viewModel.hasLocationPms + ",isLocateEnabled=" + viewModel.isLocationEnabled);
        // Asks at most once per instance. Because the request is asynchronous, the rest of this
        // method still runs with hasLocationPms false.
        if (!viewModel.hasLocationPms && needRequestPermission) {
            requestPermission();
            needRequestPermission = false;
        }
        // Device data is reloaded when the map is not ready or no device is selected, so a first
        // visit always loads it.
        if (!viewModel.isMapReady || viewModel.currDevice == null) {
            viewModel.initDeviceData();
        }
        viewModel.intGeoSearch(requireContext());
        viewModel.startInitTask();

        // Centres on the selected device's GPS position when it is valid, otherwise on the last
        // known phone position, and otherwise leaves the camera where it is. startLocalGpsStation
        // also redraws the device markers.
        if (viewModel.isMapReady) {
            if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)) {
                startLocalGpsStation(viewModel.currPetGpsLatLng, true);
            } else if (MapUtils.isGpsOk(viewModel.lastPhoneLatLng)) {
                startLocalGpsStation(viewModel.lastPhoneLatLng, true);
            }
        }
        if (viewModel.currDevice != null) {
            LogUtils.dTag(TAG, "initFragmentPage() currDevice.getUid=" + viewModel.currDevice.getUid());
            showDeviceMarkerInfoWindow(viewModel.currDevice.getUid());
        }
        // Sets the header from the device count. With 0 devices the name and arrow are both
        // hidden; with 1 the name shows but the arrow does not, since there is nothing to switch
        // to; with 2 or more both show. When deviceLists is null, the else branch shows both.
        if (viewModel.deviceLists != null && viewModel.deviceLists.size() <= 1) {
            binding.ivNameDown.setVisibility(View.INVISIBLE);
            if (viewModel.deviceLists.size() == 0) {
                binding.tvHunterName.setVisibility(View.INVISIBLE);
            } else {
                binding.tvHunterName.setVisibility(View.VISIBLE);
            }
        } else {
            binding.ivNameDown.setVisibility(View.VISIBLE);
            binding.tvHunterName.setVisibility(View.VISIBLE);
        }
        LogUtils.dTag(TAG, "initFragmentPage() deviceLists.size()=" + viewModel.deviceLists.size());
        // The weather board is shown if the phone location can be used or at least one device
        // exists. Only with no usable location and no devices is it hidden, the settings prompt
        // opened and the board blanked. An open tip dialog is closed in the visible case.
        if ((viewModel.isLocationEnabled && viewModel.hasLocationPms) || !viewModel.deviceLists.isEmpty()) {
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
            binding.tvWeatherMore.setVisibility(View.VISIBLE);
            binding.llWeatherMainLayout.setVisibility(View.VISIBLE);
        } else {
            binding.tvWeatherMore.setVisibility(View.INVISIBLE);
            binding.llWeatherMainLayout.setVisibility(View.INVISIBLE);
            showNoLocationDialog();
            initWeatherBoard();
        }
        if (viewModel.deviceLists.isEmpty()) {
            // With no devices the view model falls back to locating the phone.
            viewModel.checkDeviceEmptyAndLocaToPhone();
        }
    }


    /**
     * Declared before mUihandler on purpose: Java runs field initializers in textual order, and
     * the handler created below captures this callback's value at that moment.
     */
    private Handler.Callback mUiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANLDER_INIT_FRAGMENT:
                    initFragmentPage();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    };

    private Handler mUihandler = new Handler(Looper.getMainLooper(), mUiCallback);

    private Handler timeCountHandler = new Handler(msg -> {
        int what = msg.what;
        return false;
    });

    /**
     * Resets the per-view flags before a new map child is set up, so marker placement and
     * first-entry logic start fresh for each new view.
     */
    private void initExralData() {
        isMapHasReady = false;
        isMarkerAdded = false;
        viewModel.isFirstIntoPet = true;
        viewModel.initExralData();
    }

    /**
     * Picks the map backend from Google support and stores the choice in the view model, which
     * every forwarding method checks. It reuses a child already in the container, for example one
     * the FragmentManager restored, instead of stacking a second map, and shares the view model
     * with it before the transaction commits.
     */
    private void initMapType() {
        viewModel.isSupportGoogle = UbiaAppUtils.isSupportGoogle(getActivity());
        LogUtils.dTag(TAG, "initMapType()，isSupportGoogle=" + viewModel.isSupportGoogle);
        if (viewModel.isSupportGoogle) {
            Fragment existing = getChildFragmentManager().findFragmentById(R.id.fl_fragment_map_container);
            mMapFragment = existing instanceof MarkerMapFragment ? (MarkerMapFragment) existing : new MarkerMapFragment();
            mMapFragment.initShareViewModel(viewModel);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (mMapFragment != null && mMapFragment.isAdded()) {
                transaction.hide(mMapFragment);
            }
            // An already attached child is just shown; a new one is added into the container.
            // commit is asynchronous, so the child is not yet attached when this method returns.
            if (mMapFragment.isAdded()) {
                transaction.show(mMapFragment);
            } else {
                transaction.add(R.id.fl_fragment_map_container, mMapFragment);
            }
            transaction.commit();
        } else {
            Fragment existing = getChildFragmentManager().findFragmentById(R.id.fl_fragment_map_container);
            mAmapFragment = existing instanceof MarkerAmapFragment ? (MarkerAmapFragment) existing : new MarkerAmapFragment();
            mAmapFragment.initShareViewModel(viewModel);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (mAmapFragment != null && mAmapFragment.isAdded()) {
                transaction.hide(mAmapFragment);
            }
            if (mAmapFragment.isAdded()) {
                transaction.show(mAmapFragment);
            } else {
                transaction.add(R.id.fl_fragment_map_container, mAmapFragment);
            }
            transaction.commit();
        }
    }


    /**
     * Builds the horizontal icon picker for marker categories. Adapter positions follow this list
     * order, and position 0, "Danger", is the default that the edit-mode observer selects for a
     * new marker.
     */
    private void initHeadIconList() {
        animalHeadRecyclerView = (RecyclerView) getActivity().findViewById(R.id.headRecyclerView);
        animalHeadRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        List<IconItem> iconList = new ArrayList<>();
        iconList.add(new IconItem(R.drawable.ic_hunter_warm_n, R.drawable.ic_hunter_warm_sel, "Danger"));
        iconList.add(new IconItem(R.drawable.ic_hunter_asy_n, R.drawable.ic_hunter_asy_sel, "Unknown"));
        iconList.add(new IconItem(R.drawable.ic_hunter_deer_n, R.drawable.ic_hunter_deer_sel, "Deer"));
        iconList.add(new IconItem(R.drawable.anno_type_turkey_normal, R.drawable.anno_type_turkey_select, "Turkey"));
        iconList.add(new IconItem(R.drawable.anno_type_bobcat_normal, R.drawable.anno_type_bobcat_select, "Bobcat"));
        iconList.add(new IconItem(R.drawable.anno_type_bear_normal, R.drawable.anno_type_bear_select, "Bear"));
        iconList.add(new IconItem(R.drawable.anno_type_wolf_normal, R.drawable.anno_type_wolf_select, "Wolf"));
        iconList.add(new IconItem(R.drawable.ic_hunter_pig_n, R.drawable.ic_hunter_pig_sel, "WildBoar"));
        animalHeadAdapter = new IconAdapter(getActivity(), iconList, (position, iconTtem) -> {
            // Ignores clicks that carry no icon or a negative position.
            if (iconTtem == null || position < 0) {
                return;
            }
            if (viewModel.editMarkerItem != null) {
                viewModel.editMarkerItem.setIcon_category(iconTtem.getLabel_type());
            }
            String pop_name = viewModel.getAninalDefaultName(iconTtem.getLabel_type());
            String oldName = binding.tvPigTips.getText().toString();
            LogUtils.dTag(TAG, "onItemClick，position=" + position + ",new_ype=" + iconTtem.getLabel_type() + ",是否改过名="
                    + viewModel.isHasEditMarkerName + ",是否编辑=" + viewModel.isUpdataMarkerMode + ",默认name=" + pop_name + ",弹窗的name=" + oldName);
            // Replaces the label with the category's default name only for a new marker that the
            // user has not renamed. For example, picking Deer on a fresh marker replaces the shown
            // default with the Deer default, while editing an existing marker or after a manual
            // rename keeps the typed name.
            if (!(viewModel.isUpdataMarkerMode || viewModel.isHasEditMarkerName)) {
                if (!pop_name.equals(oldName)) {
                    showLabelName(pop_name);
                    if (viewModel.editMarkerItem != null) {
                        viewModel.editMarkerItem.setLabel_name(pop_name);
                    }
                }
            }
            // Redraws the marker being edited with the new category and its current label.
            if (viewModel.editMarkerItem != null) {
                modifyEditMarkerSellect(iconTtem.getLabel_type(), viewModel.editMarkerItem.label_name);
            }
        });
        animalHeadRecyclerView.setAdapter(animalHeadAdapter);
    }


    /*-----------------------------调用实现SupportMapFragment或MapFragment中的方法-------------------------------------*/
    public void showOrHideAllAnimalMarker(boolean bShow) {
        LogUtils.dTag(TAG, "showOrHideAllAnimalMarker showAnimalHead  show= " + bShow + ",map ready=" + viewModel.isMapReady);
        // Does nothing until the map reports ready, so showAnimalHead values observed earlier are
        // not applied to markers from here.
        if (!viewModel.isMapReady) {
            return;
        }
        // Like the other forwarding methods below, it sends the call only to the backend chosen in
        // initMapType. If that child is not set, the call is silently dropped.
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.showOrHideAllAnimalMarker(bShow);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.showOrHideAllAnimalMarker(bShow);
        }
    }

    /**
     * Called from the onMapReadyOkData observer. It re-reads the permission and reloads device
     * data. Location starts one second later only if permission is already granted; otherwise
     * starting it waits for the permission flow's onGranted.
     */
    public void onMapReady() {
        viewModel.hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        viewModel.initDeviceData();
        LogUtils.dTag(TAG, "onMapReady(),currPetGpsLatLng=" + viewModel.currPetGpsLatLng + ",hasLocationPms=" + viewModel.hasLocationPms);
        if (viewModel.hasLocationPms) {
            // Posted on mUihandler, so stopping or destroying the fragment within that second
            // cancels the location start.
            mUihandler.postDelayed(() -> {
                starLocation();
            }, 1000);
        }
    }

    /**
     * Returns false at the first permission not granted and true when all are granted; an empty
     * array gives true. It needs the fragment to be attached, since it checks against
     * getActivity().
     */
    public boolean hasPermissions(String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether the device's location service is switched on, separately from app permission.
     * Returns false when detached.
     */
    private boolean isLocationEnabled() {
        if (getActivity() == null) return false;
        // From Android 9 the system exposes LocationManager.isLocationEnabled. Older versions read
        // the secure LOCATION_MODE setting, which counts as off when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            return lm != null && lm.isLocationEnabled();
        } else {
            int locationMode = Settings.Secure.getInt(
                    getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF
            );
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    private void requestPermission() {
        // Starts location as soon as the user grants permission; a denial is only logged here.
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                LogUtils.dTag(getLogTag(ObservationFragment.this), "onGranted");
                starLocation();
            }

            @Override
            public void onDenied() {
                LogUtils.dTag(getLogTag(ObservationFragment.this), "onDenied");
            }
        }).request();
        // The request is asynchronous, so this logs the state from before the user answers.
        LogUtils.dTag(TAG, "requestPermission，hasLocation=" + viewModel.hasLocationPms);
    }

    public void starLocation() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.starLocation();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.starLocation();
        }
    }

    /**
     * Posts to the main looper, so it can be called from any thread. The refresh is skipped if the
     * adapter has not been built.
     */
    public void reflashAnimalHeadsAdapter() {
        mUihandler.post(() -> {
            if (animalHeadAdapter != null) animalHeadAdapter.notifyDataSetChanged();
        });
    }

    public void reflashMapDeviceListMarkers() {
        LogUtils.dTag(TAG, "reflash MapDeviceList Markers，,size=" + viewModel.deviceLists.size());
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.reflashMapDeviceListMarkers();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.reflashMapDeviceListMarkers();
        }
        // After the device markers are redrawn, the selected device's info window is shown again.
        if (viewModel.currDevice != null) {
            showDeviceMarkerInfoWindow(viewModel.currDevice.getUid());
        }
    }

    public void reflashAddOneMarker(MarkerItem markerItemm) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.reflashAddOneMarker(markerItemm);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.reflashAddOneMarker(markerItemm);
        }
    }

    public void reflashMapMarkerList(boolean isOk) {
        // Returns at once when there are no markers. isOk is only logged.
        if (viewModel.mapMarkerDataLists.isEmpty()) return;
        LogUtils.dTag(TAG, "reflashMapMarkerList，isOk=" + isOk + ",size=" + viewModel.mapMarkerDataLists.size());
        showMarkerLists();
    }

    /**
     * Keeps the view model's label and the tvPigTips text in step. The icon click handler compares
     * the default name against that text.
     */
    public void showLabelName(String name) {
        viewModel.editMarkerLableName = name;
        binding.tvPigTips.setText(name);
    }

    /**
     * Sets the night-style button background by backend: topographic art for Google maps and night
     * art otherwise. The show argument does not affect it.
     */
    public void initMapTypeView(boolean show) {
        if (UbiaAppUtils.isSupportGoogle(getActivity())) {
            binding.ivMapTypeNight.setBackgroundResource(R.drawable.ic_map_topographic);
        } else {
            binding.ivMapTypeNight.setBackgroundResource(R.drawable.ic_map_night);
        }
    }

    public void showEditMarker(LatLng point, boolean isAdd) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.showEditMarker(point, isAdd);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.showEditMarker(point, isAdd);
        }
    }

    public void modifyEditMarkerSellect(String type, String name) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.modifyEditMarkerSellect(type, name);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.modifyEditMarkerSellect(type, name);
        }
    }

    public void resetSaveEditMarkerVisible(boolean isEdit) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.resetSaveEditMarkerVisible(isEdit);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.resetSaveEditMarkerVisible(isEdit);
        }
    }

    public void showCheckOpenAnimalMarkerDialog() {
        LogUtils.iTag(TAG, "check  OpenAnimalMarkerDialog");
        // All tip dialogs share the single showTipDialog slot, so any dialog already open is
        // closed before a new one replaces it.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, getString(R.string.observation_you_have_turned_off_label_display), getString(R.string.comm_cancel), getString(R.string.comm_ok),
                v -> {
                    showTipDialog.dismiss();
                },
                v -> {
                    showTipDialog.dismiss();
                    binding.ivHunterEditHead.setBackgroundResource(R.drawable.ic_hunter_edit_head_sel);
                    viewModel.showAnimalHead.setValue(true);
                    viewModel.openOrCloseEditHeadMode(true, false);
                });
    }

    public void deleteMarkerInMap(String markerIdStr) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.deleteMarkerInMap(markerIdStr);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.deleteMarkerInMap(markerIdStr);
        }
    }

    public void clearCurrentEditMarker() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.clearCurrentEditMarker();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.clearCurrentEditMarker();
        }
    }

    /**
     * 获取当前中心点的位置
     */
    public LatLng getCurrentCenterPoint() {
        // Returns null when the chosen backend's child is missing. The edit-mode observer stores
        // this value as editCenterPoint.
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                return mMapFragment.getCurrentCenterPoint();
        } else {
            if (mAmapFragment != null)
                return mAmapFragment.getCurrentCenterPoint();
        }
        return null;
    }


    /**
     * Only logs; the board's visibility is set in initFragmentPage.
     */
    public void showOrHideWeatherBoard(boolean show) {
        LogUtils.dTag(TAG, "showOrHideWeatherBoard show weather  show= " + show + "");

    }

    public void resetAllListMarker() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.resetAllListMarker();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.resetAllListMarker();
        }
    }

    public void showMarkerLists() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.showAllMarkerLists();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.showAllMarkerLists();
        }
    }

    public void onClickOrientation() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.onClickOrientation();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.onClickOrientation();
        }
    }

    public void moveToLocation(LatLng currPetLocation) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.moveToLocation(currPetLocation);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.moveToLocation(currPetLocation);
        }
    }

    public void locationHere() {
        LogUtils.dTag(TAG, "locationHere，currPetLocation=" + viewModel.currPetGpsLatLng);
        // Moves only to a valid device position, with no fallback to the phone position.
        if (MapUtils.isGpsOk(viewModel.currPetGpsLatLng)) {
            moveToLocation(viewModel.currPetGpsLatLng);
        }
    }

    public void showLocationAddress(String address) {
        LogUtils.iTag(TAG, "show LocationAddress  addr" + address);
        // A null address clears the label instead of showing "null".
        binding.tvHunterAddr.setText(address == null ? "" : address);
    }

    /**
     * Invalid coordinates skip both the camera move and the lastShowPoint update, but the device
     * markers are still redrawn.
     */
    public void startLocalGpsStation(LatLng gps, boolean needMove) {
        if (MapUtils.isGpsOk(gps)) {
            LogUtils.dTag(TAG, "定位显示 start LocalGpsStation gps:" + gps + "，isFirstGetGpsData=" + viewModel.isFirstGetGpsData + ",needMove=" + needMove);
            if (needMove) {
                moveToLocation(gps);
            }
            viewModel.lastShowPoint = gps;
        }
        reflashMapDeviceListMarkers();
    }

    public void stopFragmentMapView() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.stopFragmentMapView();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.stopFragmentMapView();
        }
    }

    public void showDeviceMarkerInfoWindow(String uid) {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.showDeviceMarkerInfoWindow(uid);
        } else {
            if (mAmapFragment != null)
                mAmapFragment.showDeviceMarkerInfoWindow(uid);
        }
    }

    public void hideAllDeviceMarkerTipBoard() {
        if (viewModel.isSupportGoogle) {
            if (mMapFragment != null)
                mMapFragment.hideAllDeviceMarkerTipBoard();
        } else {
            if (mAmapFragment != null)
                mAmapFragment.hideAllDeviceMarkerTipBoard();
        }
    }
    /*-----------------------------调用实现SupportMapFragment或MapFragment中的方法-------------------------------------*/

    private void showEditPigNameDialog() {
        // Any open tip dialog is closed first, because this dialog takes over the same
        // showTipDialog slot.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        String oldName = binding.tvPigTips.getText().toString();
        // The text shown on screen is taken as both the starting text and the baseline for
        // detecting a rename. showInputDialog hands its EditText to the callback, which keeps it
        // in nikeEditText for the OK handler.
        showTipDialog = showInputDialog(getActivity(), getString(R.string.observation_change_label_name), null, oldName, editText -> {
            nikeEditText = editText;
        }, v -> {
            showTipDialog.dismiss();
            if (nikeEditText != null) {
                String newName = nikeEditText.getText().toString();
                LogUtils.dTag(TAG, "showEditPigNameDialog newName= " + newName);
                // The dialog is already dismissed, so an empty name just shows a message and keeps
                // the old label.
                if (TextUtils.isEmpty(newName)) {
                    getHelper().showMessage(R.string.comm_username_nil);
                    return;
                }
                // A real rename sets isHasEditMarkerName, which stops later icon picks from
                // overwriting the name. Re-confirming the same text only re-applies the label.
                if (!newName.equals(oldName)) {
                    viewModel.isHasEditMarkerName = true;
                    if (viewModel.editMarkerItem != null) {
                        viewModel.editMarkerItem.setLabel_name(newName);
                        modifyEditMarkerSellect(viewModel.editMarkerItem.getIcon_category(), viewModel.editMarkerItem.label_name);
                    }
                }
                showLabelName(newName);
            }
        });

    }

    /**
     * Builds a single-line text input dialog. Touches outside it do not close it and cancel
     * dismisses it, while the caller's listener runs on OK and decides whether to dismiss. Without
     * a hint the clear icon is shown.
     */
    public Dialog showInputDialog(Context context, String title, String hint, String content, DialogUtil.InputCallback callback, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, cn.sylato.UBell.R.style.Theme_Transparent);
        View contentView = dialog.getLayoutInflater().inflate(cn.sylato.UBell.R.layout.comm_dialog_edit, null);
        dialog.setCanceledOnTouchOutside(false);
        EditText editText = (EditText) contentView.findViewById(cn.sylato.UBell.R.id.edit_view);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView cancelBtn = (TextView) contentView.findViewById(cn.sylato.UBell.R.id.cancel_btn);
        TextView okBtn = (TextView) contentView.findViewById(cn.sylato.UBell.R.id.ok_btn);
        TextView titleView = (TextView) contentView.findViewById(cn.sylato.UBell.R.id.text_title);
        if (title != null) {
            titleView.setText(title);
        }
        ImageView clearView = (ImageView) contentView.findViewById(cn.sylato.UBell.R.id.clear_view);
        if (hint != null) {
            editText.setHint(hint);
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            int length = content.length();
            if (length > 0) {
                // Puts the cursor at the end of the starting text, capped at 30 characters: a
                // 12-character name puts it at 12, a 45-character name at 30.
                editText.setSelection(Math.min(length, 30));
            }
        }
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear icon and disables OK in the dimmed colour; any text
                // shows the icon and enables OK.
                if ("".equals(s.toString())) {
                    clearView.setVisibility(View.GONE);
                    okBtn.setEnabled(false);
                    okBtn.setTextColor(getResources().getColor(R.color.comm_text_4dffaa00));
                } else {
                    clearView.setVisibility(View.VISIBLE);
                    okBtn.setEnabled(true);
                    okBtn.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                }
            }
        });
        clearView.setOnClickListener(v -> editText.setText(""));
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        // These run after the hint branch, so the dialog always opens with the clear icon visible
        // and OK enabled. Only later edits through the watcher change that.
        clearView.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(listener);
        okBtn.setEnabled(true);
        okBtn.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
        dialog.setContentView(contentView);
        dialog.show();
        // Called after show so the caller gets the EditText of a dialog that is already on screen.
        callback.show(editText);
        return dialog;
    }

    public void showGuide() {
        try {
            if (getActivity() == null) {
                LogUtils.eTag(TAG, "showGuide return, getActivity() ==null");
                return;
            }
            // Shows the walkthrough only once per the stored "GUIDE_OBSERVATION" flag. The flag is
            // marked before the guide is built, so an exception while building it still prevents
            // it from being tried again.
            boolean isNeedGuide = SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_OBSERVATION");
            LogUtils.iTag(TAG, "showGuide isNeedGuide=" + isNeedGuide);
            if (isNeedGuide) {
                SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_OBSERVATION");
                View weatherHintView = View.inflate(getActivity(), R.layout.guideview_bottom_right_top, null);
                View mapTypeHintView = View.inflate(getActivity(), R.layout.guideview_left_right, null);
                View editHeadHintView = View.inflate(getActivity(), R.layout.guideview_left_right, null);
                View locationHintView = View.inflate(getActivity(), R.layout.guideview_left_right, null);
                View orientationHintView = View.inflate(getActivity(), R.layout.guideview_left_right, null);
                TextView tvWeatherMore = binding.tvWeatherMore;
                ImageView ivHunterMapType = binding.ivHunterMapType;
                ImageView ivHunterEditHead = binding.ivHunterEditHead;
                ImageView ivHunterLocationHere = binding.ivHunterLocationHere;
                ImageView ivHunterOrientation = binding.ivHunterOrientation;
                int hintMargin = (int) getResources().getDimension(R.dimen.dp_38);
                int textMargin = (int) getResources().getDimension(R.dimen.dp_58);
                // Five steps in order: weather details, map type, marker editing, locate, and
                // compass. Each uses its own inflated hint view and is dismissed by tapping.
                GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(tvWeatherMore)
                        .setOutlineType(2)
                        .setHintView(weatherHintView, weatherHintView.findViewById(R.id.textView), getString(R.string.my_guide_observation_more_weather))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(1)
                        .setTransparentSpace(0, 0, 0, 0)
                        .setHintViewMargin(0, 0, textMargin, 0)
                        .setSkipBtnPosition(6)
                        .build());
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(ivHunterMapType)
                        .setOutlineType(2)
                        .setHintView(mapTypeHintView, mapTypeHintView.findViewById(R.id.textView), getString(R.string.my_guide_observation_map))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(7)
                        .setTransparentSpace(0, 0, 0, 0)
                        .setHintViewMargin(0, 0, hintMargin, 0)
                        .setTextViewMargin((int) getResources().getDimension(R.dimen.dp_200), 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build());
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(ivHunterEditHead)
                        .setOutlineType(2)
                        .setHintView(editHeadHintView, editHeadHintView.findViewById(R.id.textView), getString(R.string.my_guide_observation_label))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(7)
                        .setTransparentSpace(0, 0, 0, 0)
                        .setHintViewMargin(0, 0, hintMargin, 0)
                        .setTextViewMargin(textMargin, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build());
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(ivHunterLocationHere)
                        .setOutlineType(2)
                        .setHintView(locationHintView, locationHintView.findViewById(R.id.textView), getString(R.string.my_guide_observation_location))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(7)
                        .setTransparentSpace(0, 0, 0, 0)
                        .setHintViewMargin(0, 0, hintMargin, 0)
                        .setTextViewMargin(textMargin, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build());
                builder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(ivHunterOrientation)
                        .setOutlineType(2)
                        .setHintView(orientationHintView, orientationHintView.findViewById(R.id.textView), getString(R.string.my_guide_observation_compass))
                        .setDismissOnClicked(true)
                        .setHintViewDirection(7)
                        .setTransparentSpace(0, 0, 0, 0)
                        .setHintViewMargin(0, 0, hintMargin, 0)
                        .setTextViewMargin(textMargin, 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build());
                builder.setCancelable(false);
                // Not cancelable, so the guide closes only through its own steps or the skip
                // button.
                builder.build().show(getActivity().getSupportFragmentManager(), "hit");
            }
        } catch (Exception e) {
            // Any failure is shown to the user as a message instead of crashing the page.
            getHelper().showMessage("showGuide:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The double-click guard drops a second tap that comes too soon, so no second dropdown,
        // dialog or camera action is started.
        if (binding.ivNameDown == v || binding.tvHunterName == v) {
            if (UbiaUtil.isDoubleClick()) return;
            showHunterDeviceListDialog();
        } else if (binding.ivHunterLocationHere == v) {
            if (UbiaUtil.isDoubleClick()) return;
            locationHere();
        } else if (binding.ivHunterOrientation == v) {
            if (UbiaUtil.isDoubleClick()) return;
            onClickOrientation();
        } else if (binding.ivPigOpen == v || binding.tvPigTips == v) {
            if (UbiaUtil.isDoubleClick()) return;
            showEditPigNameDialog();
        } else if (binding.navigationBtn == v) {
            // 获取地址信息用于导航标签
            String addressText = "";
            // Navigation needs a resolved address; without one the tap does nothing.
            if (viewModel.navigationLocationAddr.getValue() != null) {
                addressText = viewModel.navigationLocationAddr.getValue();
            }
            if(TextUtils.isEmpty(addressText)) return;
            // 获取坐标
            double lat = viewModel.currPetGpsLatLng.latitude;
            double lng = viewModel.currPetGpsLatLng.longitude;
            // The address is URL-encoded for use in the geo URI. For example, at 30.5, 114.3 with
            // the address "A B", the Google form becomes geo:30.5,114.3?q=30.5,114.3(A%20B), which
            // pins the coordinates and uses the address as the label.
            String encodedAddress = Uri.encode(addressText);
            Intent gt = new Intent(Intent.ACTION_VIEW);
            if (UbiaAppUtils.isSupportGoogle(getActivity())) {
                // 使用geo协议加上标签，交给Google地图打开
                gt.setData(Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + encodedAddress + ")"));
                gt.setPackage("com.google.android.apps.maps");
            } else {
                // 其他地图应用，geo协议在q参数带上地址
                gt.setData(Uri.parse("geo:" + lat + "," + lng + "?q=" + encodedAddress));
            }
            try {
                // Checks that some app can handle the intent before starting it; otherwise a
                // dialog says no navigation app was found. Launch exceptions are only logged.
                if (gt.resolveActivity(requireActivity().getPackageManager()) != null) {
                    startActivity(gt);
                } else {
                    DialogUtil.getInstance().showCommTipDialog(requireContext(),getString(R.string.observation_no_navigation_app_was_detected_on_the_phone),getString(R.string.comm_ok),null);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "启动导航失败: " + e.getMessage());
            }
        }else if(binding.navigationChangeDeviceLocation==v){
            // Opens GPS calibration for the selected device through the router, passing its uid,
            // iccid and nickname. Nothing happens without a selected device that has device info.
            if(viewModel.currDevice !=null && viewModel.currDevice.deviceInfo !=null)
                ARouter.getInstance()
                        .build("/settings/map/gps_calibration")
                        .withString("uid", viewModel.currDevice.getUid())
                        .withString("iccid", viewModel.currDevice.deviceInfo.iccid)
                        .withString("name",viewModel.currDevice.deviceInfo.nickName)
                        .navigation();
        }
    }

    /**
     * Opens the device switcher only when there is more than one device. Fewer than 10 devices
     * size it as dp_160 plus dp_40 per row; at density 1 with 3 devices that is 160 + 3 × 40 = 280
     * px. With 10 or more it fills the screen below the name view, minus dp_100.
     */
    private void showHunterDeviceListDialog() {
        if (viewModel.deviceLists.size() <= 1) return;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxHeight = dm.heightPixels;
        int avatarRecyclerView = (int) getResources().getDimension(R.dimen.dp_100);
        int[] location = new int[2];
        binding.tvHunterName.getLocationOnScreen(location);
        int offset = location[1] + binding.tvHunterName.getHeight();
        int size = viewModel.deviceLists.size();
        int height_title = (int) getResources().getDimension(R.dimen.dp_160);
        int maxH = maxHeight - offset - avatarRecyclerView;
        int lineH = (int) getResources().getDimension(R.dimen.dp_40);
        int viewHeight;
        if (size < 10) {
            viewHeight = height_title + size * lineH;
        } else {
            viewHeight = maxH;
        }
        if (viewModel.nameInfos == null) {
            viewModel.nameInfos = new ArrayList<>();
        } else {
            viewModel.nameInfos.clear();
        }
        // If the selected device is not found in the list, the first row is highlighted.
        int selPosition = 0;
        for (int i = 0; i < viewModel.deviceLists.size(); i++) {
            Device device = viewModel.deviceLists.get(i);
            if (device != null) {
                viewModel.nameInfos.add(device.deviceInfo.nickName);
                if (device.getUid() != null && viewModel.currDevice != null && device.getUid().equals(viewModel.currDevice.getUid())) {
                    selPosition = i;
                }
            }
        }
        LogUtils.dTag(TAG, "showHunterNameDialog() setHeight=" + viewHeight + ",size=" + size + ",maxH=" + maxH + ",lineH=" + lineH + ",selPosition=" + selPosition);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DropDownDialogFragment dialog = DropDownDialogFragment.newInstance(binding.tvHunterName, viewModel.nameInfos);
        dialog.setViewHW(viewHeight);
        dialog.setSellectPosition(selPosition);
        dialog.setOnMenuItemClickListener((parent, view, pos, mPosition) -> {
            String name = viewModel.nameInfos.get(pos);
            LogUtils.dTag(TAG, "setOnItemClickListener position= " + pos + " id=" + mPosition + " ,name=" + name);
            // Posts the chosen name so the currDevNameData observer updates the header text.
            viewModel.currDevNameData.postValue(name);
            dialog.dismiss();
            // Switches the selection only for an index inside the device list, then shows that
            // device's info window.
            if (pos >= 0 && pos < viewModel.deviceLists.size()) {
                Device device = viewModel.deviceLists.get(pos);
                if (device != null) {
                    viewModel.setSellectDevice(device);
                    showDeviceMarkerInfoWindow(device.getUid());
                }
            }
            // Switching devices discards any marker edit in progress and closes the map-type
            // panel.
            if (viewModel.showEditHeadView.getValue()) {
                viewModel.isApplyOrCancelEditToMarkerData.postValue(false);
                viewModel.openOrCloseEditHeadMode(false, false);
            }
            if (viewModel.showMapTypeView.getValue()) viewModel.showMapTypeView.setValue(false);
        });
        dialog.show(manager, "DropDownDialog");
    }


    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // These observers are bound to the fragment's lifecycle rather than the view's, and each
        // new view calls initExralData and initView again.
        viewModel.getMarkerListFromServerData.observe(this, isOk -> {
            reflashMapMarkerList(isOk);
            reflashMapDeviceListMarkers();
        });

        viewModel.refalshOneAddMarkerData.observe(this, markerItem -> {
            reflashAddOneMarker(markerItem);
        });

        viewModel.getGPSSuccessData.observe(this, gps -> {
            startLocalGpsStation(gps, true);
        });

        viewModel.moveToLocationData.observe(this, latLng -> {
            moveToLocation(latLng);
        });
        // The value is not used; any post means the map child is ready.
        viewModel.onMapReadyOkData.observe(this, isReady -> {
            onMapReady();
        });

        viewModel.showMapTypeView.observe(this, show -> {
            initMapTypeView(show);
        });

        viewModel.showEditHeadView.observe(this, isOpen -> {
            if (isOpen) {
                // Uses the current map centre unless a valid edit point is already set. A null
                // centre from a missing child is stored as it is.
                if (!MapUtils.isGpsOk(viewModel.editCenterPoint)) {
                    viewModel.editCenterPoint = getCurrentCenterPoint();
                }
                viewModel.isHasEditMarkerName = false;
                if (animalHeadAdapter == null) initHeadIconList();
                LogUtils.dTag(TAG, "show EditHeadView isOpen=" + isOpen + ", editCenterPoint=" + viewModel.editCenterPoint);
                String defalut_name = viewModel.getAninalDefaultName("Danger");
                // When updating an existing marker, the picker selects the position of its stored
                // category, or position 0 when none is stored, and the marker's own label is kept
                // if it has one. A new marker starts as "Danger" with its default name at the edit
                // point, and a new edit marker is placed there.
                if (viewModel.isUpdataMarkerMode) {
                    if (!TextUtils.isEmpty(viewModel.editMarkerItem.icon_category)) {
                        int pos = viewModel.getHeadPositionFromKey(viewModel.editMarkerItem.icon_category);
                        LogUtils.dTag(TAG,"set Sellect Potision pos="+pos+", icon_category="+viewModel.editMarkerItem.icon_category);
                        animalHeadAdapter.setSellectPotisionAndFlash(pos);
                    } else {
                        animalHeadAdapter.setSellectPotisionAndFlash(0);
                    }
                    if (!TextUtils.isEmpty(viewModel.editMarkerItem.label_name)) {
                        defalut_name = viewModel.editMarkerItem.label_name;
                    }
                } else {
                    viewModel.editMarkerItem = new MarkerItem("Danger", defalut_name, viewModel.editCenterPoint);
                    animalHeadAdapter.setSellectPotisionAndFlash(0);
                }
                showLabelName(defalut_name);
                if (!viewModel.isUpdataMarkerMode)
                    showEditMarker(viewModel.editCenterPoint, true);
            } else {
                // Closing edit mode removes the temporary edit marker from the map.
                clearCurrentEditMarker();
            }
            if (isOpen) {
                binding.ivHunterEditHead.setBackgroundResource(R.drawable.ic_hunter_edit_head_sel);
            } else {
                binding.ivHunterEditHead.setBackgroundResource(R.drawable.ic_hunter_edit_head_n);
            }
        });

        viewModel.isApplyOrCancelEditToMarkerData.observe(this, isEdit -> {
            if (isEdit) {
                resetSaveEditMarkerVisible(true);
            } else {
                resetSaveEditMarkerVisible(false);
            }
        });
        viewModel.showAnimalHead.observe(this, show -> {
            showOrHideAllAnimalMarker(show);
        });

        viewModel.openAnimalMarkerDialogData.observe(this, isShow -> {
            if (isShow) {
                showCheckOpenAnimalMarkerDialog();
            }
        });

        viewModel.doDeleteMarkerData.observe(this, markerIdStr -> {
            if (markerIdStr != null) deleteMarkerInMap(markerIdStr);
        });

        viewModel.getDeviceWeatherData.observe(this, success -> {
            reflashWeatherData(success);
        });

        viewModel.currDevNameData.observe(this, deviceName -> {
            if (TextUtils.isEmpty(deviceName)) {
                binding.tvHunterName.setText("");
            } else {
                binding.tvHunterName.setText(deviceName);
            }
        });

        viewModel.showWeatherBoard.observe(this, show -> {
            showOrHideWeatherBoard(show);
        });

        viewModel.currDevLocationAddrData.observe(this, address -> {
            showLocationAddress(address);
        });

        viewModel.markerClick.observe(this, o -> {
            // The navigation panel opens on a marker tap only once a phone position is known,
            // since the distance shown needs it.
            if (viewModel.lastPhoneLatLng != null) {
                viewModel.onShowNavigationView();
                LogUtils.d(TAG, "onMarkerClick");
            }
        });

        viewModel.currDeviceDynamicInfoData.observe(this, dynamicInfo -> {
            updateNavigationDynamicInfoView(dynamicInfo);
        });
        viewModel.distanceAndLocationData.observe(this,tip->{
            binding.navigationLocationDistance.setText(getString(R.string.player_real_time_distance) + " " +tip);
        });
        viewModel.navigationLocationAddr.observe(this, text -> {
            binding.navigationLocationAddress.setText(text);
        });
    }

    /**
     * Fills the weather board from curWeatherInfo. A failed fetch or missing data leaves the board
     * untouched. Only units equal to "imperial" give °F; any other value, null included, gives °C.
     */
    public void reflashWeatherData(boolean success) {
        UbiaApiType_WeatherInfo daily = viewModel.curWeatherInfo;
        if (success && daily != null) {
            String currentRegion = UbiaUtil.getRegionCode();
            boolean is_public_mm = !"imperial".equals(daily.units);
            String temp_description = is_public_mm ? "°C" : "°F";
            LogUtils.dTag(TAG, "reflashWeatherData region= " + currentRegion + "，units=" + daily.units + ",is_public_mm=" + is_public_mm);
            String description = daily.description;
            if (daily.temperature != null) {
                if (TextUtils.isEmpty(description)) {
                    if (daily.description == null) {
                        description = "";
                    }
                }
                // Rounds to at most two decimals and drops trailing zeros: min 3.456 and max 12.0
                // become "3.46 ~ 12".
                DecimalFormat df = new DecimalFormat("#.##");
                String tempMin = df.format(daily.temperature.min);
                String tempMax = df.format(daily.temperature.max);
                binding.tvWeatherMainly.setText(description + " " + tempMin + " ~ " + tempMax + " " + temp_description);
            } else {
                binding.tvWeatherMainly.setText("");
            }
            // Falls back to the cloud icon when there is no code or when the code maps to no
            // positive resource id.
            int weatherRes = R.drawable.ic_hunter_cloud;
            if (daily.code != null) {
                int resId = ObservationViewModel.getWeatherCodeResource(daily.code);
                if (resId > 0) {
                    weatherRes = resId;
                }
            }
            binding.ivWeatherCloud.setBackgroundResource(weatherRes);
            binding.ivWeatherCloud.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
            // curWeatherTime is taken as seconds and multiplied by 1000 for Date. A zero value
            // shows today's date from the phone clock instead.
            if (viewModel.curWeatherTime != 0) {
                Date time = new Date(viewModel.curWeatherTime * 1000);
                binding.tvWeatherMainlyTips.setText(getString(R.string.comm_Today) + " " + sdf.format(time));
            } else {
                Date time = new Date();
                binding.tvWeatherMainlyTips.setText(getString(R.string.comm_Today) + " " + sdf.format(time));
            }

            // Wind is shown only when both direction and force text are present; otherwise "--".
            if (daily.wind != null && daily.wind.force_desc != null && daily.wind.direction_desc != null) {
                binding.tvWeatherWindValue.setText(daily.wind.direction_desc + " / " + daily.wind.force_desc);
            } else {
                binding.tvWeatherWindValue.setText("--");
            }

            if (daily.rain_today_as_of_now_desc != null) {
                binding.tvWeatherPrecipitionValue.setText(daily.rain_today_as_of_now_desc);
            } else {
                binding.tvWeatherPrecipitionValue.setText("--");
            }

            if (viewModel.activityInfo != null && viewModel.activityInfo.activity_index_desc != null) {
                binding.tvWeatherAnimalValue.setText(viewModel.activityInfo.activity_index_desc);
            } else {
                binding.tvWeatherAnimalValue.setText("--");
            }
        }
    }

    private void initWeatherBoard() {
        // Blanks the weather fields only when the device list is non-null and empty.
        if (viewModel.deviceLists != null && viewModel.deviceLists.isEmpty()) {
            binding.ivWeatherCloud.setVisibility(View.INVISIBLE);
            binding.tvWeatherMainly.setText("");
            binding.tvWeatherWindValue.setText("--");
            binding.tvWeatherPrecipitionValue.setText("--");
            binding.tvWeatherAnimalValue.setText("--");
        }
    }

    private void showNoLocationDialog() {
        // Does not replace any tip dialog that is already showing, so repeated page inits do not
        // stack or re-open this prompt.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null,
                getString(R.string.per_location_close),
                getString(R.string.comm_cancel),
                getString(R.string.comm_authorization)
                , v -> {
                    showTipDialog.dismiss();
                }, v -> {
                    showTipDialog.dismiss();
                    gotoSettingLocation();
                });

    }

    public void gotoSettingLocation() {
        // With the location service off, opens the location-source settings, falling back to the
        // general settings screen if that fails. With the service on, the problem is the app's
        // permission, so the app's permission page is opened.
        if (!viewModel.isLocationEnabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(settingsIntent);
            }
        } else {
            MobileInfoUtils.gotoAppPermissionSetting(getActivity());
        }
    }

    /**
     * Chooses the icon table by connection type: a non-empty iccid means cellular, with indices 0
     * to 5, otherwise Wi-Fi, with 0 to 4. For example, signal 5 shows the top cellular icon but is
     * out of range for Wi-Fi, which shows level 0 and logs a warning.
     */
    private void updateDeviceSignal(long currSignal) {
        int[] signalResList;
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null && !TextUtils.isEmpty(viewModel.currDevice.deviceInfo.iccid)) {
            signalResList = signal4G;
        } else {
            signalResList = signalWifi;
        }
        int index = (int) currSignal;
        if (index >= 0 && index < signalResList.length) {
            int signalRes = signalResList[index];
            binding.navigationDeviceSignal.setImageResource(signalRes);
        } else {
            if (signalResList.length > 0) {
                binding.navigationDeviceSignal.setImageResource(signalResList[0]);
            }
            LogUtils.wTag(TAG, "updateDeviceSignal: signal index out of bounds: " + currSignal);
        }
    }

    private void updateDeviceBattery(long currbattery, boolean battery_flag) {
        if (battery_flag) {
            binding.batteryElectricIc.setVisibility(View.VISIBLE);
        } else {
            binding.batteryElectricIc.setVisibility(View.GONE);
        }
        binding.deviceBatteryNum.setText(String.valueOf((int) currbattery));
        binding.deviceBatteryPb.setProgress((int) currbattery);
        // Switches to the red wave drawable at 20 or below: 20 is red and 21 is normal.
        int currentResource = currbattery > 20 ? R.drawable.bater_wave : R.drawable.red_bater_wave;
        Drawable drawable = ContextCompat.getDrawable(requireContext(), currentResource);
        // 设置进度条（确保将新的Drawable应用到进度条）
        if (drawable != null) {
            binding.deviceBatteryPb.setProgressDrawable(drawable);
            // Progress is set again after the drawable is swapped, so the new drawable is drawn at
            // the current value.
            binding.deviceBatteryPb.setProgress((int) currbattery);
        }
    }

    private void updateNavigationDynamicInfoView(UbiaApiType_GetDevicesDynamicInfoReplyData.Data devicesDynamicInfo) {

        // When the server reply has no dynamic states, the signal and battery cached in the
        // selected device's info are shown instead.
        if (devicesDynamicInfo == null || devicesDynamicInfo.dynamic_states == null || devicesDynamicInfo.dynamic_states.isEmpty()) {
            // 没有获取到数据，使用缓存数据
            if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
                updateDeviceSignal(viewModel.currDevice.deviceInfo.signal);
                updateDeviceBattery(viewModel.currDevice.deviceInfo.battery, viewModel.currDevice.deviceInfo.battery_flag);
            }
            return;
        }

        // Only entries whose uid matches the selected device are applied. If several match, the
        // last one processed is what stays on screen.
        for (UbiaApiType_DeviceDynamicInfo dynamicInfo : devicesDynamicInfo.dynamic_states) {
            if (viewModel.currDevice != null && TextUtils.equals(dynamicInfo.device_uid, viewModel.currDevice.getUid())) {
                updateDeviceSignal(dynamicInfo.signal);
                updateDeviceBattery(dynamicInfo.battery, dynamicInfo.battery_flag);
            }
        }

    }

    /**
     * Static so that anonymous callbacks, whose this is not the fragment, can log with the same
     * instance tag.
     */
    static public String getLogTag(ObservationFragment mObservationFragment) {
        return mObservationFragment.TAG;
    }

}
