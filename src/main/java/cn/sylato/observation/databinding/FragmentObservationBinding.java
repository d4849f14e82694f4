/*
 * Holds typed, final references to all 47 id-bearing views of the observation fragment layout,
 * plus its one variable, an ObservationViewModel. inflate and bind create or attach the binding. A
 * subclass passes every view through the protected constructor and implements setViewModel;
 * getViewModel returns only what that implementation stores in mViewModel. The views are fixed for
 * the binding's lifetime, while the view model can be replaced at any time.
 */
package cn.sylato.observation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.observation.viewmodel.ObservationViewModel;

/**
 * Views of fragment_observation: the map container, the title and weather bars, the map tool
 * buttons, the label editor and the bottom sheets for map type and navigation.
 */
public abstract class FragmentObservationBinding extends ViewDataBinding {
    /**
     * Fields are declared in alphabetical order of their names, not layout order, and the
     * constructor takes them in that same order.
     */
    @NonNull
    public final android.widget.ImageView batteryElectricIc;
    @NonNull
    public final android.widget.TextView deviceBatteryNum;
    /**
     * A ProgressBar, so a level is shown with setProgress against its max rather than as text.
     */
    @NonNull
    public final android.widget.ProgressBar deviceBatteryPb;
    @NonNull
    public final android.widget.FrameLayout flFragmentMapContainer;
    /**
     * The only RecyclerView here; it shows nothing until code gives it an adapter and a layout
     * manager.
     */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView headRecyclerView;
    @NonNull
    public final android.widget.ImageView ivDisplayMarkers;
    @NonNull
    public final android.widget.ImageView ivDisplayWeather;
    @NonNull
    public final android.widget.ImageView ivHunterEditHead;
    @NonNull
    public final android.widget.ImageView ivHunterLocationHere;
    @NonNull
    public final android.widget.ImageView ivHunterMapType;
    @NonNull
    public final android.widget.ImageView ivHunterOrientation;
    @NonNull
    public final android.widget.ImageView ivMapTypeNight;
    @NonNull
    public final android.widget.ImageView ivNameDown;
    @NonNull
    public final android.widget.ImageView ivPigOpen;
    @NonNull
    public final android.widget.ImageView ivWeatherCloud;
    /**
     * These three sheet views share the LinearLayout type, so only the constructor order keeps
     * them apart.
     */
    @NonNull
    public final android.widget.LinearLayout llSheetDisplayView;
    @NonNull
    public final android.widget.LinearLayout llSheetMapTypeSelView;
    @NonNull
    public final android.widget.LinearLayout llSheetNavigationView;
    @NonNull
    public final android.widget.LinearLayout llWeatherDetailLayout;
    @NonNull
    public final android.widget.LinearLayout llWeatherMainLayout;
    @NonNull
    public final android.widget.TextView navigationBtn;
    @NonNull
    public final android.widget.ImageView navigationCameraIc;
    @NonNull
    public final android.widget.TextView navigationChangeDeviceLocation;
    @NonNull
    public final android.widget.ImageView navigationDeviceSignal;
    @NonNull
    public final android.widget.TextView navigationLocationAddress;
    @NonNull
    public final android.widget.TextView navigationLocationDistance;
    /**
     * rlPetMoreModeView, like rlSheetHeaderSellectView below, is declared as LinearLayout, unlike
     * the other rl fields, which are RelativeLayout; go by the declared type.
     */
    @NonNull
    public final android.widget.LinearLayout rlPetMoreModeView;
    @NonNull
    public final android.widget.RelativeLayout rlPhotoPosition;
    @NonNull
    public final android.widget.LinearLayout rlSheetHeaderSellectView;
    @NonNull
    public final android.widget.RelativeLayout rlTopTipsWeather;
    @NonNull
    public final android.widget.RelativeLayout rlTopTitleBar;
    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final android.widget.TextView tvApply;
    @NonNull
    public final android.widget.TextView tvDelete;
    @NonNull
    public final android.widget.TextView tvHunterAddr;
    @NonNull
    public final android.widget.TextView tvHunterName;
    @NonNull
    public final android.widget.TextView tvLabelName;
    @NonNull
    public final android.widget.TextView tvPigTips;
    @NonNull
    public final android.widget.TextView tvWeatherAnimalTitle;
    @NonNull
    public final android.widget.TextView tvWeatherAnimalValue;
    @NonNull
    public final android.widget.TextView tvWeatherMainly;
    @NonNull
    public final android.widget.TextView tvWeatherMainlyTips;
    @NonNull
    public final android.widget.TextView tvWeatherMore;
    @NonNull
    public final android.widget.TextView tvWeatherPrecipitionTitle;
    @NonNull
    public final android.widget.TextView tvWeatherPrecipitionValue;
    @NonNull
    public final android.widget.TextView tvWeatherWindTitle;
    @NonNull
    public final android.widget.TextView tvWeatherWindValue;

    @Bindable
    protected ObservationViewModel mViewModel;

    /**
     * The 47 view arguments must come in exactly the order of the fields. With many sharing one
     * type, a swap still compiles and binds the wrong view. _localFieldCount is the number of
     * observed slots the base class allocates.
     */
    protected FragmentObservationBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView batteryElectricIc, android.widget.TextView deviceBatteryNum, android.widget.ProgressBar deviceBatteryPb, android.widget.FrameLayout flFragmentMapContainer, androidx.recyclerview.widget.RecyclerView headRecyclerView, android.widget.ImageView ivDisplayMarkers, android.widget.ImageView ivDisplayWeather, android.widget.ImageView ivHunterEditHead, android.widget.ImageView ivHunterLocationHere, android.widget.ImageView ivHunterMapType, android.widget.ImageView ivHunterOrientation, android.widget.ImageView ivMapTypeNight, android.widget.ImageView ivNameDown, android.widget.ImageView ivPigOpen, android.widget.ImageView ivWeatherCloud, android.widget.LinearLayout llSheetDisplayView, android.widget.LinearLayout llSheetMapTypeSelView, android.widget.LinearLayout llSheetNavigationView, android.widget.LinearLayout llWeatherDetailLayout, android.widget.LinearLayout llWeatherMainLayout, android.widget.TextView navigationBtn, android.widget.ImageView navigationCameraIc, android.widget.TextView navigationChangeDeviceLocation, android.widget.ImageView navigationDeviceSignal, android.widget.TextView navigationLocationAddress, android.widget.TextView navigationLocationDistance, android.widget.LinearLayout rlPetMoreModeView, android.widget.RelativeLayout rlPhotoPosition, android.widget.LinearLayout rlSheetHeaderSellectView, android.widget.RelativeLayout rlTopTipsWeather, android.widget.RelativeLayout rlTopTitleBar, android.widget.RelativeLayout rootLayout, android.widget.TextView tvApply, android.widget.TextView tvDelete, android.widget.TextView tvHunterAddr, android.widget.TextView tvHunterName, android.widget.TextView tvLabelName, android.widget.TextView tvPigTips, android.widget.TextView tvWeatherAnimalTitle, android.widget.TextView tvWeatherAnimalValue, android.widget.TextView tvWeatherMainly, android.widget.TextView tvWeatherMainlyTips, android.widget.TextView tvWeatherMore, android.widget.TextView tvWeatherPrecipitionTitle, android.widget.TextView tvWeatherPrecipitionValue, android.widget.TextView tvWeatherWindTitle, android.widget.TextView tvWeatherWindValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.batteryElectricIc = batteryElectricIc;
        this.deviceBatteryNum = deviceBatteryNum;
        this.deviceBatteryPb = deviceBatteryPb;
        this.flFragmentMapContainer = flFragmentMapContainer;
        this.headRecyclerView = headRecyclerView;
        this.ivDisplayMarkers = ivDisplayMarkers;
        this.ivDisplayWeather = ivDisplayWeather;
        this.ivHunterEditHead = ivHunterEditHead;
        this.ivHunterLocationHere = ivHunterLocationHere;
        this.ivHunterMapType = ivHunterMapType;
        this.ivHunterOrientation = ivHunterOrientation;
        this.ivMapTypeNight = ivMapTypeNight;
        this.ivNameDown = ivNameDown;
        this.ivPigOpen = ivPigOpen;
        this.ivWeatherCloud = ivWeatherCloud;
        this.llSheetDisplayView = llSheetDisplayView;
        this.llSheetMapTypeSelView = llSheetMapTypeSelView;
        this.llSheetNavigationView = llSheetNavigationView;
        this.llWeatherDetailLayout = llWeatherDetailLayout;
        this.llWeatherMainLayout = llWeatherMainLayout;
        this.navigationBtn = navigationBtn;
        this.navigationCameraIc = navigationCameraIc;
        this.navigationChangeDeviceLocation = navigationChangeDeviceLocation;
        this.navigationDeviceSignal = navigationDeviceSignal;
        this.navigationLocationAddress = navigationLocationAddress;
        this.navigationLocationDistance = navigationLocationDistance;
        this.rlPetMoreModeView = rlPetMoreModeView;
        this.rlPhotoPosition = rlPhotoPosition;
        this.rlSheetHeaderSellectView = rlSheetHeaderSellectView;
        this.rlTopTipsWeather = rlTopTipsWeather;
        this.rlTopTitleBar = rlTopTitleBar;
        this.rootLayout = rootLayout;
        this.tvApply = tvApply;
        this.tvDelete = tvDelete;
        this.tvHunterAddr = tvHunterAddr;
        this.tvHunterName = tvHunterName;
        this.tvLabelName = tvLabelName;
        this.tvPigTips = tvPigTips;
        this.tvWeatherAnimalTitle = tvWeatherAnimalTitle;
        this.tvWeatherAnimalValue = tvWeatherAnimalValue;
        this.tvWeatherMainly = tvWeatherMainly;
        this.tvWeatherMainlyTips = tvWeatherMainlyTips;
        this.tvWeatherMore = tvWeatherMore;
        this.tvWeatherPrecipitionTitle = tvWeatherPrecipitionTitle;
        this.tvWeatherPrecipitionValue = tvWeatherPrecipitionValue;
        this.tvWeatherWindTitle = tvWeatherWindTitle;
        this.tvWeatherWindValue = tvWeatherWindValue;
    }

    /**
     * Left to the subclass. null is accepted, and getViewModel reflects a new model only once that
     * implementation writes it to mViewModel.
     */
    public abstract void setViewModel(@Nullable ObservationViewModel viewModel);

    @Nullable
    public ObservationViewModel getViewModel() {
        // Returns the stored reference itself, or null before any model is set.
        return mViewModel;
    }

    @NonNull
    public static FragmentObservationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the tree is built with root's layout params but not added to
        // it, the usual choice when the caller adds the view itself.
        return ViewDataBinding.<FragmentObservationBinding>inflateInternal(inflater, cn.sylato.observation.R.layout.fragment_observation, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentObservationBinding bind(@NonNull View view) {
        // For a view already inflated from fragment_observation; the cast to this type holds only
        // for that layout.
        return (FragmentObservationBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.observation.R.layout.fragment_observation);
    }
}
