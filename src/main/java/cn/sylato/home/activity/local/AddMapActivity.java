/*
 * Lets the user pick a place by moving a map under a marker that follows the camera center, then
 * hands the chosen point to LocalAddActivity. When the map is ready, the camera goes to an address
 * passed in for editing, the last known device fix, or the last camera position saved in shared
 * preferences. Each time the camera comes to rest, a background geocoder thread turns the center
 * into an Address shown in the marker's info window, and a server request fills in the country
 * code when the geocoder gives no usable one. Location permission and the location switch are
 * rechecked on every resume. When either is missing, a dialog offers the settings pages or
 * continuing without an address.
 */
package cn.sylato.home.activity.local;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.home.R;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.observation.adapter.FamilyInfoWindowMapAdapter;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.http.NewApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.util.MapUtils;
import com.sylato.util.MobileInfoUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The four camera listener methods are attached in setupMapListeners once the map exists; mAMap
 * stays null until onMapReady runs, which is why moveToLocation, enableMyLocation and
 * updateMarkersAmap test it.
 */
public class AddMapActivity extends BaseSingleActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMyLocationChangeListener, PlaceSelectionListener {
    private static final String TAG = "AddMapActivity";
    public static final int REQUESTCODE = 10001;
    /**
     * Record passed in under the "localinfo" extra; when it is null, no record is forwarded and no
     * coordinates are written into it.
     */
    private LocalInfo localInfo;
    public TextView rightTv;
    private GoogleMap mAMap;
    /**
     * mGeoCoderAddress is the latest geocoder result for the camera center, written on the
     * geocoder thread and read on the UI thread; mEditAddress comes from the "map_edit" extra, and
     * its presence picks the modify title and the first camera target.
     */
    private Address mGeoCoderAddress, mEditAddress = null;
    private Marker mMarker;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it from
     * the geocoder thread run where views and the marker may be touched.
     */
    private Handler mUiHandler = new Handler();
    private Geocoder geocoder;
    public boolean hasLocationPms = false;
    public boolean isLocationEnabled = false;
    private HandlerThread mGeocoderThread;
    private Handler mGeocoderHandler;
    private int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean isMarkerAdded = false;
    /**
     * Width and height in pixels that the marker drawable is scaled to before it becomes the
     * marker icon.
     */
    private final int MARKER_SIZE = 100;
    /**
     * First address line of the last geocoded point; an empty value makes the marker show the
     * unknown-address string instead.
     */
    private String locationTips = "";
    private FamilyInfoWindowMapAdapter mInfoWindowAdapter;
    private boolean isMapDragging = false;
    /**
     * Set when the no-location dialog is shown; onResume then reinitializes camera and marker once
     * permission and the location switch are both available.
     */
    private boolean isGotoSettingPage = false;
    /**
     * Lets onCameraMoveStarted hide the info window once per move and onCameraIdle show it again.
     */
    private boolean isInfoWindowShow = true;

    /**
     * Static accessor for the given activity's latest geocoded address, which is null until the
     * first camera idle lookup succeeds.
     */
    public static Address getGeoCoderAddress(AddMapActivity addMapActivity) {
        return addMapActivity.mGeoCoderAddress;
    }

    /**
     * Asks the server to reverse-geocode the current point and copies the short_name of the first
     * address component whose types include "country" into the Address captured at request time.
     * Because requestAddress is captured, a reply arriving after the camera has moved writes into
     * the older address object, not a newer mGeoCoderAddress.
     */
    private void doHttpGetLocationGeocoding() {
        if (mGeoCoderAddress == null) {
            return;
        }
        rightTv.setVisibility(View.VISIBLE);
        final Address requestAddress = mGeoCoderAddress;
        Map<String, String> param = new LinkedHashMap<>();
        param.put("latitude", String.valueOf(mGeoCoderAddress.getLatitude()));
        param.put("longitude", String.valueOf(mGeoCoderAddress.getLongitude()));
        param.put("lang", "en");
        NewApiHttpClient.getInstance().getLocationGeocoding(this, param, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String errorMsg) {
                LogUtils.dTag("guo..", "getLocationGeocoding onFailure:" + errorMsg);
                dismissWaitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag("guo..", "getLocationGeocoding response:" + response);
                dismissWaitDialog();
                try {
                    JsonParser parser = new JsonParser();
                    // Expects the reply shaped as data.results[], each with address_components[]
                    // carrying types[] and short_name; a missing field throws, is only logged, and
                    // leaves the country code unchanged.
                    JsonObject json = parser.parse(response.toString()).getAsJsonObject().getAsJsonObject("data");
                    JsonArray results = json.getAsJsonArray("results");
                    Iterator<JsonElement> iterator = results.iterator();
                    while (iterator.hasNext()) {
                        JsonElement next = iterator.next();
                        JsonObject next_obj = next.getAsJsonObject();
                        JsonArray address_components = next_obj.getAsJsonArray("address_components");
                        for (JsonElement obj : address_components) {
                            JsonObject eachObject = (JsonObject) obj;
                            JsonArray types = eachObject.get("types").getAsJsonArray();
                            for (JsonElement type : types) {
                                if ("country".equals(type.getAsString())) {
                                    requestAddress.setCountryCode(eachObject.get("short_name").getAsString());
                                    LogUtils.iTag("lxw", eachObject.get("short_name").getAsString());
                                    // Returning here stops all three loops at the first country
                                    // match.
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.iTag("lxw", e.getMessage());
                }
            }
        });
    }

    /**
     * Only fine location is checked here; when it is granted and the map exists, the camera moves
     * to the last known fix.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mAMap != null) {
                getCurrentLocation();
            }
        }
    }

    /**
     * Parses the latitude saved by saveCameraLocation; a missing key gives "0" and a malformed
     * string gives 0.0, both of which initLocation treats as no saved position.
     */
    private double getCameraLocationLatitude() {
        SharedPreferences prefs = getSharedPreferences("map_config", Context.MODE_PRIVATE);
        String latitudeStr = prefs.getString("map_camera_latitude", "0");
        try {
            return Double.parseDouble(latitudeStr);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Same parsing as the latitude reader, for the saved longitude.
     */
    private double getCameraLocationLongitude() {
        SharedPreferences prefs = getSharedPreferences("map_config", Context.MODE_PRIVATE);
        String longitudeStr = prefs.getString("map_camera_longitude", "0");
        try {
            return Double.parseDouble(longitudeStr);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Asks the fused provider for its cached last location; a null result leaves the camera alone.
     * A non-null fix is kept in the static LOCATION so initLocation in a later instance can start
     * there.
     */
    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        LOCATION = location;
                        LogUtils.dTag(TAG, "getCurrentLocation()  moveToLocation:" + location.getLatitude() + "," + location.getLongitude());
                        moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                });
    }

    /**
     * Opens LocalAddActivity and finishes this screen. With isNoSet true, as used from the
     * no-location dialog, the Address object is withheld but the coordinates still go under
     * "latlng" when a point was geocoded; localInfo, when present, is updated with those
     * coordinates and sent under "localinfo".
     */
    private void gotoLocalAdd(boolean isNoSet) {
        Intent intent1 = new Intent(this, LocalAddActivity.class);
        if (!isNoSet && mGeoCoderAddress != null) {
            intent1.putExtra("data", mGeoCoderAddress);
        }
        if (mGeoCoderAddress != null) {
            intent1.putExtra("latlng", new LatLng(mGeoCoderAddress.getLatitude(), mGeoCoderAddress.getLongitude()));
            if (localInfo != null) {
                localInfo.setLatitude(mGeoCoderAddress.getLatitude());
                localInfo.setLongitude(mGeoCoderAddress.getLongitude());
            }
        }
        if (localInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("localinfo", localInfo);
            intent1.putExtras(bundle);
        }
        startActivity(intent1);
        finish();
    }

    private Dialog showTipDialog;

    /**
     * Must run before initView and onMapReady, since both read mEditAddress to choose the title
     * and the first camera target.
     */
    private void initExcelData() {
        localInfo = (LocalInfo) getIntent().getSerializableExtra("localinfo");
        mEditAddress = getIntent().getParcelableExtra("map_edit");
        if (localInfo != null) {
            LogUtils.dTag(TAG, "initExcelData localInfo: " + localInfo.toString());
        }
    }

    /**
     * Picks the first camera target in priority order: the address being edited, the static last
     * device fix, then the saved camera position. The saved position is skipped if either
     * coordinate is exactly 0, so a saved point at latitude 0 is not restored. If permission was
     * found, a fresh last location is still requested afterwards and may move the camera again.
     */
    private void initLocation() {
        if (mEditAddress != null) {
            moveToLocation(new LatLng(mEditAddress.getLatitude(), mEditAddress.getLongitude()));
        } else if (LOCATION != null) {
            LogUtils.dTag(TAG, "locality location " + LOCATION.toString());
            moveToLocation(new LatLng(LOCATION.getLatitude(), LOCATION.getLongitude()));
        } else if (getCameraLocationLatitude() != 0 && getCameraLocationLongitude() != 0) {
            moveToLocation(new LatLng(getCameraLocationLatitude(), getCameraLocationLongitude()));
        }
        if (hasLocationPms) {
            enableMyLocation();
        }
    }

    /**
     * The marker usually does not exist yet here; updateMarkersAmap creates it when the camera
     * first moves or settles. A new info window adapter, built with an empty string, replaces any
     * earlier one until geocoding sets a name.
     */
    private void initMarker() {
        LogUtils.dTag(TAG, "init center Marker");
        if (mMarker != null) {
            mMarker.setVisible(true);
        }
        mInfoWindowAdapter = new FamilyInfoWindowMapAdapter(AddMapActivity.this, "");
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
    }

    /**
     * Permission state is read once here; onResume reads it again each time the screen returns.
     */
    private void initView() {
        if (mEditAddress != null) {
            this.setTitle(getString(R.string.comm_modify_location));
        } else {
            this.setTitle(getString(R.string.main_family_add));
        }
        hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * From API 28 the LocationManager reports the switch directly; on older releases LOCATION_MODE
     * is read, with a missing setting counted as off.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            return lm != null && lm.isLocationEnabled();
        } else {
            return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Drops pending geocoder tasks and stops the looper with quitSafely; the fields are nulled so
     * onCameraIdle can build a fresh thread if it runs later.
     */
    private void releaseGeocoderThread() {
        try {
            if (mGeocoderHandler != null) {
                mGeocoderHandler.removeCallbacksAndMessages(null);
                mGeocoderHandler = null;
            }
            if (mGeocoderThread != null) {
                mGeocoderThread.quitSafely();
                mGeocoderThread = null;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
    }

    /**
     * Scales without filtering to width by height; returns null when decoding produced no bitmap
     * or scaling threw, and that null goes straight into MarkerOptions.icon.
     */
    private BitmapDescriptor resizeMarkerIcon(Bitmap original, int width, int height) {
        if (original != null) {
            try {
                @SuppressLint("DrawAllocation") Bitmap resizedBitmap = Bitmap.createScaledBitmap(original, width, height, false);
                return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;

    }

    /**
     * Coordinates are stored as strings in the "map_config" preferences and parsed back by the two
     * camera location readers.
     */
    private void saveCameraLocation(double latitude, double longitude) {
        SharedPreferences prefs = getSharedPreferences("map_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("map_camera_latitude", String.valueOf(latitude));
        editor.putString("map_camera_longitude", String.valueOf(longitude));
        editor.apply(); // 异步保存，推荐使用 apply 而非 commit
    }

    /**
     * A dedicated looper thread keeps the blocking Geocoder.getFromLocation call off the main
     * thread; this class only posts Runnables to it, so handleMessage does no work.
     */
    private void setupGeocoderThread() {
        mGeocoderThread = new HandlerThread("GeocoderThread");
        mGeocoderThread.start();
        mGeocoderHandler = new Handler(mGeocoderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Not used in the current implementation
            }
        };
    }

    /**
     * Must run after mAMap is set; the move callbacks keep the marker on the camera center and the
     * idle callback drives geocoding.
     */
    private void setupMapListeners() {
        mAMap.setOnCameraMoveStartedListener(this);
        mAMap.setOnCameraMoveCanceledListener(this);
        mAMap.setOnCameraMoveListener(this);
        mAMap.setOnCameraIdleListener(this);
    }

    /**
     * Keeps at most one tip dialog on screen. The first button continues to LocalAddActivity
     * without an Address object; the second goes to gotoSettingLocation. isGotoSettingPage is set
     * as soon as the dialog appears, so the next resume with permission and location on
     * reinitializes the map.
     */
    private void showNoLocationDialog() {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.per_location_close), getString(R.string.comm_cancel),
                getString(R.string.comm_authorization), v -> {
                    showTipDialog.dismiss();
                    gotoLocalAdd(true);
                }, v -> {
                    showTipDialog.dismiss();
                    gotoSettingLocation();
                });
        isGotoSettingPage = true;
    }

    /**
     * Order matters: intent extras are read first, the geocoder thread and Geocoder exist before
     * the map can report an idle camera, and getMapAsync leads to onMapReady later. The Play
     * services check is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_map);
        rightTv = findViewById(R.id.right_tv);
        initExcelData();
        setupGeocoderThread();
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        //sCreen 视图绑定 onMapReady
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mv_add_map);
        mapFragment.getMapAsync(this);
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            LogUtils.dTag(TAG, "google SUCCESS ");
        }
        LogUtils.dTag(TAG, "google server " + resultCode);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        initView();
    }

    /**
     * Stops the geocoder looper thread started in onCreate or rebuilt in onCameraIdle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseGeocoderThread();
    }

    @Override
    public void onError(@NonNull Status status) {

    }

    /**
     * Stores the map, sets its type and, when isUcon is true, loads the dark style from a raw
     * resource; a missing resource is only logged. Listeners are attached before initLocation so
     * the animation it starts reaches onCameraMove and onCameraIdle, which place the marker and
     * geocode.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.mAMap = googleMap;
        final boolean isBS = UbiaAppUtils.isUcon();
        if (isBS) {
            mMapType = GoogleMap.MAP_TYPE_NORMAL;
        } else {
            mMapType = GoogleMap.MAP_TYPE_NORMAL;
        }
        LogUtils.iTag(TAG, "onMapReady =============mMapType=" + mMapType);
        mAMap.setMapType(mMapType);
        if (UbiaAppUtils.isUcon()) {
            try {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark));
            } catch (Resources.NotFoundException e) {
                LogUtils.eTag(TAG, "map style error=" + e.getMessage());
            }
        }
        setupMapListeners();
        initLocation();
        initMarker();
    }

    /**
     * Returning false keeps the map's default handling of the my-location button.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Animates to the chosen place at zoom 15; the camera idle that follows geocodes that point
     * just like a manual drag.
     */
    @Override
    public void onPlaceSelected(@NonNull Place place) {

        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude))
                .zoom(15)
                .build()));
    }

    /**
     * Pairs each requested permission with its result by index. Both fine and coarse location must
     * be granted before the last location is fetched; an empty result array, as when the request
     * is interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            Map<String, Integer> permissionMap = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                permissionMap.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {
                boolean allGranted = true;
                try {
                    allGranted = (permissionMap.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            && (permissionMap.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.dTag(TAG, "onRequestPermissionsResult，CODE_FOR_LOCATION allGranted=" + allGranted);
                if (allGranted) {
                    hasLocationPms = true;
                    enableMyLocation();
                } else {
                    hasLocationPms = false;
                }
            }
        }
    }

    /**
     * Rechecks permission and the location switch each time, since either can change while the
     * user is in settings. Map reinitialization needs the dialog to have been shown once and the
     * map to exist; the dialog reappears whenever either check fails and is dismissed otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
        isLocationEnabled = isLocationEnabled();
        LogUtils.dTag(TAG, "onResume hasLocationPms: " + hasLocationPms + ",isLocationEnabled=" + isLocationEnabled + ",isGotoSettingPage=" + isGotoSettingPage);
        if (isGotoSettingPage && hasLocationPms && isLocationEnabled && mAMap != null) {
            initLocation();
            initMarker();
        }
        if (!isLocationEnabled || !hasLocationPms) {
            showNoLocationDialog();
        } else {
            if (showTipDialog != null && showTipDialog.isShowing()) {
                showTipDialog.dismiss();
            }
        }
    }

    /**
     * Static, so a device fix from getCurrentLocation or onMyLocationChange outlives this activity
     * and seeds initLocation in the next instance.
     */
    private static Location LOCATION;

    /**
     * Runs when the camera stops: re-shows the info window hidden by onCameraMoveStarted, moves
     * the marker to the center, then geocodes the center on the background thread.
     */
    @Override
    public void onCameraIdle() {
        LogUtils.dTag(TAG, "onCameraIdle");
        CameraPosition cameraPosition = mAMap.getCameraPosition();
        if (!isInfoWindowShow && mMarker != null) {
            mUiHandler.post(() -> {
                mMarker.showInfoWindow();
                isInfoWindowShow = true;
            });
        }
        if (cameraPosition != null) {
            LatLng latlng = cameraPosition.target; //target
            final double latitude = latlng.latitude;
            final double longitude = latlng.longitude;
            updateMarkersAmap(latlng);
            // The thread may have been released; rebuild it before posting.
            if (mGeocoderHandler == null) {
                setupGeocoderThread();
            }
            mGeocoderHandler.post(() -> {
                try {
                    // Saved before the lookup, so the position is kept even when geocoding then
                    // fails.
                    saveCameraLocation(latitude, longitude);
                    // Blocking lookup for at most one result; an IOException such as a missing
                    // network lands in the catch below.
                    List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
                    if (address != null && address.size() > 0) {
                        mGeoCoderAddress = address.get(0);
                        Matcher matcher = null;
                        // A non-empty code is tested against [0-9]*: an all-digit code such as
                        // "86" matches and triggers the server request, while "CN" does not; an
                        // empty code leaves matcher null, which also triggers it.
                        if (!TextUtils.isEmpty(mGeoCoderAddress.getCountryCode())) {
                            matcher = Pattern.compile("[0-9]*").matcher(mGeoCoderAddress.getCountryCode());
                        }
                        // Without a usable country code, ask the server for it
                        if (matcher == null || matcher.matches()) {
                            // Posted to the UI thread because doHttpGetLocationGeocoding changes
                            // rightTv.
                            mUiHandler.post(() -> {
                                doHttpGetLocationGeocoding();
                            });
                        }
                        // mGeoCoderAddress is read when this runs, not when it was posted, so if a
                        // newer lookup finished first, its address line is shown.
                        mUiHandler.post(() -> {
                            locationTips = mGeoCoderAddress.getAddressLine(0);
                            LogUtils.iTag(TAG, "新地址 ,mAddress=" + mGeoCoderAddress.toString());
                            if (mMarker != null) {
                                if (TextUtils.isEmpty(locationTips)) {
                                    mInfoWindowAdapter.setDeviceName(getString(R.string.setting_gpslocation_unknowaddress));
                                    mMarker.setTitle(getString(R.string.setting_gpslocation_unknowaddress));
                                } else {
                                    mInfoWindowAdapter.setDeviceName(locationTips);
                                    mMarker.setTitle(locationTips);
                                }
                                mMarker.showInfoWindow();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, not only network errors, shows the same toast and closes the
                    // wait dialog.
                    mUiHandler.post(() -> {
                        Toast.makeText(getBaseContext(), "no network ", Toast.LENGTH_SHORT).show();
                        dismissWaitDialog();
                    });
                }
            });
        }
    }

    /**
     * Keeps the marker on the camera center for every frame of a drag or animation; geocoding
     * waits for onCameraIdle.
     */
    @Override
    public void onCameraMove() {
        CameraPosition pos = mAMap.getCameraPosition();
        if (pos != null) {
            updateMarkersAmap(pos.target);
        }
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Hides the info window once per move; the flag stops repeated hides when the callback fires
     * again before the camera is idle.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        LogUtils.dTag(TAG, "onCameraMoveStarted " + reason + ",isInfoWindowShow=" + isInfoWindowShow);
        if (isInfoWindowShow && mMarker != null) {
            mUiHandler.post(() -> {
                mMarker.hideInfoWindow(); // 隐藏信息窗口
                isInfoWindowShow = false;
            });
        }
    }

    /**
     * Accepts the first fix with both coordinates non-zero, then unregisters itself so later fixes
     * are ignored. The camera moves there only if no fix was stored yet, so a location already
     * obtained by getCurrentLocation is not overridden.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location == null) {
            LogUtils.dTag(TAG, "onMyLocationChange location error");
            return;
        }
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            LogUtils.dTag(TAG, "onMyLocationChange " + location);
            mAMap.setOnMyLocationChangeListener(null);
            if (LOCATION == null) {
                moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            LOCATION = location;
        } else {
            LogUtils.dTag(TAG, "onMyLocationChange location error");
        }

    }

    /**
     * 更新地图特定位置的Marker
     */
    private void updateMarkersAmap(LatLng latlng) {
        // A null map, null point or the exact point 0,0 is ignored. The first valid call decodes
        // the drawable, scales it to MARKER_SIZE and adds the marker; later calls only move it.
        if (mAMap == null || latlng == null || (latlng.latitude == 0 && latlng.longitude == 0)) {
            LogUtils.dTag(TAG, "update Markers () 错误mMap == null");
            return;
        }
        if (mMarker != null) {
            mMarker.setPosition(latlng);
        } else {
            LogUtils.dTag(TAG, "update  addMarker， " + latlng);
            BitmapDescriptor markerOptions = resizeMarkerIcon(BitmapFactory.decodeResource(getResources(), R.drawable.location_add_edit_map), MARKER_SIZE, MARKER_SIZE);
            mMarker = mAMap.addMarker(new MarkerOptions().position(latlng).title(locationTips).icon(markerOptions));
            isMarkerAdded = true;
        }
        mMarker.setVisible(true);
    }

    /**
     * Continues with the full geocoded Address when one exists.
     */
    public void onClickGoNext(View view) {
        gotoLocalAdd(false);
    }

    /**
     * With the location switch off, opens the location source settings and falls back to the
     * general settings screen if that activity cannot be started. With it on, requests any missing
     * permissions and also opens the app's permission settings.
     */
    public void gotoSettingLocation() {
        if (!isLocationEnabled) {//GPS 未开启，
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                startActivity(intent);// 进入设置界面
            } catch (Exception e) {
                Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent1);
            }
        } else {
            hasLocationPms = hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
            if (!hasLocationPms) {
                requestPermission();
            }
            MobileInfoUtils.gotoAppPermissionSetting(this);
        }
    }

    /**
     * Returns early when the map is not ready or MapUtils.isGpsOk rejects the point; otherwise
     * animates to zoom 18, and the camera idle that follows geocodes the new center.
     */
    public void moveToLocation(LatLng location) {
        if (mAMap == null || !MapUtils.isGpsOk(location)) {
            LogUtils.dTag(TAG, "moveToLocation()  locatin.latitude ==0 && locatin.longitude=0 retrun");
            return;
        }
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(location)
                .zoom(18).build()));
    }
}
