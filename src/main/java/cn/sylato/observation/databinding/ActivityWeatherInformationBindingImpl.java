/*
 * Concrete binding for the weather information screen. It fills the abstract class's view fields
 * from one pass over the inflated tree and passes all rebinding to the included title bar, since
 * the layout has no variables. Dirty state lives in mDirtyFlags, guarded by the object lock:
 * invalidateAll and onFieldChange set bits, and executeBindings clears them, then runs the title
 * bar's pending bindings. Constructor order matters, because super assigns topBar, which the later
 * calls to setContainedBinding and invalidateAll use.
 */
package cn.sylato.observation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.observation.BR;

public class ActivityWeatherInformationBindingImpl extends ActivityWeatherInformationBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 19 slots: the root at 0, the title bar include at 1, and the 17 id-only views at 2 to
        // 18. For example, weather_forecast_page goes to slot 14, which is cast to ViewPager2
        // below.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.observation.R.layout.detail_title_view});
        // Slot numbers here must stay unique, below 19, and in step with the casts in the private
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.observation.R.id.weather_icon, 2);
        sViewsWithIds.put(cn.sylato.observation.R.id.weather_code_temperature, 3);
        sViewsWithIds.put(cn.sylato.observation.R.id.time, 4);
        sViewsWithIds.put(cn.sylato.observation.R.id.location, 5);
        sViewsWithIds.put(cn.sylato.observation.R.id.wind_desc, 6);
        sViewsWithIds.put(cn.sylato.observation.R.id.rain, 7);
        sViewsWithIds.put(cn.sylato.observation.R.id.humidity, 8);
        sViewsWithIds.put(cn.sylato.observation.R.id.pressure, 9);
        sViewsWithIds.put(cn.sylato.observation.R.id.sunrise_sunset_time, 10);
        sViewsWithIds.put(cn.sylato.observation.R.id.animal_activity_desc, 11);
        sViewsWithIds.put(cn.sylato.observation.R.id.hour_forecast_tab, 12);
        sViewsWithIds.put(cn.sylato.observation.R.id.day_forecast_tab, 13);
        sViewsWithIds.put(cn.sylato.observation.R.id.weather_forecast_page, 14);
        sViewsWithIds.put(cn.sylato.observation.R.id.animal_activity_forecast_title, 15);
        sViewsWithIds.put(cn.sylato.observation.R.id.animal_activity_forecast_list, 16);
        sViewsWithIds.put(cn.sylato.observation.R.id.activity_summary, 17);
        sViewsWithIds.put(cn.sylato.observation.R.id.more_analysis, 18);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * -1 sets every bit, meaning dirty before the first invalidateAll. Afterwards, 0x1 flags a
     * title bar change and 0x2 a full rebind.
     */
    private long mDirtyFlags = -1L;

    public ActivityWeatherInformationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Mapping happens once, here, before any field is assigned.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private ActivityWeatherInformationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observed slot 0 for the title bar.
        super(bindingComponent, root, 1
            , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (androidx.viewpager2.widget.ViewPager2) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's mapping tag is no longer needed once the array is built; setRootTag then ties
        // the view to this binding.
        this.mboundView0.setTag(null);
        // Must follow super, which sets topBar. From here on, a title bar change calls
        // onFieldChange with local field 0.
        setContainedBinding(this.topBar);
        setRootTag(root);
        // Leaves the flags at 0x2 with a rebind scheduled, so the first frame runs
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment, not OR, because a full rebind includes any single-field bit.
            mDirtyFlags = 0x2L;
        }
        topBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Trace: right after construction the flags are 0x2, so this returns true. After
            // executeBindings they are 0, and the answer is the title bar's own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return topBar.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the title bar observes with the same owner as this binding.
        topBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns true, which makes the base class schedule a rebind, only for a BR._all change of
        // local field 0. Anything else returns false.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The whole binding pass is handed to the title bar; this layout binds nothing itself.
        executeBindingsOn(topBar);
    }
}
