/*
 * Data-binding class for a fragment layout with a cloud video list, search, calendar and
 * empty-state views; only one property, the progress bar's visibility, is driven by the view
 * model. The constructor maps the inflated view tree into a 49-slot array and passes typed views
 * to the base binding, wrapping the views in slots 3 and 4 in their own bindings. Setting the view
 * model, or a change in its observed loadingVisibility field, sets a dirty bit and requests a
 * rebind. executeBindings then takes and clears the bits under a lock and applies the visibility
 * to the progress bar.
 */
package cn.sylato.ubox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;

public class FragmentLiveCloudListMvBindingImpl extends FragmentLiveCloudListMvBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its fixed slot in the bindings array; slots 0 to 2 are not listed
        // because mapBindings finds those views by their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_title, 3);
        sViewsWithIds.put(R.id.player_layout_cloud_marketing, 4);
        sViewsWithIds.put(R.id.ai_search_main_rl, 5);
        sViewsWithIds.put(R.id.search_bg, 6);
        sViewsWithIds.put(R.id.search_edit, 7);
        sViewsWithIds.put(R.id.search_word_clear_ic, 8);
        sViewsWithIds.put(R.id.search_btn, 9);
        sViewsWithIds.put(R.id.event_date_rl, 10);
        sViewsWithIds.put(R.id.top_select_tv, 11);
        sViewsWithIds.put(R.id.top_delete_tv, 12);
        sViewsWithIds.put(R.id.last_day, 13);
        sViewsWithIds.put(R.id.event_date, 14);
        sViewsWithIds.put(R.id.next_day, 15);
        sViewsWithIds.put(R.id.iv_filter, 16);
        sViewsWithIds.put(R.id.ai_clean_ic, 17);
        sViewsWithIds.put(R.id.ai_search_ic, 18);
        sViewsWithIds.put(R.id.event_list_rl, 19);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 20);
        sViewsWithIds.put(R.id.video_list, 21);
        sViewsWithIds.put(R.id.video_empty_ll, 22);
        sViewsWithIds.put(R.id.video_empty_img, 23);
        sViewsWithIds.put(R.id.video_tip_txt, 24);
        sViewsWithIds.put(R.id.tvEmptyContact, 25);
        sViewsWithIds.put(R.id.tvEmptyPay, 26);
        sViewsWithIds.put(R.id.fl_no_video_big, 27);
        sViewsWithIds.put(R.id.iv_no_video_big, 28);
        sViewsWithIds.put(R.id.tv_no_video_big, 29);
        sViewsWithIds.put(R.id.no_service_ll, 30);
        sViewsWithIds.put(R.id.service_img, 31);
        sViewsWithIds.put(R.id.open_service_tv, 32);
        sViewsWithIds.put(R.id.bottom_ll, 33);
        sViewsWithIds.put(R.id.cbSelectAllVideo, 34);
        sViewsWithIds.put(R.id.download_tv, 35);
        sViewsWithIds.put(R.id.delete_tv, 36);
        sViewsWithIds.put(R.id.event_cal_ll, 37);
        sViewsWithIds.put(R.id.date_select_rl, 38);
        sViewsWithIds.put(R.id.last_month, 39);
        sViewsWithIds.put(R.id.calendar_title, 40);
        sViewsWithIds.put(R.id.next_month, 41);
        sViewsWithIds.put(R.id.calendarView, 42);
        sViewsWithIds.put(R.id.ai_search_word_container, 43);
        sViewsWithIds.put(R.id.search_word_bg, 44);
        sViewsWithIds.put(R.id.search_history_container, 45);
        sViewsWithIds.put(R.id.search_history_delete, 46);
        sViewsWithIds.put(R.id.history_flexbox_layout, 47);
        sViewsWithIds.put(R.id.suggest_flexbox_layout, 48);
    }

    public FragmentLiveCloudListMvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 49 is the array length, covering slots 0 through 48, the highest slot used in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
    }
    private FragmentLiveCloudListMvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable fields this binding can watch, matching local field id
        // 0 in onFieldChange; arguments must follow the base constructor's order, and an absent
        // include slot yields a null nested binding.
        super(bindingComponent, root, 1
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.TextView) bindings[40]
            , (com.haibin.calendarview.CalendarView) bindings[42]
            , (android.widget.CheckBox) bindings[34]
            , (android.widget.RelativeLayout) bindings[38]
            , (android.widget.TextView) bindings[36]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[35]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[27]
            , (com.google.android.flexbox.FlexboxLayout) bindings[47]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[32]
            , bindings[4] != null ? cn.sylato.player.databinding.PlayerLayoutCloudMarketingBinding.bind((android.view.View) bindings[4]) : null
            , (android.view.View) bindings[6]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.EditText) bindings[7]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[31]
            , (com.google.android.flexbox.FlexboxLayout) bindings[48]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[20]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[11]
            , bindings[3] != null ? cn.sylato.player.databinding.PlayerCloudListTitleBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[29]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ListView) bindings[21]
            , (android.widget.TextView) bindings[24]
            );
        // Clears the binding tags that mapBindings used to locate these three views, once they are
        // held in fields.
        this.MyprogressBar.setTag(null);
        this.deviceSetRoot.setTag(null);
        this.topRl.setTag(null);
        // Links the root view to this binding so later lookups from the view return it.
        setRootTag(root);
        // Marks a pending rebind so the first executeBindings pass runs even if no view model is
        // ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x4 falls inside the 0x7 mask checked in
                // executeBindings, so every binding is reapplied.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial one, means a rebind has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is handled; any other id returns false so the caller knows it was
        // not consumed, and a value of the wrong type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((LiveCloudListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LiveCloudListViewModel ViewModel) {
        // The field is written outside the lock; only the flag update is guarded, and
        // requestRebind schedules the pass that reads it.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the observable registered by updateRegistration(0, ...) in
                // executeBindings.
                return onChangeViewModelLoadingVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoadingVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewModelLoadingVisibility, int fieldId) {
        // ObservableField reports value changes with BR._all, so that case marks flag 0x1; any
        // other field id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing together under the lock means changes arriving during this pass
            // set fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when the view model or its field is null; 0 is View.VISIBLE, so with no view
        // model the progress bar is shown.
        int androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingVisibility = 0;
        java.lang.Integer viewModelLoadingVisibilityGet = null;
        androidx.databinding.ObservableField<java.lang.Integer> ViewModelLoadingVisibility = null;
        LiveCloudListViewModel viewModel = mViewModel;

        // Mask 0x7 joins all three flags, so a new view model, a field change or a full
        // invalidation each re-read the value.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.loadingVisibility
                    ViewModelLoadingVisibility = viewModel.loadingVisibility;
                }
                // Passing null here drops the old registration, so when the view model is replaced
                // the listener moves to the new field.
                updateRegistration(0, ViewModelLoadingVisibility);


                if (ViewModelLoadingVisibility != null) {
                    // read viewModel.loadingVisibility.get()
                    viewModelLoadingVisibilityGet = ViewModelLoadingVisibility.get();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loadingVisibility.get())
                androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingVisibilityGet);
        }
        // Example: setViewModel sets 0x2, and 0x2 & 0x7 is nonzero, so the unboxed visibility is
        // applied to the progress bar.
        if ((dirtyFlags & 0x7L) != 0) {

            this.MyprogressBar.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loadingVisibility
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
