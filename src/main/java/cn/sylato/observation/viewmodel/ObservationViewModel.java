/*
 * Backs a map screen that shows the devices, their weather and place name, and user-placed animal
 * markers, and reports results to the view through LiveData fields and binding commands. Selecting
 * a device in setSellectDevice starts a camera move, a reverse-geocode lookup, a weather request
 * that chains into a family-address request, a battery and signal request, and a distance
 * calculation to the phone. Marker edits go through openOrCloseEditHeadMode, the apply and delete
 * commands and the server save and delete calls, sharing session state in editMarkerItem,
 * editCenterPoint, isUpdataMarkerMode and editMarkerLableName. With no devices, the phone's last
 * position drives the camera and weather instead.
 */
package cn.sylato.observation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.icu.util.LocaleData;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceFamilyAddress;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.observation.R;
import cn.sylato.observation.data.IconItem;
import cn.sylato.observation.data.MarkerItem;
import cn.sylato.util.FormatUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.AMapUtils;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.model.LatLng;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_ActivityInfo;
import com.sylato.serverapi.type.UbiaApiType_DeviceFamilyLocationItem;
import com.sylato.serverapi.type.UbiaApiType_GeoPointInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceFamilyLocationsReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceFamilyLocationsRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerDeleteRequest;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerInfo;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListItem;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListReplyData;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListRequest;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerSaveReplyData;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerSaveRequest;
import com.sylato.serverapi.type.UbiaApiType_ReverseGeocodeInfo;
import com.sylato.serverapi.type.UbiaApiType_WeatherInfo;
import com.sylato.util.MapUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen state lives in public fields that the view reads and writes directly. The LiveData fields
 * notify observers, while plain fields such as editMarkerItem or lastPhoneLatLng are shared state
 * that nobody is told about when it changes.
 */
public class ObservationViewModel extends BaseAbViewModel {
    /**
     * Rebuilt from the first item of each successful family-location reply in
     * getDeviceAddressInfo. It is left untouched when that request fails.
     */
    public DeviceFamilyAddress currAddress;
    public Device currDevice;
    /**
     * Position of the selected device. It is only assigned when the position passes
     * MapUtils.isGpsOk, and it is read by parseDistance and by the delayed post after onMapReady.
     */
    public LatLng currPetGpsLatLng;
    /**
     * Position that a new or edited marker is saved at. It is seeded with the selected device's
     * position, and saveMarkerToServerList sends nothing while it is exactly (0, 0).
     */
    public LatLng editCenterPoint;
    private GeocodeSearch geocodeSearch;
    private Geocoder geocoder;
    /**
     * Last known phone position, read for the distance, for phone weather and for the Geocoder
     * lookup that follows phone weather. No method in this class assigns it, so the owner must
     * keep it current.
     */
    public LatLng lastPhoneLatLng;
    public LatLng lastShowPoint;
    public MarkerItem saveEditMarkerData;
    /**
     * The identity hash is appended in hex so that log lines from separate instances can be told
     * apart, e.g. ObservationVM@1a2b3c.
     */
    private final String TAG = "ObservationVM@" + Integer.toHexString(hashCode());
    /**
     * Uid of the selected device. initDeviceData sets it to null when the list is empty, and the
     * weather and dynamic-info requests return early on a null uid.
     */
    public String selectUidStr = "";
    /**
     * Chooses the reverse-geocoding backend. When true, intGeoSearch and updateAddressByLatLng use
     * the platform Geocoder; when false, they use the AMap GeocodeSearch. Both methods must see
     * the same value, because each one sets up or uses only one backend.
     */
    public boolean isSupportGoogle = true;
    public boolean isFirstIntoPet = true;
    public boolean isGetDevGpsOk = false;
    public boolean isFirstGetGpsData = true;
    public boolean isEmptyDevice = false;
    public MutableLiveData<LatLng> getGPSSuccessData = new MutableLiveData<>();
    public MutableLiveData<Boolean> onMapReadyOkData = new MutableLiveData<>();
    public MutableLiveData<LatLng> moveToLocationData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getMarkerListFromServerData = new MutableLiveData<>();
    /**
     * Carries one newly created marker after the server accepted it. This lets the view add a
     * single marker instead of redrawing the whole list.
     */
    public MutableLiveData<MarkerItem> refalshOneAddMarkerData = new MutableLiveData<>();
    /**
     * Starts at 1, but the constructor overwrites it with the saved MAP_TYPE config value.
     */
    public MutableLiveData<Integer> currentMapType = new MutableLiveData<>(1);
    /**
     * showAnimalHead and showWeatherBoard have no initial value. Their toggle commands unbox
     * getValue(), so each one must be given a value before its command first runs.
     */
    public MutableLiveData<Boolean> showAnimalHead = new MutableLiveData<>();
    public MutableLiveData<Boolean> showWeatherBoard = new MutableLiveData<>();
    /**
     * The three panels start hidden. Click handlers unbox these values directly and rely on them
     * being non-null from the start.
     */
    public MutableLiveData<Boolean> showMapTypeView = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> showEditHeadView = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> showNavigationView = new MutableLiveData<>(false);
    /**
     * Asks the view to open the animal marker dialog. It is posted instead of entering edit mode
     * when animal markers are hidden.
     */
    public MutableLiveData<Boolean> openAnimalMarkerDialogData = new MutableLiveData<>();
    /**
     * Carries the marker id the server deleted, or null when a delete failed.
     */
    public MutableLiveData<String> doDeleteMarkerData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getDeviceWeatherData = new MutableLiveData<>();
    /**
     * Reports how an edit session ended. It is true only after the server accepted a save, and
     * false on cancel, close or any save failure.
     */
    public MutableLiveData<Boolean> isApplyOrCancelEditToMarkerData = new MutableLiveData<>();
    /**
     * Holds an Android View visibility value. It is 8 (GONE) by default and 0 (VISIBLE) only while
     * an existing marker is being edited.
     */
    public ObservableField<Integer> deleteViewVisibility = new ObservableField<>(8);
    public MutableLiveData<String> currDevNameData = new MutableLiveData<>("");
    public MutableLiveData<String> currDevLocationAddrData = new MutableLiveData<>("");
    public MutableLiveData<Float> orientationData = new MutableLiveData<>(Float.valueOf(0.0f));
    public MutableLiveData<UbiaApiType_GetDevicesDynamicInfoReplyData.Data> currDeviceDynamicInfoData = new MutableLiveData<>();
    public MutableLiveData<String> distanceAndLocationData = new MutableLiveData<>();
    public MutableLiveData<String> navigationLocationAddr = new MutableLiveData<>();
    public SingleLiveEvent<Void> markerClick = new SingleLiveEvent<>();
    /**
     * Copy of DeviceManagerment.DeviceList taken by initDeviceData and startInitTask. Later
     * additions or removals in the source list are not reflected until one of those runs again.
     */
    public List<Device> deviceLists = new ArrayList();
    public boolean isMapReady = false;
    public List<String> nameInfos = new ArrayList();
    /**
     * Runs the delayed map-ready and phone-location retries. onDestroy removes all of its pending
     * callbacks.
     */
    private Handler mUihandler = new Handler();
    /**
     * Icon catalogue filled by initMapHeadList. The order of entries matters, because
     * getHeadPositionFromKey returns their indices.
     */
    public List<IconItem> mapIconLists = new ArrayList();
    /**
     * Local marker list. getMarkerListFromServer rebuilds it, and saves, moves and deletes patch
     * it in place.
     */
    public List<MarkerItem> mapMarkerDataLists = new ArrayList();
    /**
     * Marker being added or edited. It is assigned from outside, and OnClickCmdApply copies
     * editMarkerLableName onto it before saving.
     */
    public MarkerItem editMarkerItem = null;
    public boolean isUpdataMarkerMode = false;
    public String editMarkerLableName = null;
    /**
     * Shared by the device and phone weather replies, so whichever reply arrives last wins. Each
     * field is only replaced when the reply carries a non-null value for it.
     */
    public UbiaApiType_WeatherInfo curWeatherInfo = null;
    public UbiaApiType_ActivityInfo activityInfo = null;
    public long curWeatherTime = 0;
    /**
     * One-shot latch used by requestPhoneWeather. Once set, nothing in this class clears it.
     */
    private boolean phoneWeatherRequestedFromLocationCallback = false;
    private final int ADDR_RIO_SIZE = 200;
    public boolean hasLocationPms = false;
    public boolean isLocationEnabled = false;
    public boolean isHasEditMarkerName = false;
    /**
     * Opens the weather detail route with the selected uid and the current place name. An empty
     * string is passed in place of either value when it is missing.
     */
    public BindingCommand OnClickWeatherMore = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            String uid = ObservationViewModel.this.currDevice != null ? ObservationViewModel.this.currDevice.getUid() : "";
            String address = !TextUtils.isEmpty(ObservationViewModel.this.currDevLocationAddrData.getValue()) ? ObservationViewModel.this.currDevLocationAddrData.getValue() : "";
            LogUtils.dTag(ObservationViewModel.this.TAG, "OnClickWeatherMore uid=" + uid + ",currDevLocationAddrData=" + ObservationViewModel.this.currDevLocationAddrData.getValue());
            ARouter.getInstance().build("/observation/weather_information").withString("uid", uid).withString("dev_address", address).navigation();
        }
    });
    /**
     * Toggles the map type panel and keeps it exclusive with the other two panels. Opening it
     * closes and cancels an active marker edit, and the navigation panel is hidden on every click,
     * whether opening or closing.
     */
    public BindingCommand<Integer> OnClickCmdDisplayMapTypeView = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            boolean booleanValue = ObservationViewModel.this.showMapTypeView.getValue().booleanValue();
            String tag = ObservationViewModel.this.TAG;
            LogUtils.dTag(tag, "OnClick DisplayMapTypeView showMapTypeView.get()=" + booleanValue + ",set to " + (!booleanValue));
            ObservationViewModel.this.showMapTypeView.setValue(Boolean.valueOf(!booleanValue));
            // booleanValue is the state before the toggle, so false here means the panel is being
            // opened.
            if (ObservationViewModel.this.showEditHeadView.getValue().booleanValue() && !booleanValue) {
                ObservationViewModel.this.openOrCloseEditHeadMode(false, false);
                ObservationViewModel.this.doApplyOrCancel(false);
            }
            if (ObservationViewModel.this.showNavigationView.getValue().booleanValue()) {
                ObservationViewModel.this.showNavigationView.setValue(Boolean.FALSE);
            }
        }
    });
    public BindingCommand<Integer> OnClickCmdCloseMapTypeView = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            LogUtils.dTag(ObservationViewModel.this.TAG, "OnClick  CloseMapTypeView showWeatherView");
            ObservationViewModel.this.showMapTypeView.setValue(Boolean.valueOf(false));
        }
    });
    /**
     * Editing needs animal markers to be visible. When they are hidden, the view is asked for a
     * dialog through openAnimalMarkerDialogData and the edit panel stays as it is.
     */
    public BindingCommand<Integer> OnClickCmdDisplayEditHeadView = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            boolean booleanValue = ObservationViewModel.this.showEditHeadView.getValue().booleanValue();
            boolean show = !booleanValue;
            LogUtils.dTag(ObservationViewModel.this.TAG, "OnClick DisplayEditHeadView old show EditHeadView=" + booleanValue + " set to :" + show + ",show AnimalHead=" + String.valueOf(ObservationViewModel.this.showAnimalHead.getValue()));
            if (!ObservationViewModel.this.showAnimalHead.getValue().booleanValue()) {
                ObservationViewModel.this.openAnimalMarkerDialogData.postValue(true);
                return;
            }
            // Always opens in add mode. Update mode is only entered through a direct call to
            // openOrCloseEditHeadMode(true, true), and closing here also reports a cancel.
            ObservationViewModel.this.openOrCloseEditHeadMode(show, false);
            if (!show) {
                ObservationViewModel.this.doApplyOrCancel(false);
            }
        }
    });
    public BindingCommand<Integer> OnClickCmdDisplayAnimalMarker = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            boolean booleanValue = ObservationViewModel.this.showAnimalHead.getValue().booleanValue();
            String tag = ObservationViewModel.this.TAG;
            LogUtils.dTag(tag, "OnClick DisplayMarker showAnimalHead.get()=" + booleanValue + ",set to " + (!booleanValue));
            ObservationViewModel.this.showAnimalHead.setValue(Boolean.valueOf(!booleanValue));
        }
    });
    public BindingCommand<Integer> OnClickCmdDisplayWeather = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            boolean booleanValue = ObservationViewModel.this.showWeatherBoard.getValue().booleanValue();
            String tag = ObservationViewModel.this.TAG;
            LogUtils.dTag(tag, "OnClick DisplayMarker showWeatherView.get()=" + booleanValue + ",set to " + (!booleanValue));
            ObservationViewModel.this.showWeatherBoard.setValue(Boolean.valueOf(!booleanValue));
        }
    });
    /**
     * Closing through this button always counts as a cancel, even after the user made changes.
     */
    public BindingCommand<Integer> OnClickCmdCloseEditHeadView = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            LogUtils.dTag(ObservationViewModel.this.TAG, "OnClick  CloseEditHeadView");
            ObservationViewModel.this.openOrCloseEditHeadMode(false, false);
            ObservationViewModel.this.doApplyOrCancel(false);
        }
    });
    public BindingCommand<Integer> OnClickCmdCloseNavigationView = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            ObservationViewModel.this.onCloseNavigationView();
        }
    });
    /**
     * Copies the edited name onto the item, sends the save in add or update mode according to
     * isUpdataMarkerMode, then closes the panel.
     */
    public BindingCommand<Integer> OnClickCmdApply = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            LogUtils.dTag(ObservationViewModel.this.TAG, "OnClick   CmdApply :" + ObservationViewModel.this.editMarkerItem);
            // A null or empty edited name leaves the existing label_name on the local item.
            if (ObservationViewModel.this.editMarkerItem != null && !TextUtils.isEmpty(ObservationViewModel.this.editMarkerLableName)) {
                ObservationViewModel.this.editMarkerItem.label_name = ObservationViewModel.this.editMarkerLableName;
            }
            ObservationViewModel observationViewModel = ObservationViewModel.this;
            observationViewModel.saveMarkerToServerList(observationViewModel.isUpdataMarkerMode);
            // The panel closes as soon as the request is sent. The outcome arrives later through
            // isApplyOrCancelEditToMarkerData.
            ObservationViewModel.this.openOrCloseEditHeadMode(false, false);
        }
    });
    /**
     * Closes edit mode first, then removes the marker locally when updating and asks the server to
     * delete it.
     */
    public BindingCommand<Integer> OnClickCmdDelete = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            LogUtils.dTag(ObservationViewModel.this.TAG, "OnClick   CmdDelete ");
            ObservationViewModel.this.openOrCloseEditHeadMode(false, false);
            ObservationViewModel.this.deleteMarkerInListAndMap();
        }
    });

    /**
     * Replaces the default map type of 1 with the value saved under MAP_TYPE, so the map opens in
     * the last chosen type.
     */
    public ObservationViewModel(@NonNull Application application) {
        super(application);
        int intConfig = getHelper().getIntConfig("MAP_TYPE");
        LogUtils.iTag(this.TAG, "check  ObservationViewModel  map_type=" + intConfig);
        this.currentMapType.setValue(Integer.valueOf(intConfig));
    }

    /**
     * Maps a weather code string to its icon drawable. A null code or any code without a case
     * returns -1, so callers must check for -1 before using the result as a resource id.
     */
    public static int getWeatherCodeResource(String weatherCode) {
        if (weatherCode == null) {
            return -1;
        }
        switch (weatherCode) {
            case "0":
                return R.drawable.weather_icon_0;
            case "1":
                return R.drawable.weather_icon_1;
            case "2":
                return R.drawable.weather_icon_2;
            case "3":
                return R.drawable.weather_icon_3;
            case "45":
                return R.drawable.weather_icon_45;
            case "48":
                return R.drawable.weather_icon_48;
            case "51":
                return R.drawable.weather_icon_51;
            case "53":
                return R.drawable.weather_icon_53;
            case "55":
                return R.drawable.weather_icon_55;
            case "56":
                return R.drawable.weather_icon_56;
            case "57":
                return R.drawable.weather_icon_57;
            case "61":
                return R.drawable.weather_icon_61;
            case "63":
                return R.drawable.weather_icon_63;
            case "65":
                return R.drawable.weather_icon_65;
            case "66":
                return R.drawable.weather_icon_66;
            case "67":
                return R.drawable.weather_icon_67;
            case "71":
                return R.drawable.weather_icon_71;
            case "73":
                return R.drawable.weather_icon_73;
            case "75":
                return R.drawable.weather_icon_75;
            case "77":
                return R.drawable.weather_icon_77;
            case "80":
                return R.drawable.weather_icon_80;
            case "81":
                return R.drawable.weather_icon_81;
            case "82":
                return R.drawable.weather_icon_82;
            case "85":
                return R.drawable.weather_icon_85;
            case "86":
                return R.drawable.weather_icon_86;
            case "95":
                return R.drawable.weather_icon_95;
            case "96":
                return R.drawable.weather_icon_96;
            case "99":
                return R.drawable.weather_icon_99;
            default:
                return -1;
        }
    }

    /**
     * Uses the same codes as getWeatherCodeResource but returns a localized description. Codes 56
     * and 66 share one text, as do 57 and 67, and unknown codes give an empty string. The string
     * switch needs a non-null code.
     */
    public String getWeatherCodeString(String weatherCode) {
        switch (weatherCode) {
            case "0":
                return getApplication().getString(R.string.observation_clear_sky);
            case "1":
                return getApplication().getString(R.string.observation_mainly_clear);
            case "2":
                return getApplication().getString(R.string.observation_partly_cloudy);
            case "3":
                return getApplication().getString(R.string.observation_overcast);
            case "45":
                return getApplication().getString(R.string.observation_fog);
            case "48":
                return getApplication().getString(R.string.observation_depositing_rime_fog);
            case "51":
                return getApplication().getString(R.string.observation_light_drizzle);
            case "53":
                return getApplication().getString(R.string.observation_moderate_drizzle);
            case "55":
                return getApplication().getString(R.string.observation_dense_drizzle);
            case "56":
            case "66":
                return getApplication().getString(R.string.observation_light_freezing_drizzle);
            case "57":
            case "67":
                return getApplication().getString(R.string.observation_heavy_freezing_drizzle);
            case "61":
                return getApplication().getString(R.string.observation_slight_rain);
            case "63":
                return getApplication().getString(R.string.observation_moderate_rain);
            case "65":
                return getApplication().getString(R.string.observation_heavy_rain);
            case "71":
                return getApplication().getString(R.string.observation_slight_snow);
            case "73":
                return getApplication().getString(R.string.observation_moderate_snow);
            case "75":
                return getApplication().getString(R.string.observation_heavy_snow);
            case "77":
                return getApplication().getString(R.string.observation_snow_grains);
            case "80":
                return getApplication().getString(R.string.observation_slight_shower_rain);
            case "81":
                return getApplication().getString(R.string.observation_moderate_shower_rain);
            case "82":
                return getApplication().getString(R.string.observation_heavy_shower_rain);
            case "85":
                return getApplication().getString(R.string.observation_slight_shower_snow);
            case "86":
                return getApplication().getString(R.string.observation_heavy_shower_snow);
            case "95":
                return getApplication().getString(R.string.observation_thunderstorm);
            case "96":
                return getApplication().getString(R.string.observation_thunderstorm_slight_hail);
            case "99":
                return getApplication().getString(R.string.observation_thunderstorm_heavy_hail);
            default:
                return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes every Runnable pending on mUihandler, so the delayed map-ready, GPS and
     * phone-location retries cannot fire after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mUihandler.removeCallbacksAndMessages(null);
    }

    /**
     * Refreshes the device copy and records whether it is empty. When it is empty, the selection
     * is dropped so that uid-based requests are skipped. Unlike startInitTask, it neither fetches
     * markers nor picks a device.
     */
    public void initDeviceData() {
        this.deviceLists.clear();
        this.deviceLists.addAll(DeviceManagerment.DeviceList);
        if (this.deviceLists.isEmpty()) {
            this.isEmptyDevice = true;
            this.selectUidStr = null;
            this.currDevice = null;
        } else {
            this.isEmptyDevice = false;
        }
        LogUtils.dTag(this.TAG, "initDeviceData   deviceLists :" + this.deviceLists.size());
    }

    /**
     * Refreshes the device copy, requests the marker list and selects a device when any exists. It
     * leaves isEmptyDevice unchanged.
     */
    public void startInitTask() {
        this.deviceLists.clear();
        this.deviceLists.addAll(DeviceManagerment.DeviceList);
        getMarkerListFromServer();
        LogUtils.dTag(this.TAG, "startInitTask   deviceLists :" + this.deviceLists.size());
        if (!this.deviceLists.isEmpty()) {
            initFirstDeviceLatLng();
        }
    }

    /**
     * Returns the localized default label for an icon category. "Danger" and any unmatched type
     * both give the danger text. Rabbit, Squirrel and Bird have names here but no entry in
     * mapIconLists, so icon lookups for them fall back to the Danger icon. labelType must be
     * non-null.
     */
    public String getAninalDefaultName(String labelType) {
        switch (labelType) {
            case "Rabbit":
                return getApplication().getString(R.string.observation_rabbit);
            case "Turkey":
                return getApplication().getString(R.string.observation_turkey);
            case "WildBoar":
                return getApplication().getString(R.string.observation_wild_boar);
            case "Squirrel":
                return getApplication().getString(R.string.observation_squirrel);
            case "Bear":
                return getApplication().getString(R.string.observation_bear);
            case "Bird":
                return getApplication().getString(R.string.observation_bird);
            case "Deer":
                return getApplication().getString(R.string.observation_deer);
            case "Wolf":
                return getApplication().getString(R.string.observation_wolf);
            case "Unknown":
                return getApplication().getString(R.string.observation_unknown);
            case "Bobcat":
                return getApplication().getString(R.string.observation_bobcat);
            case "Danger":
                return getApplication().getString(R.string.observation_danger);
            default:
                return getApplication().getString(R.string.observation_danger);
        }
    }

    /**
     * Returns "metric" when the first configured locale measures in SI and "imperial" for any
     * other system. Below API 34, or if the lookup throws, it returns null, and
     * getPhoneWeatherInfo then leaves units unset.
     */
    public String getCurrentUnits(Context context) {
        String units = null;
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                units = LocaleData.getMeasurementSystem(ULocale.forLocale(context.getResources().getConfiguration().getLocales().get(0))) == LocaleData.MeasurementSystem.SI ? "metric" : "imperial";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return units;
    }

    /**
     * Picks a device in three passes. Example: remembered uid B and list [A valid, B invalid, C
     * valid]: the first pass finds nothing and the second picks A. With no remembered uid, the
     * first pass already takes the first valid device, so the second pass only matters when a
     * remembered uid is set.
     */
    public void initFirstDeviceLatLng() {
        List<Device> list = this.deviceLists;
        if (list != null && !list.isEmpty()) {
            String observerDeviceUid = UserManager.getInstance().getObserverDeviceUid();
            // Prefer the remembered observer device if it has a valid position
            for (Device device : this.deviceLists) {
                if (device != null && MapUtils.isGpsOk(new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude))
                        && (observerDeviceUid == null || observerDeviceUid.equals(device.getUid()))) {
                    setSellectDevice(device);
                    return;
                }
            }
            for (Device device : this.deviceLists) {
                if (device != null && MapUtils.isGpsOk(new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude))) {
                    setSellectDevice(device);
                    return;
                }
            }
            // No device has a usable position, so the first entry is used. If that entry is null,
            // setSellectDevice ignores it.
            setSellectDevice(this.deviceLists.get(0));
        }
    }

    /**
     * Makes a device current and starts every lookup that depends on it. A null device does
     * nothing.
     */
    public void setSellectDevice(Device device) {
        if (device != null) {
            Device previousDevice = this.currDevice;
            // The navigation panel belongs to the previous device, so it is closed when the uid
            // changes. It stays open when the same uid is reselected or when either device lacks
            // deviceInfo.
            if (!(previousDevice == null || previousDevice.deviceInfo == null || device.deviceInfo == null || TextUtils.equals(previousDevice.getUid(), device.getUid()))) {
                onCloseNavigationView();
            }
            this.currDevice = device;
            this.selectUidStr = device.getUid();
            // Persisted so that initFirstDeviceLatLng prefers this device on the next start.
            UserManager.getInstance().setObserverDeviceUid(device.getUid());
            LatLng latLng = new LatLng(device.deviceInfo.latitude, device.deviceInfo.longitude);
            String tag = this.TAG;
            LogUtils.dTag(tag, "set Sellect Device uid= " + device.getUid() + "，lng=" + latLng);
            // The camera move, edit center and reverse geocode only happen for a usable position.
            // Otherwise currPetGpsLatLng and editCenterPoint keep their earlier values.
            if (MapUtils.isGpsOk(latLng)) {
                this.currPetGpsLatLng = latLng;
                this.editCenterPoint = latLng;
                moveToLocationData.postValue(latLng);
                updateAddressByLatLng(this.currPetGpsLatLng);
            }
            this.currDevNameData.postValue(device.deviceInfo.nickName);
            // When the weather request completes, it chains into getDeviceAddressInfo, which fills
            // currDevLocationAddrData.
            getDeviceWeatherInfo(this.selectUidStr);
            getDeviceDynamicInfo(this.selectUidStr);
            parseDistance();
        }
    }

    /**
     * Resets map readiness and the GPS flag, rebuilds the icon catalogue and empties the marker
     * list. Existing list objects are reused when present, not replaced.
     */
    public void initExralData() {
        this.isGetDevGpsOk = false;
        this.isMapReady = false;
        initMapHeadList();
        List<MarkerItem> list = this.mapMarkerDataLists;
        if (list == null) {
            this.mapMarkerDataLists = new ArrayList();
        } else {
            list.clear();
        }
    }

    /**
     * Posting true on getMarkerListFromServerData sends no new request. It reuses the
     * marker-list-ready signal after the map type changes.
     */
    public void onClickMapTypeItem(int mapType) {
        LogUtils.dTag(this.TAG, "点击了地图类型: " + mapType);
        this.currentMapType.setValue(Integer.valueOf(mapType));
        saveMapType(mapType);
        this.getMarkerListFromServerData.postValue(true);
    }

    /**
     * Linear search through mapIconLists. It returns 0, the Danger slot after initMapHeadList, for
     * a null or unknown type or an empty catalogue. Example: "Deer" is the third entry added, so
     * it returns 2.
     */
    public int getHeadPositionFromKey(String labelType) {
        if (labelType != null) {
            for (int i = 0; i < this.mapIconLists.size(); i++) {
                IconItem iconItem = this.mapIconLists.get(i);
                if (iconItem != null && iconItem.getLabel_type() != null && iconItem.getLabel_type().equals(labelType)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the selected or normal drawable of the matching icon. With no match, it returns the
     * warm-map pair, which is the same pair the Danger entry uses.
     */
    public int getMapHeadResId(String labelType, boolean selected) {
        if (labelType != null) {
            for (IconItem iconItem : this.mapIconLists) {
                if (iconItem != null && iconItem.getLabel_type() != null && iconItem.getLabel_type().equals(labelType)) {
                    if (selected) {
                        return iconItem.getSelResId();
                    }
                    return iconItem.getResId();
                }
            }
        }
        if (selected) {
            return R.drawable.ic_hunter_warm_map_s;
        }
        return R.drawable.ic_hunter_warm_map;
    }

    /**
     * The insertion order below defines the index that getHeadPositionFromKey returns for each
     * type. Reordering or inserting entries changes those indices.
     */
    public void initMapHeadList() {
        List<IconItem> list = this.mapIconLists;
        if (list == null) {
            this.mapIconLists = new ArrayList();
        } else {
            list.clear();
        }
        this.mapIconLists.add(new IconItem(R.drawable.ic_hunter_warm_map, R.drawable.ic_hunter_warm_map_s, "Danger"));
        this.mapIconLists.add(new IconItem(R.drawable.ic_hunter_asy_map, R.drawable.ic_hunter_asy_map_s, "Unknown"));
        this.mapIconLists.add(new IconItem(R.drawable.ic_hunter_deer_map, R.drawable.ic_hunter_deer_map_s, "Deer"));
        this.mapIconLists.add(new IconItem(R.drawable.anno_icon_turkey_normal, R.drawable.anno_icon_turkey_select, "Turkey"));
        this.mapIconLists.add(new IconItem(R.drawable.anno_icon_bobcat_normal, R.drawable.anno_icon_bobcat_select, "Bobcat"));
        this.mapIconLists.add(new IconItem(R.drawable.anno_icon_bear_normal, R.drawable.anno_icon_bear_select, "Bear"));
        this.mapIconLists.add(new IconItem(R.drawable.anno_icon_wolf_normal, R.drawable.anno_icon_wolf_select, "Wolf"));
        this.mapIconLists.add(new IconItem(R.drawable.ic_hunter_pig_map, R.drawable.ic_hunter_pig_map_s, "WildBoar"));
    }

    /**
     * Signals readiness at once. Three seconds later it posts the device position, but only if
     * that position is valid by then; onDestroy drops the delayed call if it has not run yet.
     */
    public void onMapReady() {
        LogUtils.dTag(this.TAG, "onMapReady");
        this.onMapReadyOkData.postValue(true);
        this.mUihandler.postDelayed(this::postPetGpsIfValid, 3000L);
    }

    private void postPetGpsIfValid() {
        if (MapUtils.isGpsOk(this.currPetGpsLatLng)) {
            this.getGPSSuccessData.postValue(this.currPetGpsLatLng);
        }
    }

    @Override
    public void registerRxBus() {
    }

    /**
     * Only types 1 to 3 are persisted and broadcast. Any other value returns here without effect.
     */
    public void saveMapType(int mapType) {
        if (mapType < 1 || mapType > 3) {
            return;
        }
        getHelper().saveConfig("MAP_TYPE", mapType);
        // Publishes the new type on the RxBus, so subscribers to PlayerEventOnGetPetMapType
        // receive it.
        RxBus.getDefault().post(new PlayerEventOnGetPetMapType(mapType));
    }

    /**
     * Sends one marker to the server, built from editMarkerItem, editMarkerLableName and
     * editCenterPoint. The result updates the local list and reports through
     * isApplyOrCancelEditToMarkerData.
     */
    @SuppressLint("CheckResult")
    public void saveMarkerToServerList(final boolean isUpdate) {
        LogUtils.dTag(this.TAG, "addMarkerToList   isUpdata " + isUpdate + ",editCenterPoint:" + this.editCenterPoint + ",editMarkerItem:" + this.editMarkerItem);
        if (this.editMarkerItem != null) {
            LatLng latLng = this.editCenterPoint;
            // (0, 0) counts as no position. Nothing is sent and no result is posted, which also
            // happens when editMarkerItem is null.
            if (latLng.latitude != 0.0d || latLng.longitude != 0.0d) {
                UbiaApiType_MapMarkerSaveRequest request = new UbiaApiType_MapMarkerSaveRequest();
                UbiaApiType_MapMarkerInfo markerInfo = new UbiaApiType_MapMarkerInfo();
                // marker_id is sent only for updates. In add mode the id is read back from the
                // reply further below.
                if (isUpdate) {
                    markerInfo.marker_id = this.editMarkerItem.marker_id;
                }
                // The label comes from editMarkerLableName, not from editMarkerItem.label_name, so
                // a null edited name is sent as null.
                markerInfo.label_name = this.editMarkerLableName;
                markerInfo.icon_category = this.editMarkerItem.icon_category;
                markerInfo.geo_point = new UbiaApiType_GeoPointInfo();
                markerInfo.geo_point.lat = String.valueOf(this.editCenterPoint.latitude);
                markerInfo.geo_point.lon = String.valueOf(this.editCenterPoint.longitude);
                markerInfo.geo_point.source = "app_gps";
                request.markers = new ArrayList();
                request.markers.add(markerInfo);
                ServerApiClient.getApiService().callMapMarkerSave(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_MapMarkerSaveReplyData.Data data = (UbiaApiType_MapMarkerSaveReplyData.Data) response.getData();
                            // Patches the matching local marker in place. Its position comes from
                            // editMarkerItem.latLng when valid, otherwise from editCenterPoint,
                            // and an editMarkerItem with an empty marker_id never matches.
                            if (isUpdate) {
                                LogUtils.dTag(this.TAG, "getEleFanceFromServer 更新数据   isUpdataMarkerMode= " + this.isUpdataMarkerMode + ",editMarkerItem=" + this.editMarkerItem);
                                if (this.mapMarkerDataLists != null) {
                                    for (int i = 0; i < this.mapMarkerDataLists.size(); i++) {
                                        MarkerItem markerItem = this.mapMarkerDataLists.get(i);
                                        if (markerItem != null && !TextUtils.isEmpty(this.editMarkerItem.marker_id) && this.editMarkerItem.marker_id.equals(markerItem.marker_id)) {
                                            if (MapUtils.isGpsOk(this.editMarkerItem.latLng)) {
                                                markerItem.latLng = new LatLng(this.editMarkerItem.latLng.latitude, this.editMarkerItem.latLng.longitude);
                                            } else if (MapUtils.isGpsOk(this.editCenterPoint)) {
                                                markerItem.latLng = new LatLng(this.editCenterPoint.latitude, this.editCenterPoint.longitude);
                                            }
                                            markerItem.icon_category = this.editMarkerItem.icon_category;
                                            markerItem.label_name = this.editMarkerItem.label_name;
                                            break;
                                        }
                                    }
                                }
                                doApplyOrCancel(true);
                            } else {
                                // Gives the edited item the id of the first returned marker, then
                                // appends that same object to the list. If the reply has no
                                // markers, the item keeps whatever marker_id it already had.
                                if (!(data == null || data.markers == null || data.markers.isEmpty())) {
                                    this.editMarkerItem.marker_id = data.markers.get(0).marker_id;
                                }
                                if (this.mapMarkerDataLists != null) {
                                    this.mapMarkerDataLists.add(this.editMarkerItem);
                                }
                                this.refalshOneAddMarkerData.postValue(this.editMarkerItem);
                                doApplyOrCancel(true);
                                LogUtils.dTag(this.TAG, "getEleFanceFromServer 新增标签  editMarkerItem:" + this.editMarkerItem);
                            }
                            // Returning here skips the failure report below. Reaching that report
                            // means a null response, a non-zero code or a thrown exception.
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(this.TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    doApplyOrCancel(false);
                }, throwable -> {
                    LogUtils.eTag(this.TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    // Only network errors show the generic failure message; non-zero codes fail
                    // without it.
                    getHelper().showMessage(getString(R.string.comm_fail));
                    doApplyOrCancel(false);
                });
            }
        }
    }

    /**
     * Opening resets the name flag, records the mode, shows the delete button only in update mode
     * and hides the map type and navigation panels. This keeps the three panels mutually
     * exclusive.
     */
    public void openOrCloseEditHeadMode(boolean open, boolean isUpdataMarkerMode) {
        if (open) {
            this.isHasEditMarkerName = false;
            this.isUpdataMarkerMode = isUpdataMarkerMode;
            this.deleteViewVisibility.set(Integer.valueOf(isUpdataMarkerMode ? 0 : 8));
            if (this.showMapTypeView.getValue().booleanValue()) {
                this.showMapTypeView.setValue(false);
            }
            if (this.showNavigationView.getValue().booleanValue()) {
                this.showNavigationView.setValue(false);
            }
        }
        // Closing only hides the panel. isUpdataMarkerMode and the edit fields keep their values
        // until the next open.
        this.showEditHeadView.setValue(Boolean.valueOf(open));
    }

    /**
     * Uses postValue, so it can be called from any thread. Several posts made before the main
     * thread runs collapse into the last one.
     */
    public void doApplyOrCancel(boolean applied) {
        this.isApplyOrCancelEditToMarkerData.postValue(applied);
    }

    /**
     * Requests only battery and signal data for one uid. Failures and non-zero codes are dropped
     * silently, which leaves the previous value in currDeviceDynamicInfoData.
     */
    @SuppressLint("CheckResult")
    private void getDeviceDynamicInfo(String uid) {
        if (uid == null) {
            return;
        }
        UbiaApiType_GetDevicesDynamicInfoRequest request = new UbiaApiType_GetDevicesDynamicInfoRequest();
        request.uids = new ArrayList();
        request.uids.add(uid);
        request.want_app_config = false;
        request.want_battery_and_signal = true;
        request.want_flow_info = false;
        request.want_ticket_new_reply = false;
        ServerApiClient.getApiService().callGetDevicesDynamicInfo(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            try {
                if (response != null && response.getCode() == 0) {
                    UbiaApiType_GetDevicesDynamicInfoReplyData.Data data = (UbiaApiType_GetDevicesDynamicInfoReplyData.Data) response.getData();
                    if (data != null) {
                        this.currDeviceDynamicInfoData.postValue(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, throwable -> {
        });
    }

    /**
     * Reports through doDeleteMarkerData: the deleted id on success and null on any failure. A
     * null id returns at once without posting.
     */
    @SuppressLint("CheckResult")
    public void deleteMarkerToServer(final String markerId) {
        if (markerId == null) {
            return;
        }
        LogUtils.dTag(this.TAG, "deleteMarkerToServer   marker_id " + markerId);
        UbiaApiType_MapMarkerDeleteRequest request = new UbiaApiType_MapMarkerDeleteRequest();
        request.marker_ids = new ArrayList();
        request.marker_ids.add(markerId);
        ServerApiClient.getApiService().callMapMarkerDelete(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            try {
                if (response != null && response.getCode() == 0) {
                    this.doDeleteMarkerData.postValue(markerId);
                    return;
                }
            } catch (Exception e) {
                LogUtils.eTag(this.TAG, "deleteMarkerToServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
            this.doDeleteMarkerData.postValue(null);
        }, throwable -> {
            LogUtils.eTag(this.TAG, "deleteMarkerToServer throwable:" + throwable.getMessage() + throwable.getCause());
            this.doDeleteMarkerData.postValue(null);
        });
    }

    /**
     * Every device weather request ends here, whether it succeeded or not, so the family-address
     * lookup always follows it.
     */
    public void doneGetWeatherData(boolean success, String uid) {
        this.getDeviceWeatherData.postValue(success);
        getDeviceAddressInfo(uid);
    }

    @SuppressLint("CheckResult")
    public void getDeviceAddressInfo(final String uid) {
        UbiaApiType_GetDeviceFamilyLocationsRequest request = new UbiaApiType_GetDeviceFamilyLocationsRequest();
        request.uids = new ArrayList();
        request.uids.add(uid);
        ServerApiClient.getApiService().callGetDeviceFamilyLocations(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            try {
                if (response != null && response.getCode() == 0) {
                    UbiaApiType_GetDeviceFamilyLocationsReplyData.Data data = (UbiaApiType_GetDeviceFamilyLocationsReplyData.Data) response.getData();
                    if (data != null && data.items != null && !data.items.isEmpty()) {
                        this.currAddress = new DeviceFamilyAddress();
                        UbiaApiType_DeviceFamilyLocationItem item = data.items.get(0);
                        this.currAddress.addr_1 = item.addr_1;
                        this.currAddress.addr_2 = item.addr_2;
                        this.currAddress.uid = item.uid;
                        this.currAddress.city = item.city;
                        this.currAddress.province = item.province;
                        this.currAddress.country_code = item.country_code;
                        this.currAddress.family_id = item.family_id;
                        this.currAddress.name = item.name;
                        this.currAddress.zip_code = item.zip_code;
                        // Optional fields are copied only when present. Absent ones keep whatever
                        // a fresh DeviceFamilyAddress holds.
                        if (item.id != null) {
                            this.currAddress.id = item.id;
                        }
                        if (item.is_owner != null) {
                            this.currAddress.is_owner = item.is_owner;
                        }
                        if (item.lbs_code != null) {
                            this.currAddress.lbs_code = item.lbs_code;
                        }
                        if (item.zone_id != null) {
                            this.currAddress.zone_id = item.zone_id;
                        }
                        if (item.geo_info != null) {
                            if (item.geo_info.latitude != null) {
                                // A malformed coordinate string throws NumberFormatException. The
                                // catch below then posts null, although currAddress has already
                                // been replaced.
                                this.currAddress.latitude = Double.parseDouble(item.geo_info.latitude);
                            }
                            if (item.geo_info.longitude != null) {
                                this.currAddress.longitude = Double.parseDouble(item.geo_info.longitude);
                            }
                            if (item.geo_info.at != null) {
                                this.currAddress.at = item.geo_info.at;
                            }
                        }
                        // Use the most specific reverse-geocoded name available, else the family address name
                        String locationName = this.currAddress.name;
                        UbiaApiType_ReverseGeocodeInfo geocodeInfo = item.device_rev_geocode_info;
                        if (geocodeInfo != null) {
                            // Each level is checked for null only, so an empty string at a higher
                            // level still wins. Example: route null and sublocality set means
                            // sublocality is used even when locality is also present.
                            String route = geocodeInfo.route;
                            if (route != null) {
                                locationName = route;
                            } else {
                                String sublocality = geocodeInfo.sublocality;
                                if (sublocality != null) {
                                    locationName = sublocality;
                                } else {
                                    String locality = geocodeInfo.locality;
                                    if (locality != null) {
                                        locationName = locality;
                                    } else {
                                        String areaLevel2 = geocodeInfo.administrative_area_level_2;
                                        if (areaLevel2 != null) {
                                            locationName = areaLevel2;
                                        } else {
                                            String areaLevel1 = geocodeInfo.administrative_area_level_1;
                                            if (areaLevel1 != null) {
                                                locationName = areaLevel1;
                                            } else {
                                                String formattedAddress = geocodeInfo.formatted_address;
                                                if (formattedAddress != null) {
                                                    locationName = formattedAddress;
                                                } else {
                                                    String country = geocodeInfo.country;
                                                    if (country != null) {
                                                        locationName = country;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Posted even when it falls back to currAddress.name, which may itself be
                        // null.
                        this.currDevLocationAddrData.postValue(locationName);
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(this.TAG, "deleteMarkerToServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
            this.currDevLocationAddrData.postValue(null);
        }, throwable -> {
            LogUtils.eTag(this.TAG, "deleteMarkerToServer throwable:" + throwable.getMessage() + throwable.getCause());
            this.currDevLocationAddrData.postValue(null);
        });
    }

    /**
     * The local list is replaced only after a code-0 reply. On failure the old list stays in place
     * and false is posted.
     */
    @SuppressLint("CheckResult")
    public void getMarkerListFromServer() {
        UbiaApiType_MapMarkerListRequest request = new UbiaApiType_MapMarkerListRequest();
        ServerApiClient.getApiService().callMapMarkerList(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            try {
                if (response != null && response.getCode() == 0) {
                    UbiaApiType_MapMarkerListReplyData.Data data = (UbiaApiType_MapMarkerListReplyData.Data) response.getData();
                    this.mapMarkerDataLists.clear();
                    if (!(data == null || data.items == null || data.items.isEmpty())) {
                        for (UbiaApiType_MapMarkerListItem item : data.items) {
                            if (item != null) {
                                double latitude = 0.0d;
                                double longitude = 0.0d;
                                if (item.geo_point != null) {
                                    try {
                                        // A missing or unparsable coordinate stays 0.0. If lat
                                        // parses but lon throws, lat keeps its value, so ("45.1",
                                        // "x") gives (45.1, 0.0).
                                        latitude = item.geo_point.lat != null ? Double.parseDouble(item.geo_point.lat) : 0.0d;
                                        if (item.geo_point.lon != null) {
                                            longitude = Double.parseDouble(item.geo_point.lon);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Items whose coordinates failed become (0, 0) markers instead of
                                // being skipped.
                                MarkerItem markerItem = new MarkerItem(item.icon_category, item.label_name, new LatLng(latitude, longitude));
                                markerItem.setMarker_id(item.marker_id);
                                this.mapMarkerDataLists.add(markerItem);
                            }
                        }
                    }
                    LogUtils.iTag(this.TAG, "获取marker size:" + this.mapMarkerDataLists.size());
                    this.getMarkerListFromServerData.postValue(true);
                    return;
                }
            } catch (Exception e) {
                LogUtils.eTag(this.TAG, "getMarkerListFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
            this.getMarkerListFromServerData.postValue(false);
        }, throwable -> {
            LogUtils.eTag(this.TAG, "getMarkerListFromServer throwable:" + throwable.getMessage() + throwable.getCause());
            this.getMarkerListFromServerData.postValue(false);
        });
    }

    /**
     * Requests current weather plus 24 hourly forecast entries for the device. Units are not set
     * here, so the log shows the request object's default.
     */
    @SuppressLint("CheckResult")
    public void getDeviceWeatherInfo(final String uid) {
        if (uid == null) {
            return;
        }
        UbiaApiType_GetDeviceWeatherInfoRequest request = new UbiaApiType_GetDeviceWeatherInfoRequest();
        request.forecast_hourly_cnt = 24;
        request.uid = uid;
        LogUtils.dTag(this.TAG, "getDeviceWeatherInfo   uid " + uid + ",units=" + request.units);
        ServerApiClient.getApiService().callGetDeviceWeatherInfo(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            try {
                if (response != null && response.getCode() == 0) {
                    UbiaApiType_GetDeviceWeatherInfoReplyData.Data data = (UbiaApiType_GetDeviceWeatherInfoReplyData.Data) response.getData();
                    if (data != null) {
                        if (data.cur_weather != null) {
                            this.curWeatherInfo = data.cur_weather;
                        }
                        if (data.activity != null) {
                            this.activityInfo = data.activity;
                        }
                        if (data.at != null) {
                            this.curWeatherTime = data.at.longValue();
                        }
                        doneGetWeatherData(true, uid);
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(this.TAG, "deleteMarkerToServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
            doneGetWeatherData(false, uid);
        }, throwable -> {
            LogUtils.eTag(this.TAG, "deleteMarkerToServer throwable:" + throwable.getMessage() + throwable.getCause());
            doneGetWeatherData(false, uid);
        });
    }

    /**
     * Works like device weather but is keyed by a coordinate. If latLng fails isGpsOk, the request
     * is still sent, with an empty geo_point.
     */
    @SuppressLint("CheckResult")
    public void getPhoneWeatherInfo(final LatLng latLng) {
        UbiaApiType_GetWeatherInfoRequest request = new UbiaApiType_GetWeatherInfoRequest();
        request.forecast_hourly_cnt = 24;
        // getRawOffset is in milliseconds and excludes daylight saving time; dividing by 1000
        // gives seconds. Example: UTC+8 is 28800000 / 1000 = 28800.
        request.timezone = TimeZone.getDefault().getRawOffset() / 1000;
        String currentUnits = getCurrentUnits(getApplication());
        if (!TextUtils.isEmpty(currentUnits)) {
            request.units = currentUnits;
        }
        request.geo_point = new UbiaApiType_GeoPointInfo();
        if (MapUtils.isGpsOk(latLng)) {
            try {
                request.geo_point.lat = String.valueOf(latLng.latitude);
                request.geo_point.lon = String.valueOf(latLng.longitude);
                request.geo_point.source = "app_gps";
                LogUtils.dTag(this.TAG, "getPhoneWeatherInfo   request.latLng= " + latLng + ",units=" + request.units);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ServerApiClient.getApiService().callGetWeatherInfo(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            boolean success;
            try {
                if (response == null || response.getCode() != 0) {
                    success = false;
                } else {
                    UbiaApiType_GetWeatherInfoReplyData.Data data = (UbiaApiType_GetWeatherInfoReplyData.Data) response.getData();
                    if (data != null) {
                        if (data.cur_weather != null) {
                            this.curWeatherInfo = data.cur_weather;
                        }
                        if (data.activity != null) {
                            this.activityInfo = data.activity;
                        }
                        if (data.at != null) {
                            this.curWeatherTime = data.at.longValue();
                        }
                        success = true;
                    } else {
                        success = false;
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(this.TAG, "deleteMarkerToServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
                success = false;
            }
            this.getDeviceWeatherData.postValue(Boolean.valueOf(success));
            // Both outcomes continue to the Geocoder lookup, which reads lastPhoneLatLng rather
            // than the latLng argument.
            getGeoCoderOnePoi(this.lastPhoneLatLng.latitude, this.lastPhoneLatLng.longitude, 200.0d);
        }, throwable -> {
            LogUtils.eTag(this.TAG, "deleteMarkerToServer throwable:" + throwable.getMessage() + throwable.getCause());
            this.getDeviceWeatherData.postValue(Boolean.FALSE);
            getGeoCoderOnePoi(this.lastPhoneLatLng.latitude, this.lastPhoneLatLng.longitude, 200.0d);
        });
    }

    /**
     * The radius is only logged; the platform Geocoder is asked for up to 6 addresses. The work
     * runs on a pool thread because getFromLocation blocks, which is why the result is sent with
     * postValue.
     */
    public void getGeoCoderOnePoi(final double latitude, final double longitude, double radius) {
        LogUtils.dTag(this.TAG, "搜索地址2 Geocoder)：" + latitude + "," + longitude + ", radius:" + radius);
        ThreadUtil.startInPool(() -> {
            try {
                List<Address> addresses = new Geocoder(getApplication(), Locale.getDefault()).getFromLocation(latitude, longitude, 6);
                // Take the most specific non-empty name of the first address that has one
                String addressName = null;
                for (Address address : addresses) {
                    if (address == null) {
                        continue;
                    }
                    String thoroughfare = address.getThoroughfare();
                    String subLocality = address.getSubLocality();
                    String locality = address.getLocality();
                    String adminArea = address.getAdminArea();
                    LogUtils.iTag(this.TAG, "Geocoder 搜索到地址： " + adminArea + "," + locality + "," + subLocality + "," + thoroughfare);
                    if (!TextUtils.isEmpty(thoroughfare)) {
                        addressName = thoroughfare;
                        break;
                    }
                    if (!TextUtils.isEmpty(subLocality)) {
                        addressName = subLocality;
                        break;
                    }
                    if (!TextUtils.isEmpty(locality)) {
                        addressName = locality;
                        break;
                    }
                    if (!TextUtils.isEmpty(adminArea)) {
                        addressName = adminArea;
                        break;
                    }
                    if (!TextUtils.isEmpty(address.getCountryName())) {
                        addressName = address.getCountryName();
                        break;
                    }
                }
                // When no usable name is found, nothing is posted and the previous place name
                // stays.
                if (!TextUtils.isEmpty(addressName)) {
                    this.currDevLocationAddrData.postValue(addressName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.eTag(this.TAG, "Geocoder 搜索失败 " + e.getCause() + "," + e.getMessage());
            }
        });
    }

    /**
     * Updates every marker with that id, since the loop does not break, using a copy of latLng.
     * latLng must be non-null whenever a match exists. Only the local list changes; no server call
     * is made.
     */
    public void changeOneMarkerLocation(String markerId, LatLng latLng) {
        if (markerId != null && this.mapMarkerDataLists != null) {
            for (int i = 0; i < this.mapMarkerDataLists.size(); i++) {
                MarkerItem markerItem = this.mapMarkerDataLists.get(i);
                if (markerItem != null && markerId.equals(markerItem.marker_id)) {
                    markerItem.latLng = new LatLng(latLng.latitude, latLng.longitude);
                }
            }
        }
    }

    /**
     * Skips null and any point with a zero latitude or a zero longitude; for example (0.0, 12.5)
     * is skipped. intGeoSearch must run first, because the platform path needs the geocoder field
     * and the AMap path needs geocodeSearch.
     */
    @SuppressLint("CheckResult")
    public void updateAddressByLatLng(final LatLng latLng) {
        if (latLng != null && latLng.latitude != 0.0d && latLng.longitude != 0.0d) {
            if (this.isSupportGoogle) {
                Observable.just(latLng).subscribeOn(Schedulers.io()).map(point -> {
                    try {
                        // Runs on the io thread. Any failure or empty result maps to an empty
                        // string, which the subscriber ignores, because an RxJava map must not
                        // return null.
                        List<Address> fromLocation = this.geocoder.getFromLocation(point.latitude, point.longitude, 1);
                        if (fromLocation != null && !fromLocation.isEmpty()) {
                            return fromLocation.get(0).getAddressLine(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(address -> {
                    if (!TextUtils.isEmpty(address)) {
                        // setValue is allowed here because observeOn moved delivery to the main
                        // thread.
                        this.navigationLocationAddr.setValue(address);
                    }
                }, throwable -> LogUtils.eTag(this.TAG, "Google逆地理编码异常", throwable));
            } else if (this.geocodeSearch != null) {
                // The point is converted with MapUtils.getAmapFromGps before the query. The answer
                // arrives asynchronously in the listener installed by intGeoSearch.
                com.amap.api.maps.model.LatLng amapFromGps = MapUtils.getAmapFromGps(latLng);
                LatLonPoint latLonPoint = new LatLonPoint(amapFromGps.latitude, amapFromGps.longitude);
                // 200 is the search radius and the string argument is the coordinate type of the
                // converted point.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200.0f, "autonavi");
                this.geocodeSearch.getFromLocationAsyn(regeocodeQuery);
            }
        }
    }

    public void moveToLocation(LatLng latLng) {
        this.moveToLocationData.postValue(latLng);
    }

    /**
     * Opens navigation and closes the other two panels, cancelling any active marker edit.
     */
    public void onShowNavigationView() {
        LogUtils.dTag(this.TAG, "OnClick onShowNavigationView");
        this.showNavigationView.setValue(true);
        if (this.showEditHeadView.getValue().booleanValue()) {
            openOrCloseEditHeadMode(false, false);
            doApplyOrCancel(false);
        }
        if (this.showMapTypeView.getValue().booleanValue()) {
            this.showMapTypeView.setValue(false);
        }
    }

    public void onCloseNavigationView() {
        LogUtils.dTag(this.TAG, "OnClick OnClickCmdCloseNavigationView");
        this.showNavigationView.setValue(false);
    }

    /**
     * Posts an empty string when either point is missing. Otherwise it converts both points with
     * getAmapFromGps, measures the straight-line distance in metres with
     * AMapUtils.calculateLineDistance and posts the text from FormatUtils.
     */
    public void parseDistance() {
        LatLng latLng = this.currPetGpsLatLng;
        if (latLng == null || this.lastPhoneLatLng == null) {
            LogUtils.dTag(this.TAG, "calculateDistance: 坐标缺失，无法计算距离");
            this.distanceAndLocationData.postValue("");
            return;
        }
        String formatMetersToDistance = FormatUtils.INSTANCE.formatMetersToDistance(AMapUtils.calculateLineDistance(MapUtils.getAmapFromGps(latLng), MapUtils.getAmapFromGps(this.lastPhoneLatLng)));
        this.distanceAndLocationData.postValue(formatMetersToDistance);
    }

    public void setOrientationRotation(float rotation) {
        this.orientationData.postValue(Float.valueOf(rotation));
    }

    /**
     * In update mode, the marker leaves the local list before the server replies. In add mode
     * nothing is removed, and a null marker_id makes deleteMarkerToServer return at once.
     */
    public void deleteMarkerInListAndMap() {
        if (this.editMarkerItem == null) {
            return;
        }
        if (this.isUpdataMarkerMode) {
            for (int i = 0; i < this.mapMarkerDataLists.size(); i++) {
                MarkerItem markerItem = this.mapMarkerDataLists.get(i);
                if (markerItem != null && this.editMarkerItem.marker_id != null && this.editMarkerItem.marker_id.equals(markerItem.marker_id)) {
                    this.mapMarkerDataLists.remove(i);
                    break;
                }
            }
        }
        LogUtils.dTag(this.TAG, "deleteMarkerInListAndMap   marker_id= " + this.editMarkerItem.marker_id);
        deleteMarkerToServer(this.editMarkerItem.marker_id);
    }

    /**
     * Manual entry point. It requests phone weather every time the position is usable.
     */
    public void checkDeviceEmptyAndLocaToPhone() {
        checkDeviceEmptyAndLocaToPhone(false);
    }

    /**
     * Entry point for location callbacks. Calls through this path request phone weather at most
     * once, counted across all such calls.
     */
    public void checkDeviceEmptyAndLocaToPhoneFromLocationCallback() {
        checkDeviceEmptyAndLocaToPhone(true);
    }

    /**
     * Acts only when the device list is empty. With a usable phone position, it moves the camera
     * and requests weather at once. Otherwise it retries once after 2 seconds, and if the map is
     * already ready it re-posts onMapReadyOkData after 500 ms. The device name is cleared in both
     * cases.
     */
    private void checkDeviceEmptyAndLocaToPhone(final boolean fromLocationCallback) {
        LogUtils.iTag(this.TAG, "checkDeviceEmptyAndLocaToPhone DeviceList.size= " + DeviceManagerment.DeviceList.size() + ",lastPhoneLatLng=" + this.lastPhoneLatLng + ",isMapReady=" + this.isMapReady);
        if (this.deviceLists.isEmpty()) {
            if (MapUtils.isGpsOk(this.lastPhoneLatLng)) {
                this.moveToLocationData.postValue(this.lastPhoneLatLng);
                requestPhoneWeather(this.lastPhoneLatLng, fromLocationCallback);
            } else {
                if (this.isMapReady) {
                    this.mUihandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObservationViewModel.this.onMapReadyOkData.postValue(true);
                        }
                    }, 500L);
                }
                // Retry once the phone location may have arrived
                this.mUihandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MapUtils.isGpsOk(ObservationViewModel.this.lastPhoneLatLng)) {
                            ObservationViewModel.this.moveToLocationData.postValue(ObservationViewModel.this.lastPhoneLatLng);
                            ObservationViewModel.this.requestPhoneWeather(ObservationViewModel.this.lastPhoneLatLng, fromLocationCallback);
                        }
                    }
                }, 2000L);
            }
            this.currDevNameData.postValue("");
        }
    }

    /**
     * Example: three location callbacks in a row: the first sets the latch and requests weather,
     * and the next two return early. Manual calls do not check the latch.
     */
    private void requestPhoneWeather(LatLng latLng, boolean fromLocationCallback) {
        // Location callbacks trigger the phone weather request only once
        if (fromLocationCallback) {
            if (this.phoneWeatherRequestedFromLocationCallback) {
                LogUtils.dTag(this.TAG, "skip weather request from repeated location callback");
                return;
            }
            this.phoneWeatherRequestedFromLocationCallback = true;
        }
        getPhoneWeatherInfo(latLng);
    }

    /**
     * Sets up only the backend chosen by isSupportGoogle. A failure while constructing
     * GeocodeSearch is rethrown as an unchecked exception and reaches the caller.
     */
    public void intGeoSearch(Context context) {
        if (this.isSupportGoogle) {
            this.geocoder = new Geocoder(context);
            return;
        }
        try {
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            this.geocodeSearch = geocodeSearch;
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                    // Only result code 1000 with a non-null address posts a value. Any other
                    // result is logged, and navigationLocationAddr keeps its old value.
                    if (resultCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                        String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        String tag = ObservationViewModel.this.TAG;
                        LogUtils.dTag(tag, "高德逆地理编码成功: " + formatAddress);
                        ObservationViewModel.this.navigationLocationAddr.postValue(formatAddress);
                        return;
                    }
                    LogUtils.eTag(ObservationViewModel.this.TAG, "高德逆地理编码失败，错误码: " + resultCode);
                }
            });
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
    }
}
