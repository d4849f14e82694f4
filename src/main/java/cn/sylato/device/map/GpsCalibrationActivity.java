/*
 * Shows a device's position on a map page, lists nearby candidate places, and lets the user upload
 * a corrected GPS point or open navigation to it. The view model holds the shared state: the
 * device uid, the device record, `editCenterPoint`, the chosen `sellectLocation`, the last phone
 * fix and the location list. This activity observes the view model's LiveData and forwards map
 * moves to whichever map fragment is active: a Google-based one or an AMap-based one, chosen by
 * `isSupportGoogle`. `onCreate` must run `initExtralData` before `initView`, because building the
 * map fragment reads the uid and `isSupportGoogle` set there. Each `onResume` rechecks location
 * permission and the system location service, then asks the view model for device data again.
 */
package cn.sylato.device.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.repository.SettingsViewModelFactory;
import cn.sylato.device.ui.LocationItem;
import cn.sylato.device.ui.LocationListAdapter;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivityGpsCalibrationBinding;
import cn.sylato.util.FormatUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.Circle;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;
import com.sylato.util.MobileInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GPS calibration settings page.
 */

@Route(path = "/settings/map/gps_calibration")
public class GpsCalibrationActivity extends BaseCommActivity<ActivityGpsCalibrationBinding, GpsCalibrationViewModel> {
    private  final String TAG="GpsCalibrationAct";
    private boolean isLowPower;
    private boolean hasLocationPermission = false;
    public boolean isLocationEnabled = false;
    private Dialog tipsDialog;

    private boolean needRequestPermission = true;
    private FrameLayout mapContainer;
    /**
     * Only one of these two fragments is created, depending on `isSupportGoogle`, and every
     * forwarding method below checks the same flag to pick its target.
     */
    private CalibrationMapFragment mMapFragment;
    private CalibrationAmapFragment mAMapFragment;

    private Dialog sellectTypeDialog;
    private final int MARKER_SIZE = 100;
    private int targetOffsetY = 200;
    /**
     * Bound to the main looper so posted label and adapter updates run on the UI thread; all
     * pending posts are dropped in `onDestroy`.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private LocationListAdapter locationListAdapter;
    // Fence circle
    private Circle mFenceCircle;

    private final int HANLDER_GET_PET_MODE = 1;
    private final int HANLDER_GET_ELE_FANCE = 2;
    private final int HANLDER_GET_DEV_GPS = 5;
    private final long TIME_GET_GPS = 3 * 1000;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_gps_calibration;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        LogUtils.dTag(TAG, "initViewObservable ");
        viewModel.getDeviceGpsFromServerData.observe(this, getSucceed -> {
            // Success alone is not enough. The device fix must be non-null with both coordinates
            // non-zero, and the map is then centred on `editCenterPoint` rather than on that fix.
            if (getSucceed && viewModel.currPetGpsLatLng != null && viewModel.currPetGpsLatLng.latitude != 0 && viewModel.currPetGpsLatLng.longitude != 0) {
                moveToLocation(viewModel.editCenterPoint);
                startLocalGpsStation(viewModel.editCenterPoint);
            } else {
                // Fallback runs 500 ms later and uses the phone's last fix. If that is also null
                // or has a zero coordinate, the map is left where it is.
                mUiHandler.postDelayed(() -> {
                    if (viewModel.lastPhoneLatLng != null && viewModel.lastPhoneLatLng.latitude != 0 && viewModel.lastPhoneLatLng.longitude != 0) {
                        moveToLocation(viewModel.lastPhoneLatLng);
                        startLocalGpsStation(viewModel.lastPhoneLatLng);
                    }

                }, 500);
            }
        });


        viewModel.setDeviceGpsToServerFinishData.observe(this, success -> {
            // Sets the application-wide `isGetDeviceList` flag and shows a message with type 2 on
            // success; failure uses type 3.
            if (success) {
                UbiaApplication.isGetDeviceList = true;
                getHelper().showMessage(getString(R.string.main_share_change_successful), 2);

            } else {
                getHelper().showMessage(getString(R.string.comm_fail), 3);
            }

        });

        // The emitted value is ignored. The event only reveals the navigation panel and refreshes
        // the label and distance for the current `sellectLocation`.
        viewModel.showNavigationView.observe(this, ignored -> {
            binding.navigationContainer.setVisibility(View.VISIBLE);
            resetCurrLocation(viewModel.sellectLocation);
        });

    }

    @Override
    public GpsCalibrationViewModel initViewModel() {
        SettingsViewModelFactory factory = SettingsViewModelFactory.getInstance(getApplication());
        // `ViewModelProviders` scopes the view model to this activity, so its lists and points
        // survive a configuration change while the activity is recreated.
        return ViewModelProviders.of(this, factory).get(GpsCalibrationViewModel.class);
    }

    @Override
    public void back(View view) {
        doBackFinish();
    }

    @Override
    public void onBackPressed() {
        LogUtils.dTag(TAG, "onBackPressed");
        doBackFinish();
    }

    /**
     * Both the title-bar back button and the system back key end here. The double-click guard
     * keeps a rapid second tap from calling `finish` again.
     */
    private void doBackFinish() {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.dTag(TAG, "doBackFinish() isLowPower=" + isLowPower);
        finish();
    }

    private void initExtralData() {
        needRequestPermission = true;
        // The uid may be absent from the intent, in which case every later lookup runs with a null
        // uid.
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.alarmMode = 0;

        // Prefers the in-memory device from `DeviceManagerment` and falls back to the local
        // `DeviceDB` record. `currDevice` can still be null afterwards.
        viewModel.currDevice = DeviceManagerment.getDevice(viewModel.selectUidStr);
        if (viewModel.currDevice == null) {
            viewModel.currDevice = new DeviceDB(getApplication()).getLocalDevice(viewModel.selectUidStr);
        }
        // `onResume` calls this again, so on a fresh start the device data request is issued
        // twice.
        viewModel.initGetDeviceData();
        // Must be set before `initView`, since `initShowMapFragment` branches on it.
        viewModel.isSupportGoogle = UbiaAppUtils.isSupportGoogle(GpsCalibrationActivity.this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtralData();
        initView(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate selectUidStr=" + viewModel.selectUidStr);
    }

    private void initListView() {
        locationListAdapter = new LocationListAdapter(this);
        binding.lvLocationList.setAdapter(locationListAdapter);
        binding.lvLocationList.setOnItemClickListener((parent, view, position, id) -> {
            // Guards against a click position outside the view model list, which is the list
            // handed to the adapter in `reflashListData`.
            if (position >= 0 && position < viewModel.currLocationLists.size()) {
                LocationItem item = viewModel.currLocationLists.get(position);
                if (null != item) {
                    LogUtils.dTag(TAG, "OnItemClick name=" + item.getLocationName() + ",latLng=" + item.latLng);
                    resetCurrLocation(item);
                    // The tapped place becomes the new `editCenterPoint`, which is the point
                    // `onClickSetGps` uploads and `onClickGoThere` navigates to.
                    viewModel.editCenterPoint = new LatLng(item.getLatitude(), item.getLongitude());
                    moveToLocation(viewModel.editCenterPoint);
                }
            }
        });

        List<LocationItem> locationLists = viewModel.currLocationLists;
        // After recreation the retained view model may already hold places, so the adapter is
        // refilled without waiting for new data.
        if (locationLists != null && !locationLists.isEmpty()) {//If there's location data, refresh the list
            reflashListData();
        }
    }

    private void initShowMapFragment() {
      // After a recreation the `FragmentManager` has already restored the fragment in the
      // container. Adopting it and returning avoids stacking a second map on top.
      Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
      if (viewModel.isSupportGoogle) {
          if (mMapFragment == null && restored instanceof CalibrationMapFragment) {
              mMapFragment = (CalibrationMapFragment) restored;
              return;
          }
          if (mMapFragment == null) {
              // New fragments receive the uid through their arguments bundle under the key "uid".
              Bundle bundle = new Bundle();
              bundle.putString("uid", viewModel.selectUidStr);
              mMapFragment = new CalibrationMapFragment();
              mMapFragment.setArguments(bundle);
          }
          displayFragment(mMapFragment, mapContainer);
      } else {
          if (mAMapFragment == null && restored instanceof CalibrationAmapFragment) {
              mAMapFragment = (CalibrationAmapFragment) restored;
              return;
          }
          if (mAMapFragment == null) {
              Bundle bundle = new Bundle();
              bundle.putString("uid", viewModel.selectUidStr);
              mAMapFragment = new CalibrationAmapFragment();
              mAMapFragment.setArguments(bundle);
          }
          displayFragment(mAMapFragment, mapContainer);
      }
    }

    private void initView(Bundle savedInstanceState) {
        binding.titleBar.title.setText(getString(R.string.setting_gpslocation_calibration));

        mapContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        initShowMapFragment();
        initListView();

    }

    /**
     * Clears whatever currently sits in the container, then adds the given fragment. These are two
     * separate transactions, committed in that order.
     */
    private void displayFragment(Fragment fragment, FrameLayout containerView) {
        hideFragment(containerView);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_fragment_container, fragment);
        // `commitAllowingStateLoss` does not throw if state was already saved, but such a change
        // can be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    private void hideFragment(FrameLayout containerView) {
        // No transaction is attempted once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                // Only fragments whose view is attached inside this container are removed.
                // Fragments without a view yet are skipped even if they target the container.
                if (f != null && f.isAdded() && f.getView() != null) {
                    ViewParent parent = f.getView().getParent();
                    if (parent instanceof ViewGroup && ((ViewGroup) parent).getId() == containerView.getId()) {
                        ft.remove(f);
                    }
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes a single fragment if it is added; otherwise it commits an empty transaction.
     */
    private void hideFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null && fragment.isAdded()) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment in the manager, including ones outside the map container, then shows
     * the given one.
     */
    private void showFragment(BaseCommFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment needRemoveFrag : fragments) {
            if (needRemoveFrag != null) {//Hide all
                ft.hide(needRemoveFrag);
            }
        }
        if (fragment != null) {//Show the currently selected
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        LogUtils.iTag(TAG, " show Fragment," + fragment.toString());
    }

    public void locationHere() {

    }

    private void checkLocationPermissions() {
        // Both fine and coarse permission must be granted, and the system service must also be on;
        // a missing one of the three shows the prompt. This method never requests permissions
        // itself.
        hasLocationPermission = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        isLocationEnabled = isLocationEnabled();
        LogUtils.iTag(TAG, "checkLocationPermissions ,hasPermissions=" + hasLocationPermission + ",isLocationEnabled=" + isLocationEnabled);

        if (isLocationEnabled && hasLocationPermission) {
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
        } else {
            isNeedShowNoLocationDialog();

        }
    }

    private void requestPermission() {
        // The answer arrives in `onRequestPermissionsResult` under
        // `CODE_FOR_LOCATION_PERMISSION_ALL`.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
        LogUtils.dTag(TAG, "requestPermission，hasLocation=" + hasLocationPermission);
    }

    public void hideNoLocationDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    /**
     * Check whether the system location service is enabled
     */
    public boolean isLocationEnabled() {
        try {
            // Before API 28, reads the secure `LOCATION_MODE` setting; from 28 on, uses
            // `LocationManager.isLocationEnabled`, which that API level introduced. An exception
            // counts as enabled, so no prompt is shown on error.
            if (Build.VERSION.SDK_INT < 28) {
                return Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                return locationManager != null && (locationManager.isLocationEnabled());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * This function is used to show prompts dialog
     */
    public void isNeedShowNoLocationDialog() {
        // Dismisses any earlier prompt first, so at most one tips dialog is on screen.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        String tips;
        tips = getString(R.string.per_location_close);
        // The cancel button leaves the page. The authorization button opens settings through
        // `gotoSettingLocation`.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null, tips, getString(R.string.comm_cancel), getString(R.string.comm_authorization), view -> {
            tipsDialog.dismiss();
            doBackFinish();
        }, view -> {
            tipsDialog.dismiss();
            gotoSettingLocation();
        });
    }

    /**
     * Jump to the setting location
     */
    public void gotoSettingLocation() {
        // Relies on the field cached by the last `checkLocationPermissions`. If the service is
        // off, opens location-source settings, and general settings if no activity handles that.
        // If the service is on, the missing piece is the permission, so it opens this app's
        // permission screen.
        if (!isLocationEnabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Intent mainIntent = new Intent(Settings.ACTION_SETTINGS);
                this.startActivity(mainIntent);
            }

        } else {
            MobileInfoUtils.gotoAppPermissionSetting(this);
        }
    }

    public void moveToLocation(LatLng latLng) {
        // A zero latitude or longitude is treated as no position. For example, (0, 116.4) is
        // ignored, and nothing happens if the active fragment is still null.
        if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
            if (viewModel.isSupportGoogle) {
                if (mMapFragment != null) {
                    mMapFragment.moveToLocation(latLng);
                }
            } else {
                if (mAMapFragment != null) {
                    mAMapFragment.moveToLocation(latLng);
                }
            }
        }
    }


    /**
     * Forwards the position to the active map fragment
     */
    public void startLocalGpsStation(LatLng latLng) {
        // Uses the same validity rule and fragment choice as `moveToLocation`.
        if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
            if (viewModel.isSupportGoogle) {
                if (mMapFragment != null) {
                    mMapFragment.startLocalGpsStation(latLng);
                }
            } else {
                if (mAMapFragment != null) {
                    mAMapFragment.startLocalGpsStation(latLng);
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Permission Request results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty `grantResults`, as when the request is interrupted, is ignored entirely.
        if (grantResults.length > 0) {
            Map<String, Integer> perms = new HashMap<>();
            // Maps each permission name to its result, so the order of the returned arrays does
            // not matter.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
                boolean allGranted = true;
                try {
                    // If either permission is missing from the map, `get` returns null, and
                    // unboxing it throws. The catch then leaves `allGranted` at true.
                    allGranted = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after any result for this request code, granted or not.
                needRequestPermission = false;
                LogUtils.dTag(TAG, "onRequestPermissionsResult，CODE_FOR_LOCATION allGranted=" + allGranted);
                if (allGranted) {//Open successfully
                    hasLocationPermission = true;
                } else {//Opening failed
                    hasLocationPermission = false;
                    if (permissions.length > 0) {
                        // Judge whether the user clicks prohibition
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume selectUidStr=" + viewModel.selectUidStr);
        // Runs on every return to the page, including coming back from the settings screens opened
        // by the prompt. A now-satisfied check dismisses the dialog.
        checkLocationPermissions();
        viewModel.initGetDeviceData();

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart selectUidStr=" + viewModel.selectUidStr);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posts such as the 500 ms fallback, so they cannot touch views after
        // destruction.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    public void reflashListData() {
        // Posting through the main-looper handler lets callers on any thread refresh the adapter
        // safely with the view model list.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != locationListAdapter && viewModel.currLocationLists != null) {
                    locationListAdapter.setData(viewModel.currLocationLists);
                }
            }
        });
    }


    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }


    /**
     * `data` must be non-null. The view model list is cleared and refilled with a copy of its
     * entries, so the adapter and the click handler read the same list.
     */
    public void setNewLocationData(List<LocationItem> data, boolean needResetLocation) {
        viewModel.currLocationLists.clear();

        if (!data.isEmpty()) {
            viewModel.currLocationLists.addAll(data);
            String currLocationName = binding.tvSelLocationName.getText().toString();
            String unknowName = getString(R.string.setting_gpslocation_unknowaddress);
            LogUtils.dTag(TAG, "reflashListData needResetLocation=" + needResetLocation);
            // The first place becomes the selection when there is no selection yet, when the
            // caller asks for a reset, or when the label still shows the unknown-address text and
            // the first place has a real name. Example: the label reads the unknown-address text
            // and `data[0]` is a named place, so that place is selected even with
            // `needResetLocation` false.
            if (data.get(0) != null && (viewModel.sellectLocation == null || needResetLocation || (unknowName.equals(currLocationName) && !unknowName.equals(data.get(0).locationName)))) {
                resetCurrLocation(data.get(0));
            }
        } else {
            // With no places at all, an unknown-address placeholder at `editCenterPoint` is
            // selected so the label still shows something.
            resetCurrLocation(new LocationItem(getString(R.string.setting_gpslocation_unknowaddress), viewModel.editCenterPoint));

        }

        reflashListData();
    }


    private void resetCurrLocation(LocationItem item) {
        // Items with a null or empty name are ignored, leaving the previous selection and label in
        // place.
        if (item != null && !TextUtils.isEmpty(item.locationName)) {
            viewModel.sellectLocation = item;
            mUiHandler.post(() -> binding.tvSelLocationName.setText(item.locationName));
            // Both points are converted from GPS to AMap coordinates before measuring. If either
            // conversion yields null, for instance with no phone fix yet, the distance text is
            // left unchanged.
            com.amap.api.maps.model.LatLng amapDeviceLatLng = MapUtils.getAmapFromGps(item.latLng);
            com.amap.api.maps.model.LatLng amapPhoneLatLng = MapUtils.getAmapFromGps(viewModel.lastPhoneLatLng);
            if (amapDeviceLatLng != null && amapPhoneLatLng != null) {

                // `calculateLineDistance` returns metres, which `FormatUtils` turns into a display
                // string appended after the distance label.
                float distance = AMapUtils.calculateLineDistance(amapDeviceLatLng, amapPhoneLatLng);
                String distanceStr = FormatUtils.INSTANCE.formatMetersToDistance(distance);
                binding.tvSelLocationDistance.setText(getString(R.string.player_real_time_distance) + " " + distanceStr);
                // The colour override applies only when `UbiaAppUtils.isUcon()` is true.
                if (UbiaAppUtils.isUcon()) {
                    binding.tvSelLocationDistance.setTextColor(getColor(R.color.color_green_acd39a));
                }
            }

        }
    }

    public void onClickSetGps(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        // Uploads the current `editCenterPoint`; the outcome comes back through
        // `setDeviceGpsToServerFinishData` observed above.
        viewModel.setDeviceGpsToServer(viewModel.editCenterPoint);
    }

    // Google Maps  for navigation to this location
    public void onClickGoThere(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        // Nothing happens while the label is empty. The coordinates come from `editCenterPoint`,
        // not from `sellectLocation`.
        if (!binding.tvSelLocationName.getText().toString().isEmpty()) {
            double latitude = viewModel.editCenterPoint.latitude;
            double longitude = viewModel.editCenterPoint.longitude;
            // The label is URI-encoded so spaces and symbols cannot break the geo query.
            String locationName = Uri.encode(binding.tvSelLocationName.getText().toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (UbiaAppUtils.isSupportGoogle(this)) {
                // open GOOGLE_MAP
                intent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + locationName + ")"));
                // With latitude 22.5, longitude 113.9 and label "Park", the data becomes
                // "geo:22.5,113.9?q=22.5,113.9(Park)", pinned to the Google Maps package.
                intent.setPackage("com.google.android.apps.maps");
            } else {
                // Open the default map app
                intent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + locationName));
            }

            try {
                // A null result means no installed app handles the intent, so a tip dialog is
                // shown instead of launching.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.observation_no_navigation_app_was_detected_on_the_phone), getString(R.string.comm_ok), null);
                }
            } catch (Exception e) {
                // A failed launch is only logged; the user sees no message.
                LogUtils.e(TAG, "\u542f\u52a8\u5bfc\u822a\u5931\u8d25: " + e.getMessage());
            }
        }
    }

}
