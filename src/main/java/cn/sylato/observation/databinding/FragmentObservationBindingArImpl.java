/*
 * Binds the observation fragment's views to an ObservationViewModel: setViewModel stores the
 * model, and executeBindings copies its LiveData and ObservableField values into the views'
 * visibility, background drawables and rotation. The model's click commands are attached to views,
 * and three rows report taps as onClickMapTypeItem(1), (2) or (3). Each observed value owns one
 * bit of mDirtyFlags. onFieldChange, setViewModel and invalidateAll set bits and request a rebind.
 * executeBindings then takes and clears the bits under the object lock and refreshes only the
 * views that depend on a set bit.
 */
package cn.sylato.observation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.observation.BR;
import cn.sylato.observation.R;

/**
 * Implements the click Listener so the three map-type rows can send taps back through
 * _internalCallbackOnClick with an int source id instead of three separate listener classes.
 */
public class FragmentObservationBindingArImpl extends FragmentObservationBinding implements cn.sylato.observation.generated.callback.OnClickListener.Listener {

    /**
     * Stays null because the layout binds no included layouts, so mapBindings has no include table
     * to follow.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id that is looked up by id to its slot in the bindings array; the shown
     * entries fill slots 25 through 58.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slots here continue after 0 to 24, which the constructor takes as views that carry
        // binding expressions, so the full array has 59 entries (0 to 58).
        sViewsWithIds = new android.util.SparseIntArray();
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
        sViewsWithIds.put(R.id.tv_pig_tips, 44);
        sViewsWithIds.put(R.id.iv_pig_open, 45);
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
     * Each mboundViewN holds bindings[N] for a view that has no id-based field in the superclass;
     * the number is its slot in the array.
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
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Created once in the constructor with ids 1, 2 and 3, and attached to mboundView12, 15 and 18
     * whenever the full-invalidation bit 0x200 is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * One bit per dependency, following the flag mapping at the end of the class: bits 0 to 7 are
     * the observed view-model fields, 0x100 is the view-model reference itself and 0x200 is full
     * invalidation; the constructor's invalidateAll replaces this -1 start value with 0x200.
     */
    private long mDirtyFlags = -1L;

    /**
     * Lets mapBindings walk the inflated root and fill a 59-slot array, using the sViewsWithIds
     * table, before the private constructor unpacks it.
     */
    public FragmentObservationBindingArImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 59, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its expected widget type, so a layout change that moves a view to another
     * slot or type fails here with a ClassCastException.
     */
    private FragmentObservationBindingArImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of local field ids (0 to 7) that updateLiveDataRegistration and
        // updateRegistration use later, matching the eight cases in onFieldChange.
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
            , (android.widget.ImageView) bindings[45]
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
            , (android.widget.TextView) bindings[44]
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
        // Clears the tags that mapBindings read to find each bound view, so those tags are not
        // left on the views once the references are held in fields.
        this.ivDisplayMarkers.setTag(null);
        this.ivDisplayWeather.setTag(null);
        this.ivHunterEditHead.setTag(null);
        this.ivHunterMapType.setTag(null);
        this.ivHunterOrientation.setTag(null);
        this.llSheetMapTypeSelView.setTag(null);
        this.llSheetNavigationView.setTag(null);
        this.llWeatherMainLayout.setTag(null);
        // Views with expressions but no superclass field are stored here from the same array
        // slots, and their tags are cleared the same way.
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
        // Ties this binding object to the root view, so the library can later find it from that
        // view.
        setRootTag(root);
        // listeners
        mCallback2 = new cn.sylato.observation.generated.callback.OnClickListener(this, 2);
        mCallback1 = new cn.sylato.observation.generated.callback.OnClickListener(this, 1);
        mCallback3 = new cn.sylato.observation.generated.callback.OnClickListener(this, 3);
        // Sets the full-invalidation bit and schedules the first executeBindings pass, so every
        // view is filled even before a view model is set.
        invalidateAll();
    }

    /**
     * Marks every binding stale by replacing all pending bits with 0x200. Because executeBindings
     * ORs 0x200 into each block's mask (0x300 and up), every block runs on the next pass,
     * including the listener block that needs 0x200 alone.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 512L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is pending, for example straight after construction or after a
     * field change that executeBindings has not yet handled.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only the viewModel variable id and returns false for any other id, so a caller can
     * tell that an unknown variable was ignored; a non-ObservationViewModel value for that id
     * throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.observation.viewmodel.ObservationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only bit 0x100 is set here, not 0x200, so the next pass rereads every view-model field and
     * command but leaves the three map-type click listeners as they are; those listeners read
     * mViewModel at tap time anyway.
     */
    @Override
    public void setViewModel(@Nullable cn.sylato.observation.viewmodel.ObservationViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The lock is shared with the onChange handlers and executeBindings, so a bit set here
            // cannot be lost while executeBindings swaps the flags to zero.
            mDirtyFlags |= 0x100L;
        }
        // Notifies observers of this binding that the viewModel property changed, then schedules
        // the rebind that picks up the new model.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Called when a registered observable changes; localFieldId is the index given to
     * updateLiveDataRegistration or updateRegistration in executeBindings, so case N matches flag
     * bit 1 << N.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // An unknown id falls through and returns false, which leaves the flags untouched and
        // requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentMapType((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelShowEditHeadView((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelShowNavigationView((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelShowWeatherBoard((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelDeleteViewVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelShowMapTypeView((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelShowAnimalHead((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelOrientationData((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets its field's bit only when fieldId equals BR._all and returns true so a
     * rebind follows; for any other fieldId it returns false and the view is not refreshed.
     */
    private boolean onChangeViewModelCurrentMapType(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelCurrentMapType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowEditHeadView(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowEditHeadView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowNavigationView(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowNavigationView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowWeatherBoard(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowWeatherBoard, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Backed by an ObservableField rather than LiveData, yet it uses the same BR._all check and
     * its own bit, 0x10.
     */
    private boolean onChangeViewModelDeleteViewVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewModelDeleteViewVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowMapTypeView(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowMapTypeView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowAnimalHead(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowAnimalHead, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 is the last per-field bit; bits 0x100 and 0x200 are reserved for the view-model
     * reference and full invalidation.
     */
    private boolean onChangeViewModelOrientationData(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewModelOrientationData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs each compute block whose mask matches the snapshot of dirty bits, then applies the
     * results to views under the same masks, so a view is written only from a value computed in
     * the same pass. Example: if only showWeatherBoard changed (0x8), only the 0x308 block reads
     * its value and only ivDisplayWeather and llWeatherMainLayout are updated.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a change that arrives during
            // this pass sets a fresh bit and triggers the next pass, instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass uses one model even if setViewModel runs at the
        // same time; every read below checks it for null.
        cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
        float viewModelOrientationDataGetValue = 0.0F;
        int viewModelShowEditHeadViewViewVISIBLEViewGONE = 0;
        int viewModelShowNavigationViewViewVISIBLEViewGONE = 0;
        int viewModelShowWeatherBoardViewVISIBLEViewINVISIBLE = 0;
        int viewModelShowMapTypeViewViewVISIBLEViewGONE = 0;
        int viewModelDeleteViewVisibility = 0;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdDelete = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdDisplayWeather = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdDisplayEditHeadView = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdCloseMapTypeView = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdDisplayAnimalMarker = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelOnClickWeatherMore = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdDisplayMapTypeView = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdApply = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdCloseEditHeadView = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.Integer> viewModelOnClickCmdCloseNavigationView = null;
        android.graphics.drawable.Drawable viewModelCurrentMapTypeNormalBackground = null;
        android.graphics.drawable.Drawable viewModelCurrentMapTypeNormalHead = null;
        android.graphics.drawable.Drawable viewModelCurrentMapTypeSecondBackground = null;
        android.graphics.drawable.Drawable viewModelCurrentMapTypeSecondHead = null;
        android.graphics.drawable.Drawable viewModelCurrentMapTypeThirdBackground = null;
        android.graphics.drawable.Drawable viewModelCurrentMapTypeThirdHead = null;
        android.graphics.drawable.Drawable viewModelShowWeatherBoardDrawable = null;
        android.graphics.drawable.Drawable viewModelShowMapTypeViewDrawable = null;
        android.graphics.drawable.Drawable viewModelShowAnimalHeadDrawable = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelCurrentMapType = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowEditHeadView = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowNavigationView = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowWeatherBoard = null;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelDeleteView = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowMapTypeView = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShowAnimalHead = null;
        androidx.lifecycle.LiveData<java.lang.Float> viewModelOrientationData = null;

        // 0x3ff covers all ten flag bits; the compute blocks run only if at least one of them is
        // set.
        if ((dirtyFlags & 0x3ffL) != 0) {

            // The click commands are plain fields, not observables, so they are reread only when
            // the model is replaced or all bindings are invalidated; assigning a new command on
            // the same model has no effect until then.
            if ((dirtyFlags & 0x300L) != 0) {

                    // With a null model every command stays null and is bound that way, and every
                    // LiveData local stays null, so its registration is removed.
                    if (viewModel != null) {
                        // read viewModel.OnClickCmdDelete
                        viewModelOnClickCmdDelete = viewModel.OnClickCmdDelete;
                        // read viewModel.OnClickCmdDisplayWeather
                        viewModelOnClickCmdDisplayWeather = viewModel.OnClickCmdDisplayWeather;
                        // read viewModel.OnClickCmdDisplayEditHeadView
                        viewModelOnClickCmdDisplayEditHeadView = viewModel.OnClickCmdDisplayEditHeadView;
                        // read viewModel.OnClickCmdCloseMapTypeView
                        viewModelOnClickCmdCloseMapTypeView = viewModel.OnClickCmdCloseMapTypeView;
                        // read viewModel.OnClickCmdDisplayAnimalMarker
                        viewModelOnClickCmdDisplayAnimalMarker = viewModel.OnClickCmdDisplayAnimalMarker;
                        // read viewModel.OnClickWeatherMore
                        viewModelOnClickWeatherMore = viewModel.OnClickWeatherMore;
                        // read viewModel.OnClickCmdDisplayMapTypeView
                        viewModelOnClickCmdDisplayMapTypeView = viewModel.OnClickCmdDisplayMapTypeView;
                        // read viewModel.OnClickCmdApply
                        viewModelOnClickCmdApply = viewModel.OnClickCmdApply;
                        // read viewModel.OnClickCmdCloseEditHeadView
                        viewModelOnClickCmdCloseEditHeadView = viewModel.OnClickCmdCloseEditHeadView;
                        // read viewModel.OnClickCmdCloseNavigationView
                        viewModelOnClickCmdCloseNavigationView = viewModel.OnClickCmdCloseNavigationView;
                    }
            }
            // Each mask pairs one field bit with 0x300; here 0x301 means currentMapType changed,
            // the model was replaced or everything was invalidated.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.currentMapType
                        viewModelCurrentMapType = viewModel.currentMapType;
                    }
                    // Observes the current LiveData under local id 0, replacing any observer held
                    // on a previous model's LiveData; passing null drops the observation.
                    updateLiveDataRegistration(0, viewModelCurrentMapType);

                    // read viewModel.currentMapType.getValue()
                    int viewModelCurrentMapTypeGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCurrentMapType != null ? viewModelCurrentMapType.getValue() : null);
                    // safeUnbox turns a null LiveData or null value into 0, which matches none of
                    // 1, 2 or 3, so all six map-type views get the transparent drawable.
                    boolean viewModelCurrentMapTypeIsSecond = viewModelCurrentMapTypeGetValue == 2;
                    boolean viewModelCurrentMapTypeIsThird = viewModelCurrentMapTypeGetValue == 3;
                    boolean viewModelCurrentMapTypeIsNormal = viewModelCurrentMapTypeGetValue == 1;
                // These blocks only record, in the local copy of the flags, which arm of each
                // comparison was taken; the drawables below are chosen directly from the booleans.
                if((dirtyFlags & 0x301L) != 0) {
                    if(viewModelCurrentMapTypeIsSecond) {
                            dirtyFlags |= 0x800000L;
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0x301L) != 0) {
                    if(viewModelCurrentMapTypeIsThird) {
                            dirtyFlags |= 0x800000000L;
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000L;
                            dirtyFlags |= 0x40000L;
                    }
                }
                if((dirtyFlags & 0x301L) != 0) {
                    if(viewModelCurrentMapTypeIsNormal) {
                            dirtyFlags |= 0x200000000L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                            dirtyFlags |= 0x10000L;
                    }
                }

                    // selected item gets the highlighted frame and head marker, the others stay transparent
                    viewModelCurrentMapTypeSecondHead = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView17.getContext(), ((viewModelCurrentMapTypeIsSecond) ? (R.drawable.ic_hunter_head_sel) : (R.drawable.bg_transparent)));
                    // Example: a currentMapType of 2 gives mboundView16 the selected frame and
                    // mboundView17 the selected head, while mboundView13, 14, 19 and 20 get the
                    // transparent drawable.
                    viewModelCurrentMapTypeSecondBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView16.getContext(), ((viewModelCurrentMapTypeIsSecond) ? (R.drawable.bg_map_selected) : (R.drawable.bg_transparent)));
                    viewModelCurrentMapTypeThirdHead = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView20.getContext(), ((viewModelCurrentMapTypeIsThird) ? (R.drawable.ic_hunter_head_sel) : (R.drawable.bg_transparent)));
                    viewModelCurrentMapTypeThirdBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView19.getContext(), ((viewModelCurrentMapTypeIsThird) ? (R.drawable.bg_map_selected) : (R.drawable.bg_transparent)));
                    viewModelCurrentMapTypeNormalBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView13.getContext(), ((viewModelCurrentMapTypeIsNormal) ? (R.drawable.bg_map_selected) : (R.drawable.bg_transparent)));
                    viewModelCurrentMapTypeNormalHead = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView14.getContext(), ((viewModelCurrentMapTypeIsNormal) ? (R.drawable.ic_hunter_head_sel) : (R.drawable.bg_transparent)));
            }
            // showEditHeadView maps true to VISIBLE and false or null to GONE for
            // rlSheetHeaderSellectView.
            if ((dirtyFlags & 0x302L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showEditHeadView
                        viewModelShowEditHeadView = viewModel.showEditHeadView;
                    }
                    updateLiveDataRegistration(1, viewModelShowEditHeadView);

                    // read viewModel.showEditHeadView.getValue()
                    boolean viewModelShowEditHeadViewGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowEditHeadView != null ? viewModelShowEditHeadView.getValue() : null);
                // Like the map-type blocks, this only records the branch taken in the local flags;
                // the visibility below is computed from the boolean itself.
                if((dirtyFlags & 0x302L) != 0) {
                    if(viewModelShowEditHeadViewGetValue) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }

                    // read viewModel.showEditHeadView.getValue() ? View.VISIBLE : View.GONE
                    viewModelShowEditHeadViewViewVISIBLEViewGONE = ((viewModelShowEditHeadViewGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // showNavigationView drives only llSheetNavigationView, with GONE when the value is
            // false or unset.
            if ((dirtyFlags & 0x304L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showNavigationView
                        viewModelShowNavigationView = viewModel.showNavigationView;
                    }
                    updateLiveDataRegistration(2, viewModelShowNavigationView);

                    // read viewModel.showNavigationView.getValue()
                    boolean viewModelShowNavigationViewGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowNavigationView != null ? viewModelShowNavigationView.getValue() : null);
                if((dirtyFlags & 0x304L) != 0) {
                    if(viewModelShowNavigationViewGetValue) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }

                    // read viewModel.showNavigationView.getValue() ? View.VISIBLE : View.GONE
                    viewModelShowNavigationViewViewVISIBLEViewGONE = ((viewModelShowNavigationViewGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The weather board uses INVISIBLE rather than GONE, so llWeatherMainLayout keeps its
            // layout space while hidden, unlike the other panels.
            if ((dirtyFlags & 0x308L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showWeatherBoard
                        viewModelShowWeatherBoard = viewModel.showWeatherBoard;
                    }
                    updateLiveDataRegistration(3, viewModelShowWeatherBoard);

                    // read viewModel.showWeatherBoard.getValue()
                    boolean viewModelShowWeatherBoardGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowWeatherBoard != null ? viewModelShowWeatherBoard.getValue() : null);
                // Records the branch taken in the local flags for the visibility and drawable pair
                // that follows.
                if((dirtyFlags & 0x308L) != 0) {
                    if(viewModelShowWeatherBoardGetValue) {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x1000L;
                    }
                }

                    // read viewModel.showWeatherBoard.getValue() ? View.VISIBLE : View.INVISIBLE
                    viewModelShowWeatherBoardViewVISIBLEViewINVISIBLE = ((viewModelShowWeatherBoardGetValue) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // The same boolean switches the ivDisplayWeather icon between its selected and
                    // normal drawables, so icon and board stay in step.
                    viewModelShowWeatherBoardDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(ivDisplayWeather.getContext(), ((viewModelShowWeatherBoardGetValue) ? (R.drawable.ic_hunter_show_weather_sel) : (R.drawable.ic_hunter_show_weather_n)));
            }
            // deleteViewVisibility holds a raw visibility constant, not a boolean, so its value
            // goes straight to tvDelete with no mapping.
            if ((dirtyFlags & 0x310L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.deleteViewVisibility
                        viewModelDeleteView = viewModel.deleteViewVisibility;
                    }
                    // An ObservableField is registered with updateRegistration under id 4 instead
                    // of the LiveData variant; a null model removes the registration.
                    updateRegistration(4, viewModelDeleteView);

                    // read viewModel.deleteViewVisibility.get()
                    viewModelDeleteViewVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDeleteView != null ? viewModelDeleteView.get() : null);
            }
            // showMapTypeView controls both the ivHunterMapType icon and the visibility of
            // llSheetMapTypeSelView.
            if ((dirtyFlags & 0x320L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showMapTypeView
                        viewModelShowMapTypeView = viewModel.showMapTypeView;
                    }
                    updateLiveDataRegistration(5, viewModelShowMapTypeView);

                    // read viewModel.showMapTypeView.getValue()
                    boolean viewModelShowMapTypeViewGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowMapTypeView != null ? viewModelShowMapTypeView.getValue() : null);
                if((dirtyFlags & 0x320L) != 0) {
                    if(viewModelShowMapTypeViewGetValue) {
                            dirtyFlags |= 0x2000000L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                            dirtyFlags |= 0x400L;
                    }
                }

                    // The selected icon is shown exactly when the map-type sheet is VISIBLE,
                    // because both come from one read of the same value.
                    viewModelShowMapTypeViewDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(ivHunterMapType.getContext(), ((viewModelShowMapTypeViewGetValue) ? (R.drawable.ic_hunter_map_level_sel) : (R.drawable.ic_hunter_map_level_n)));
                    // read viewModel.showMapTypeView.getValue() ? View.VISIBLE : View.GONE
                    viewModelShowMapTypeViewViewVISIBLEViewGONE = ((viewModelShowMapTypeViewGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // showAnimalHead only swaps the ivDisplayMarkers icon; no visibility depends on it.
            if ((dirtyFlags & 0x340L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showAnimalHead
                        viewModelShowAnimalHead = viewModel.showAnimalHead;
                    }
                    updateLiveDataRegistration(6, viewModelShowAnimalHead);

                    // read viewModel.showAnimalHead.getValue()
                    boolean viewModelShowAnimalHeadGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowAnimalHead != null ? viewModelShowAnimalHead.getValue() : null);
                if((dirtyFlags & 0x340L) != 0) {
                    if(viewModelShowAnimalHeadGetValue) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }

                    viewModelShowAnimalHeadDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(ivDisplayMarkers.getContext(), ((viewModelShowAnimalHeadGetValue) ? (R.drawable.ic_hunter_show_markers_sel) : (R.drawable.ic_hunter_show_markers_n)));
            }
            // orientationData is a Float; a null LiveData or null value unboxes to 0.0f, leaving
            // ivHunterOrientation unrotated.
            if ((dirtyFlags & 0x380L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.orientationData
                        viewModelOrientationData = viewModel.orientationData;
                    }
                    // Registered under id 7, so onFieldChange case 7 sets bit 0x80 when it
                    // changes.
                    updateLiveDataRegistration(7, viewModelOrientationData);

                    // read viewModel.orientationData.getValue()
                    viewModelOrientationDataGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelOrientationData != null ? viewModelOrientationData.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x340L) != 0) {
            // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.ivDisplayMarkers, viewModelShowAnimalHeadDrawable);
        }
        // Rebinds all ten click commands together whenever the model is replaced or everything is
        // invalidated, because they are read together in the 0x300 block.
        if ((dirtyFlags & 0x300L) != 0) {
            // api target 1

            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivDisplayMarkers, viewModelOnClickCmdDisplayAnimalMarker, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivDisplayWeather, viewModelOnClickCmdDisplayWeather, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivHunterEditHead, viewModelOnClickCmdDisplayEditHeadView, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivHunterMapType, viewModelOnClickCmdDisplayMapTypeView, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView11, viewModelOnClickCmdCloseMapTypeView, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView24, viewModelOnClickCmdCloseNavigationView, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView7, viewModelOnClickCmdCloseEditHeadView, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvApply, viewModelOnClickCmdApply, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvDelete, viewModelOnClickCmdDelete, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvWeatherMore, viewModelOnClickWeatherMore, false);
        }
        // Icon and board visibility are applied under the same 0x308 mask that computed them, so
        // neither is written with its zero or null default.
        if ((dirtyFlags & 0x308L) != 0) {
            // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.ivDisplayWeather, viewModelShowWeatherBoardDrawable);
            // When the model is null, the computed value stays 0 only if the block did not run; in
            // the block, false or null gives INVISIBLE, so a null model hides the board.
            this.llWeatherMainLayout.setVisibility(viewModelShowWeatherBoardViewVISIBLEViewINVISIBLE);
        }
        // When showMapTypeView is null or false, the sheet is GONE and the normal icon is shown.
        if ((dirtyFlags & 0x320L) != 0) {
            // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.ivHunterMapType, viewModelShowMapTypeViewDrawable);
            this.llSheetMapTypeSelView.setVisibility(viewModelShowMapTypeViewViewVISIBLEViewGONE);
        }
        // setRotation exists only from API level 11, so the rotation is skipped on earlier builds;
        // the value is in degrees, as View.setRotation expects.
        if ((dirtyFlags & 0x380L) != 0) {
            // api target 11
            if(getBuildSdkInt() >= 11) {

                this.ivHunterOrientation.setRotation(viewModelOrientationDataGetValue);
            }
        }
        // A null model makes this GONE, because the unset boolean unboxes to false.
        if ((dirtyFlags & 0x304L) != 0) {
            // api target 1

            this.llSheetNavigationView.setVisibility(viewModelShowNavigationViewViewVISIBLEViewGONE);
        }
        // Only the full-invalidation bit attaches these listeners. They are set once in practice,
        // since the constructor's invalidateAll sets 0x200, and setViewModel never needs them
        // again because each tap reads mViewModel at that moment.
        if ((dirtyFlags & 0x200L) != 0) {
            // api target 1

            this.mboundView12.setOnClickListener(mCallback1);
            this.mboundView15.setOnClickListener(mCallback2);
            this.mboundView18.setOnClickListener(mCallback3);
        }
        // All six map-type drawables are replaced together, so exactly one row (or none for values
        // other than 1 to 3) shows the selected frame and head.
        if ((dirtyFlags & 0x301L) != 0) {
            // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView13, viewModelCurrentMapTypeNormalBackground);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView14, viewModelCurrentMapTypeNormalHead);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView16, viewModelCurrentMapTypeSecondBackground);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView17, viewModelCurrentMapTypeSecondHead);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView19, viewModelCurrentMapTypeThirdBackground);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView20, viewModelCurrentMapTypeThirdHead);
        }
        // rlSheetHeaderSellectView follows showEditHeadView with GONE when the value is false or
        // unset.
        if ((dirtyFlags & 0x302L) != 0) {
            // api target 1

            this.rlSheetHeaderSellectView.setVisibility(viewModelShowEditHeadViewViewVISIBLEViewGONE);
        }
        // With a null model or null field value the unboxed 0 equals View.VISIBLE, so tvDelete is
        // shown by default.
        if ((dirtyFlags & 0x310L) != 0) {
            // api target 1

            this.tvDelete.setVisibility(viewModelDeleteViewVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id passed when mCallback1, 2 and 3 were created, and it goes to
        // onClickMapTypeItem unchanged; an unknown id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
                // A tap that arrives while no model is set is ignored instead of throwing.
                if (viewModel != null) {
                    viewModel.onClickMapTypeItem(1);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.onClickMapTypeItem(2);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                cn.sylato.observation.viewmodel.ObservationViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.onClickMapTypeItem(3);
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.currentMapType
        flag 1 (0x2L): viewModel.showEditHeadView
        flag 2 (0x4L): viewModel.showNavigationView
        flag 3 (0x8L): viewModel.showWeatherBoard
        flag 4 (0x10L): viewModel.deleteViewVisibility
        flag 5 (0x20L): viewModel.showMapTypeView
        flag 6 (0x40L): viewModel.showAnimalHead
        flag 7 (0x80L): viewModel.orientationData
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
