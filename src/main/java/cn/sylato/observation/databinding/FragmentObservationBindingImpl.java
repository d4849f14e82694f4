/*
 * Binds an ObservationViewModel to the observation fragment's view tree. The constructor stores
 * the layout's views in fields, and later binding passes push visibility, background drawables,
 * rotation and click commands from eight view-model observables into those views. Change
 * notifications and setViewModel only set bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock and updates only the views whose
 * bits are set. Bits 0x1 to 0x80 follow the observables by the local field ids used in
 * onFieldChange, 0x100 marks a new view-model reference, and 0x200 marks a full invalidation.
 * Three map-type rows send their clicks through _internalCallbackOnClick, which passes type 1, 2
 * or 3 to the view model.
 */
package cn.sylato.observation.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.observation.BR;
import cn.sylato.observation.R;
import cn.sylato.observation.generated.callback.OnClickListener;
import cn.sylato.observation.viewmodel.ObservationViewModel;

/**
 * Implements OnClickListener.Listener so the three OnClickListener instances made in the
 * constructor can call back into _internalCallbackOnClick with their own source id.
 */
public class FragmentObservationBindingImpl extends FragmentObservationBinding implements OnClickListener.Listener {

    /**
     * Null, so mapBindings gets no included layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array that mapBindings fills. For example, the
     * map container is stored at slot 25 and reaches the superclass constructor as bindings[25].
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_fragment_map_container, 25);
        sViewsWithIds.put(R.id.rl_top_title_bar, 26);
        sViewsWithIds.put(R.id.tv_hunter_name, 27);
        sViewsWithIds.put(R.id.iv_name_down, 28);
        sViewsWithIds.put(R.id.tv_hunter_addr, 29);
        sViewsWithIds.put(R.id.rl_top_tips_weather, 30);
        sViewsWithIds.put(R.id.tv_weather_mainly, 31);
        sViewsWithIds.put(R.id.iv_weather_cloud, 32);
        sViewsWithIds.put(R.id.tv_weather_mainly_tips, 33);
        sViewsWithIds.put(R.id.ll_weather_detail_layout, 34);
        sViewsWithIds.put(R.id.tv_weather_wind_title, 35);
        sViewsWithIds.put(R.id.tv_weather_wind_value, 36);
        sViewsWithIds.put(R.id.tv_weather_precipition_title, 37);
        sViewsWithIds.put(R.id.tv_weather_precipition_value, 38);
        sViewsWithIds.put(R.id.tv_weather_animal_title, 39);
        sViewsWithIds.put(R.id.tv_weather_animal_value, 40);
        sViewsWithIds.put(R.id.rl_pet_more_mode_view, 41);
        sViewsWithIds.put(R.id.iv_hunter_location_here, 42);
        sViewsWithIds.put(R.id.tv_label_name, 43);
        sViewsWithIds.put(R.id.iv_pig_open, 44);
        sViewsWithIds.put(R.id.tv_pig_tips, 45);
        sViewsWithIds.put(R.id.headRecyclerView, 46);
        sViewsWithIds.put(R.id.rl_photo_position, 47);
        sViewsWithIds.put(R.id.iv_map_type_night, 48);
        sViewsWithIds.put(R.id.ll_sheet_display_view, 49);
        sViewsWithIds.put(R.id.navigation_camera_ic, 50);
        sViewsWithIds.put(R.id.navigation_location_distance, 51);
        sViewsWithIds.put(R.id.navigation_device_signal, 52);
        sViewsWithIds.put(R.id.battery_electric_ic, 53);
        sViewsWithIds.put(R.id.device_battery_pb, 54);
        sViewsWithIds.put(R.id.device_battery_num, 55);
        sViewsWithIds.put(R.id.navigation_location_address, 56);
        sViewsWithIds.put(R.id.navigation_btn, 57);
        sViewsWithIds.put(R.id.navigation_change_device_location, 58);
    }

    // views
    @NonNull
    private final android.widget.ImageView mboundView11;
    /**
     * mboundView12, 15 and 18 receive mCallback4, 5 and 6 on the first full bind. The pairs 13/14,
     * 16/17 and 19/20 take their backgrounds from currentMapType values 1, 2 and 3. Fields in this
     * block are assigned once in the constructor and then written only by executeBindings.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView12;
    @NonNull
    private final android.widget.ImageView mboundView13;
    @NonNull
    private final android.widget.ImageView mboundView14;
    @NonNull
    private final android.widget.RelativeLayout mboundView15;
    @NonNull
    private final android.widget.ImageView mboundView16;
    @NonNull
    private final android.widget.ImageView mboundView17;
    @NonNull
    private final android.widget.RelativeLayout mboundView18;
    @NonNull
    private final android.widget.ImageView mboundView19;
    @NonNull
    private final android.widget.ImageView mboundView20;
    @NonNull
    private final android.widget.ImageView mboundView24;
    @NonNull
    private final android.widget.ImageView mboundView7;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    /**
     * mCallback4, 5 and 6 carry source ids 1, 2 and 3, which _internalCallbackOnClick turns into
     * the map type sent to the view model. They never change after construction, so they are
     * attached only once.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and fills an array of 59 slots, using sViewsWithIds for the views
     * listed there. The private constructor then casts each slot to its view type.
     */
    public FragmentObservationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 59, sIncludes, sViewsWithIds));
    }

    private FragmentObservationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observable fields this binding tracks. It matches local field ids
        // 0 to 7 in onFieldChange and the registration calls in executeBindings.
        super(bindingComponent, root, 8
                , (android.widget.ImageView) bindings[53]
                , (android.widget.TextView) bindings[55]
                , (android.widget.ProgressBar) bindings[54]
                , (android.widget.FrameLayout) bindings[25]
                , (androidx.recyclerview.widget.RecyclerView) bindings[46]
                , (android.widget.ImageView) bindings[21]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[42]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[48]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.ImageView) bindings[44]
                , (android.widget.ImageView) bindings[32]
                , (android.widget.LinearLayout) bindings[49]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[34]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.TextView) bindings[57]
                , (android.widget.ImageView) bindings[50]
                , (android.widget.TextView) bindings[58]
                , (android.widget.ImageView) bindings[52]
                , (android.widget.TextView) bindings[56]
                , (android.widget.TextView) bindings[51]
                , (android.widget.LinearLayout) bindings[41]
                , (android.widget.RelativeLayout) bindings[47]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[30]
                , (android.widget.RelativeLayout) bindings[26]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[29]
                , (android.widget.TextView) bindings[27]
                , (android.widget.TextView) bindings[43]
                , (android.widget.TextView) bindings[45]
                , (android.widget.TextView) bindings[39]
                , (android.widget.TextView) bindings[40]
                , (android.widget.TextView) bindings[31]
                , (android.widget.TextView) bindings[33]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[37]
                , (android.widget.TextView) bindings[38]
                , (android.widget.TextView) bindings[35]
                , (android.widget.TextView) bindings[36]
        );
        // Each bound view has its tag set to null once the view is stored. Only views stored here
        // or passed to the superclass are affected.
        this.ivDisplayMarkers.setTag(null);
        this.ivDisplayWeather.setTag(null);
        this.ivHunterEditHead.setTag(null);
        this.ivHunterMapType.setTag(null);
        this.ivHunterOrientation.setTag(null);
        this.llSheetMapTypeSelView.setTag(null);
        this.llSheetNavigationView.setTag(null);
        this.llWeatherMainLayout.setTag(null);
        // Each slot is cast to the widget type the layout declares for it, so a change of widget
        // type in the layout must be matched here, or a ClassCastException is thrown at
        // construction.
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.RelativeLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.ImageView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.RelativeLayout) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.ImageView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.ImageView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.RelativeLayout) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.ImageView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.ImageView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView24 = (android.widget.ImageView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.rlSheetHeaderSellectView.setTag(null);
        this.rootLayout.setTag(null);
        this.tvApply.setTag(null);
        this.tvDelete.setTag(null);
        this.tvWeatherMore.setTag(null);
        // Stores this binding on the root view, so the binding can later be found again from that
        // view.
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 3);
        mCallback5 = new OnClickListener(this, 2);
        mCallback4 = new OnClickListener(this, 1);
        // Marks everything dirty, so the first pass reads every observable and sets every view
        // even before a view model is given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x200 instead of ORing it in, since this bit alone passes every mask in
            // executeBindings. For example, 0x200 & 0x301 is non-zero, so the map-type backgrounds
            // are recomputed.
            mDirtyFlags = 0x200L;
        }
        // Only schedules executeBindings; the views are not updated during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including 0x100 left by setViewModel before the
        // scheduled pass has run.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted. Any other id returns false so the caller knows
        // the variable was not set.
        if (BR.viewModel == variableId) {
            // A value of another type fails here with a ClassCastException; null is passed through
            // and treated as no view model.
            setViewModel((cn.sylato.observation.viewmodel.ObservationViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.observation.viewmodel.ObservationViewModel ViewModel) {
        // Bit 0x100 is part of every read mask from 0x301 to 0x380 and of 0x300. So a new view
        // model makes the next pass re-read every observable and every click command from it.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of this binding itself that its viewModel property changed, separate
        // from the view updates that requestRebind schedules.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration or updateRegistration in
        // executeBindings: 0 currentMapType, 1 showEditHeadView, 2 showNavigationView, 3
        // showWeatherBoard, 4 deleteViewVisibility, 5 showMapTypeView, 6 showAnimalHead, 7
        // orientationData. Any other id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelCurrentMapType((MutableLiveData<Integer>) object, fieldId);
            case 1:
                return onChangeViewModelShowEditHeadView((MutableLiveData<Boolean>) object, fieldId);
            case 2:
                return onChangeViewModelShowNavigationView((MutableLiveData<Boolean>) object, fieldId);
            case 3:
                return onChangeViewModelShowWeatherBoard((MutableLiveData<Boolean>) object, fieldId);
            case 4:
                return onChangeViewModelDeleteViewVisibility((ObservableField<Integer>) object, fieldId);
            case 5:
                return onChangeViewModelShowMapTypeView((MutableLiveData<Boolean>) object, fieldId);
            case 6:
                return onChangeViewModelShowAnimalHead((MutableLiveData<Boolean>) object, fieldId);
            case 7:
                return onChangeViewModelOrientationData((MutableLiveData<Float>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelCurrentMapType(MutableLiveData<Integer> ViewModelCurrentMapType, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1 and returns true to ask for a rebind.
        // Any other fieldId leaves the flags alone and returns false. The seven handlers below
        // follow the same rule, each with its own bit.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowEditHeadView(MutableLiveData<Boolean> ViewModelShowEditHeadView, int fieldId) {
        // Bit 0x2 drives only the visibility of rlSheetHeaderSellectView.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowNavigationView(MutableLiveData<Boolean> ViewModelShowNavigationView, int fieldId) {
        // Bit 0x4 drives only the visibility of llSheetNavigationView.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowWeatherBoard(MutableLiveData<Boolean> ViewModelShowWeatherBoard, int fieldId) {
        // Bit 0x8 drives both the weather icon background and the weather layout visibility.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * deleteViewVisibility is an ObservableField rather than LiveData, so it is registered with
     * updateRegistration. Its bit 0x10 drives tvDelete's visibility.
     */
    private boolean onChangeViewModelDeleteViewVisibility(ObservableField<Integer> ViewModelDeleteViewVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowMapTypeView(MutableLiveData<Boolean> ViewModelShowMapTypeView, int fieldId) {
        // Bit 0x20 drives the map-type icon background and the visibility of the map-type sheet.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowAnimalHead(MutableLiveData<Boolean> ViewModelShowAnimalHead, int fieldId) {
        // Bit 0x40 drives only the markers icon background.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelOrientationData(MutableLiveData<Float> ViewModelOrientationData, int fieldId) {
        // Bit 0x80 drives only the rotation of ivHunterOrientation.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing the flags inside the lock means a change that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float viewModelOrientationDataValue = 0.0F;
        int rlSheetHeaderSellectViewVisibility = 0;
        int llSheetNavigationViewVisibility = 0;
        int llWeatherMainLayoutVisibility = 0;
        int llSheetMapTypeSelViewVisibility = 0;
        int tvDeleteVisibility = 0;
        Drawable mboundView13Background = null;
        Drawable mboundView14Background = null;
        Drawable mboundView16Background = null;
        Drawable mboundView17Background = null;
        Drawable mboundView19Background = null;
        Drawable mboundView20Background = null;
        Drawable ivDisplayWeatherBackground = null;
        Drawable ivHunterMapTypeBackground = null;
        Drawable ivDisplayMarkersBackground = null;
        BindingCommand<Integer> viewModelOnClickCmdDelete = null;
        BindingCommand<Integer> viewModelOnClickCmdDisplayWeather = null;
        BindingCommand<Integer> viewModelOnClickCmdDisplayEditHeadView = null;
        BindingCommand<Integer> viewModelOnClickCmdCloseMapTypeView = null;
        BindingCommand<Integer> viewModelOnClickCmdDisplayAnimalMarker = null;
        BindingCommand viewModelOnClickWeatherMore = null;
        BindingCommand<Integer> viewModelOnClickCmdDisplayMapTypeView = null;
        BindingCommand<Integer> viewModelOnClickCmdApply = null;
        BindingCommand<Integer> viewModelOnClickCmdCloseEditHeadView = null;
        BindingCommand<Integer> viewModelOnClickCmdCloseNavigationView = null;
        MutableLiveData<Integer> viewModelCurrentMapType = null;
        MutableLiveData<Boolean> viewModelShowEditHeadView = null;
        MutableLiveData<Boolean> viewModelShowNavigationView = null;
        MutableLiveData<Boolean> viewModelShowWeatherBoard = null;
        ObservableField<Integer> viewModelDeleteViewVisibility = null;
        MutableLiveData<Boolean> viewModelShowMapTypeView = null;
        MutableLiveData<Boolean> viewModelShowAnimalHead = null;
        MutableLiveData<Float> viewModelOrientationData = null;
        // mViewModel is read once, so every branch below uses the same instance even if
        // setViewModel runs during this pass.
        cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;

        // 0x3ff covers the eight observable bits plus 0x100 and 0x200. With none of them set,
        // nothing is read and no view is written.
        if ((dirtyFlags & 0x3ffL) != 0) {

            // The click commands are not observed, so they are re-read only when the view model is
            // replaced or everything is invalidated. With a null view model they all stay null.
            if ((dirtyFlags & 0x300L) != 0) {
                if (viewModel != null) {
                    // read the click commands of viewModel
                    viewModelOnClickCmdDelete = viewModel.OnClickCmdDelete;
                    viewModelOnClickCmdDisplayWeather = viewModel.OnClickCmdDisplayWeather;
                    viewModelOnClickCmdDisplayEditHeadView = viewModel.OnClickCmdDisplayEditHeadView;
                    viewModelOnClickCmdCloseMapTypeView = viewModel.OnClickCmdCloseMapTypeView;
                    viewModelOnClickCmdDisplayAnimalMarker = viewModel.OnClickCmdDisplayAnimalMarker;
                    viewModelOnClickWeatherMore = viewModel.OnClickWeatherMore;
                    viewModelOnClickCmdDisplayMapTypeView = viewModel.OnClickCmdDisplayMapTypeView;
                    viewModelOnClickCmdApply = viewModel.OnClickCmdApply;
                    viewModelOnClickCmdCloseEditHeadView = viewModel.OnClickCmdCloseEditHeadView;
                    viewModelOnClickCmdCloseNavigationView = viewModel.OnClickCmdCloseNavigationView;
                }
            }
            // 0x301 is bit 0x1 for currentMapType plus the view-model and full-invalidation bits.
            // Each later block uses the same pattern with its own bit.
            if ((dirtyFlags & 0x301L) != 0) {
                if (viewModel != null) {
                    // read viewModel.currentMapType
                    viewModelCurrentMapType = viewModel.currentMapType;
                }
                // Moves observation at id 0 to the current LiveData. With a null view model this
                // passes null, so the earlier LiveData is no longer followed.
                updateLiveDataRegistration(0, viewModelCurrentMapType);

                // read ViewDataBinding.safeUnbox(viewModel.currentMapType.getValue())
                int currentMapTypeValue = ViewDataBinding.safeUnbox(viewModelCurrentMapType != null
                        ? viewModelCurrentMapType.getValue() : null);
                // safeUnbox turns a null value into 0. So with no view model or an unset value,
                // none of 1, 2 or 3 match and all six map-type views get bg_transparent.
                boolean isCurrentMapTypeEq2 = currentMapTypeValue == 2;
                boolean isCurrentMapTypeEq3 = currentMapTypeValue == 3;
                boolean isCurrentMapTypeEq1 = currentMapTypeValue == 1;
                if ((dirtyFlags & 0x301L) != 0) {
                    dirtyFlags |= isCurrentMapTypeEq2 ? 0xa00000L : 0x500000L;
                }
                if ((dirtyFlags & 0x301L) != 0) {
                    dirtyFlags |= isCurrentMapTypeEq3 ? 0x800080000L : 0x400040000L;
                }
                if ((dirtyFlags & 0x301L) != 0) {
                    dirtyFlags |= isCurrentMapTypeEq1 ? 0x200020000L : 0x100010000L;
                }

                // the selected map type item gets the highlighted frame and check mark
                mboundView17Background = isCurrentMapTypeEq2
                        ? AppCompatResources.getDrawable(mboundView17.getContext(), R.drawable.ic_hunter_head_sel)
                        : AppCompatResources.getDrawable(mboundView17.getContext(), R.drawable.bg_transparent);
                // Example: currentMapType 2 gives mboundView16 bg_map_selected and mboundView17
                // ic_hunter_head_sel. The pairs 13/14 and 19/20 fall back to bg_transparent.
                mboundView16Background = isCurrentMapTypeEq2
                        ? AppCompatResources.getDrawable(mboundView16.getContext(), R.drawable.bg_map_selected)
                        : AppCompatResources.getDrawable(mboundView16.getContext(), R.drawable.bg_transparent);
                mboundView20Background = isCurrentMapTypeEq3
                        ? AppCompatResources.getDrawable(mboundView20.getContext(), R.drawable.ic_hunter_head_sel)
                        : AppCompatResources.getDrawable(mboundView20.getContext(), R.drawable.bg_transparent);
                mboundView19Background = isCurrentMapTypeEq3
                        ? AppCompatResources.getDrawable(mboundView19.getContext(), R.drawable.bg_map_selected)
                        : AppCompatResources.getDrawable(mboundView19.getContext(), R.drawable.bg_transparent);
                mboundView13Background = isCurrentMapTypeEq1
                        ? AppCompatResources.getDrawable(mboundView13.getContext(), R.drawable.bg_map_selected)
                        : AppCompatResources.getDrawable(mboundView13.getContext(), R.drawable.bg_transparent);
                mboundView14Background = isCurrentMapTypeEq1
                        ? AppCompatResources.getDrawable(mboundView14.getContext(), R.drawable.ic_hunter_head_sel)
                        : AppCompatResources.getDrawable(mboundView14.getContext(), R.drawable.bg_transparent);
            }
            // A null view model or an unset value unboxes to false, so the header select sheet
            // becomes GONE.
            if ((dirtyFlags & 0x302L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showEditHeadView
                    viewModelShowEditHeadView = viewModel.showEditHeadView;
                }
                updateLiveDataRegistration(1, viewModelShowEditHeadView);

                // read ViewDataBinding.safeUnbox(viewModel.showEditHeadView.getValue())
                boolean showEditHeadViewValue = ViewDataBinding.safeUnbox(viewModelShowEditHeadView != null
                        ? viewModelShowEditHeadView.getValue() : null);
                if ((dirtyFlags & 0x302L) != 0) {
                    dirtyFlags |= showEditHeadViewValue ? 0x20000000L : 0x10000000L;
                }
                // GONE removes the sheet from layout, so it takes no space while hidden.
                rlSheetHeaderSellectViewVisibility = showEditHeadViewValue ? View.VISIBLE : View.GONE;
            }
            // Same pattern for showNavigationView under bit 0x4; a null value hides the navigation
            // sheet with GONE.
            if ((dirtyFlags & 0x304L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showNavigationView
                    viewModelShowNavigationView = viewModel.showNavigationView;
                }
                updateLiveDataRegistration(2, viewModelShowNavigationView);

                // read ViewDataBinding.safeUnbox(viewModel.showNavigationView.getValue())
                boolean showNavigationViewValue = ViewDataBinding.safeUnbox(viewModelShowNavigationView != null
                        ? viewModelShowNavigationView.getValue() : null);
                if ((dirtyFlags & 0x304L) != 0) {
                    dirtyFlags |= showNavigationViewValue ? 0x80000000L : 0x40000000L;
                }
                llSheetNavigationViewVisibility = showNavigationViewValue ? View.VISIBLE : View.GONE;
            }
            // Same pattern for showWeatherBoard under bit 0x8; a null value counts as false.
            if ((dirtyFlags & 0x308L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showWeatherBoard
                    viewModelShowWeatherBoard = viewModel.showWeatherBoard;
                }
                updateLiveDataRegistration(3, viewModelShowWeatherBoard);

                // read ViewDataBinding.safeUnbox(viewModel.showWeatherBoard.getValue())
                boolean showWeatherBoardValue = ViewDataBinding.safeUnbox(viewModelShowWeatherBoard != null
                        ? viewModelShowWeatherBoard.getValue() : null);
                if ((dirtyFlags & 0x308L) != 0) {
                    dirtyFlags |= showWeatherBoardValue ? 0xa000L : 0x5000L;
                }
                // INVISIBLE, unlike the GONE used for the other panels, keeps the space of the
                // hidden weather layout in the layout.
                llWeatherMainLayoutVisibility = showWeatherBoardValue ? View.VISIBLE : View.INVISIBLE;
                // The weather icon shows ic_hunter_show_weather_sel while the board is shown and
                // ic_hunter_show_weather_n otherwise, so it follows the board's state.
                ivDisplayWeatherBackground = showWeatherBoardValue
                        ? AppCompatResources.getDrawable(ivDisplayWeather.getContext(), R.drawable.ic_hunter_show_weather_sel)
                        : AppCompatResources.getDrawable(ivDisplayWeather.getContext(), R.drawable.ic_hunter_show_weather_n);
            }
            if ((dirtyFlags & 0x310L) != 0) {
                if (viewModel != null) {
                    // read viewModel.deleteViewVisibility
                    viewModelDeleteViewVisibility = viewModel.deleteViewVisibility;
                }
                // A null view model or field unboxes to 0, which equals View.VISIBLE, so tvDelete
                // shows by default. Any value stored must be a valid visibility constant, because
                // it goes straight to setVisibility.
                updateRegistration(4, viewModelDeleteViewVisibility);

                // read ViewDataBinding.safeUnbox(viewModel.deleteViewVisibility.get())
                tvDeleteVisibility = ViewDataBinding.safeUnbox(viewModelDeleteViewVisibility != null
                        ? viewModelDeleteViewVisibility.get() : null);
            }
            // Same pattern for showMapTypeView under bit 0x20; one boolean controls both the icon
            // state and the map-type sheet.
            if ((dirtyFlags & 0x320L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showMapTypeView
                    viewModelShowMapTypeView = viewModel.showMapTypeView;
                }
                updateLiveDataRegistration(5, viewModelShowMapTypeView);

                // read ViewDataBinding.safeUnbox(viewModel.showMapTypeView.getValue())
                boolean showMapTypeViewValue = ViewDataBinding.safeUnbox(viewModelShowMapTypeView != null
                        ? viewModelShowMapTypeView.getValue() : null);
                if ((dirtyFlags & 0x320L) != 0) {
                    dirtyFlags |= showMapTypeViewValue ? 0x2000800L : 0x1000400L;
                }
                ivHunterMapTypeBackground = showMapTypeViewValue
                        ? AppCompatResources.getDrawable(ivHunterMapType.getContext(), R.drawable.ic_hunter_map_level_sel)
                        : AppCompatResources.getDrawable(ivHunterMapType.getContext(), R.drawable.ic_hunter_map_level_n);
                // Hidden with GONE, like the other sheets except the weather layout.
                llSheetMapTypeSelViewVisibility = showMapTypeViewValue ? View.VISIBLE : View.GONE;
            }
            // Same pattern for showAnimalHead under bit 0x40; null counts as false and gives the
            // markers icon ic_hunter_show_markers_n.
            if ((dirtyFlags & 0x340L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showAnimalHead
                    viewModelShowAnimalHead = viewModel.showAnimalHead;
                }
                updateLiveDataRegistration(6, viewModelShowAnimalHead);

                // read ViewDataBinding.safeUnbox(viewModel.showAnimalHead.getValue())
                boolean showAnimalHeadValue = ViewDataBinding.safeUnbox(viewModelShowAnimalHead != null
                        ? viewModelShowAnimalHead.getValue() : null);
                if ((dirtyFlags & 0x340L) != 0) {
                    dirtyFlags |= showAnimalHeadValue ? 0x8000000L : 0x4000000L;
                }
                ivDisplayMarkersBackground = showAnimalHeadValue
                        ? AppCompatResources.getDrawable(ivDisplayMarkers.getContext(), R.drawable.ic_hunter_show_markers_sel)
                        : AppCompatResources.getDrawable(ivDisplayMarkers.getContext(), R.drawable.ic_hunter_show_markers_n);
            }
            // Same pattern for orientationData under bit 0x80; a null value unboxes to 0.0, so the
            // orientation icon turns back to no rotation.
            if ((dirtyFlags & 0x380L) != 0) {
                if (viewModel != null) {
                    // read viewModel.orientationData
                    viewModelOrientationData = viewModel.orientationData;
                }
                updateLiveDataRegistration(7, viewModelOrientationData);

                // read ViewDataBinding.safeUnbox(viewModel.orientationData.getValue())
                viewModelOrientationDataValue = ViewDataBinding.safeUnbox(viewModelOrientationData != null
                        ? viewModelOrientationData.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x340L) != 0) {
            // Each write below uses the same mask as the read above, so a view gets a computed
            // value only when its source was actually read. Views whose bits are clear keep what
            // they already show.
            ViewBindingAdapter.setBackground(this.ivDisplayMarkers, ivDisplayMarkersBackground);
        }
        if ((dirtyFlags & 0x300L) != 0) {
            // All ten click commands are rebound together, under the same 0x300 mask that re-read
            // them.
            ViewAdapter.onClickCommand(this.ivDisplayMarkers, viewModelOnClickCmdDisplayAnimalMarker, false);
            ViewAdapter.onClickCommand(this.ivDisplayWeather, viewModelOnClickCmdDisplayWeather, false);
            ViewAdapter.onClickCommand(this.ivHunterEditHead, viewModelOnClickCmdDisplayEditHeadView, false);
            ViewAdapter.onClickCommand(this.ivHunterMapType, viewModelOnClickCmdDisplayMapTypeView, false);
            ViewAdapter.onClickCommand(this.mboundView11, viewModelOnClickCmdCloseMapTypeView, false);
            ViewAdapter.onClickCommand(this.mboundView24, viewModelOnClickCmdCloseNavigationView, false);
            ViewAdapter.onClickCommand(this.mboundView7, viewModelOnClickCmdCloseEditHeadView, false);
            ViewAdapter.onClickCommand(this.tvApply, viewModelOnClickCmdApply, false);
            ViewAdapter.onClickCommand(this.tvDelete, viewModelOnClickCmdDelete, false);
            ViewAdapter.onClickCommand(this.tvWeatherMore, viewModelOnClickWeatherMore, false);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            ViewBindingAdapter.setBackground(this.ivDisplayWeather, ivDisplayWeatherBackground);
            // Background and visibility of the weather parts change together, because both come
            // from the single showWeatherBoard value.
            this.llWeatherMainLayout.setVisibility(llWeatherMainLayoutVisibility);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            ViewBindingAdapter.setBackground(this.ivHunterMapType, ivHunterMapTypeBackground);
            this.llSheetMapTypeSelView.setVisibility(llSheetMapTypeSelViewVisibility);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            // api target 11
            if (getBuildSdkInt() >= 11) {
                // setRotation takes degrees, so the orientation value is used directly as an angle
                // in degrees.
                this.ivHunterOrientation.setRotation(viewModelOrientationDataValue);
            }
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // Written only under bit 0x4, the view-model bit or the full-invalidation bit, the
            // same mask that computed the value.
            this.llSheetNavigationView.setVisibility(llSheetNavigationViewVisibility);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Attached only on a full invalidation, since the listeners never change and read
            // mViewModel only when clicked. Replacing the view model therefore needs no new
            // listeners.
            this.mboundView12.setOnClickListener(mCallback4);
            this.mboundView15.setOnClickListener(mCallback5);
            this.mboundView18.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            // All six map-type backgrounds are written together, so exactly one pair is
            // highlighted for type 1, 2 or 3 and none for any other value.
            ViewBindingAdapter.setBackground(this.mboundView13, mboundView13Background);
            ViewBindingAdapter.setBackground(this.mboundView14, mboundView14Background);
            ViewBindingAdapter.setBackground(this.mboundView16, mboundView16Background);
            ViewBindingAdapter.setBackground(this.mboundView17, mboundView17Background);
            ViewBindingAdapter.setBackground(this.mboundView19, mboundView19Background);
            ViewBindingAdapter.setBackground(this.mboundView20, mboundView20Background);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            // rlSheetHeaderSellectView follows showEditHeadView: VISIBLE when true, GONE when
            // false or unset.
            this.rlSheetHeaderSellectView.setVisibility(rlSheetHeaderSellectViewVisibility);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            // The integer from deleteViewVisibility is applied unchanged.
            this.tvDelete.setVisibility(tvDeleteVisibility);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // each map type item reports its own type to the view model
        switch (sourceId) {
            // mViewModel is read when the click happens, so a click with no view model set is
            // ignored. A source id other than 1, 2 or 3 does nothing.
            case 1: {
                cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    // Sends the same numbers that executeBindings compares currentMapType with.
                    // Row mboundView12 sends 1, which matches the pair 13/14 highlighted for type
                    // 1.
                    viewModel.onClickMapTypeItem(1);
                }
                break;
            }
            case 2: {
                cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    // Row mboundView15 sends 2, which matches the pair 16/17 highlighted for type
                    // 2.
                    viewModel.onClickMapTypeItem(2);
                }
                break;
            }
            case 3: {
                cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    // Row mboundView18 sends 3, which matches the pair 19/20 highlighted for type
                    // 3.
                    viewModel.onClickMapTypeItem(3);
                }
                break;
            }
        }
    }
}
