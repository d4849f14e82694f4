/*
 * Binds the views of the data analysis screen, which has no variables and one included title bar,
 * and keeps that nested binding in step with this one. Construction walks the inflated tree once
 * into an array and hands each slot to the base class. It then registers the title bar as local
 * field 0 and marks everything dirty. mDirtyFlags is the shared state: invalidateAll and
 * onFieldChange set bits under the object lock, hasPendingBindings reads them, and executeBindings
 * clears them before running the title bar's own pending bindings.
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

public class ActivityDataAnalysisBindingImpl extends ActivityDataAnalysisBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 23 is the length of the array mapBindings fills: slot 0 for the root, slot 1 for the
        // included title bar, and slots 2 to 22 for the 21 views listed below by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(23);
        // The include sits inside the view at slot 0, and its binding, built from
        // detail_title_view, lands in slot 1.
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.observation.R.layout.detail_title_view});
        // Each entry maps a view id to its slot in the array. Slots must stay unique, below 23,
        // and in step with the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.observation.R.id.device_name_monthly, 2);
        sViewsWithIds.put(cn.sylato.observation.R.id.device_location_monthly, 3);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_monthly, 4);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_monthly_text, 5);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_monthly_icon, 6);
        sViewsWithIds.put(cn.sylato.observation.R.id.chart_monthly, 7);
        sViewsWithIds.put(cn.sylato.observation.R.id.device_name_hourly, 8);
        sViewsWithIds.put(cn.sylato.observation.R.id.device_location_hourly, 9);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_hourly_year, 10);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_hourly_year_text, 11);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_hourly_year_icon, 12);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_hourly_month, 13);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_hourly_month_text, 14);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_hourly_month_icon, 15);
        sViewsWithIds.put(cn.sylato.observation.R.id.chart_hourly, 16);
        sViewsWithIds.put(cn.sylato.observation.R.id.device_name_climate, 17);
        sViewsWithIds.put(cn.sylato.observation.R.id.device_location_climate, 18);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_climate_wind, 19);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_climate_precipitation, 20);
        sViewsWithIds.put(cn.sylato.observation.R.id.filter_btn_climate_temperature, 21);
        sViewsWithIds.put(cn.sylato.observation.R.id.chart_climate, 22);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts at -1, with every bit set, so pending work is reported even before the constructor's
     * invalidateAll. In use, bit 0x1 marks a title bar change and 0x2 a full rebind.
     */
    private long mDirtyFlags = -1L;

    public ActivityDataAnalysisBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns the 23-slot array that the private constructor
        // unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private ActivityDataAnalysisBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, used by the title bar. The casts rely on
        // the slot numbers in the static block: slot 1 must hold the title bar binding, and slots
        // 7, 16 and 22 the chart views.
        super(bindingComponent, root, 1
            , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (com.github.aachartmodel.aainfographics.aachartcreator.AAChartView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (com.github.aachartmodel.aainfographics.aachartcreator.AAChartView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (com.github.aachartmodel.aainfographics.aachartcreator.AAChartView) bindings[22]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the plain tag the layout set on the root for mapping; setRootTag then links the
        // root view to this binding.
        this.mboundView0.setTag(null);
        // Makes the title bar a child binding, so its changes reach onFieldChange as local field
        // 0. It must follow the super call, which assigns topBar.
        setContainedBinding(this.topBar);
        setRootTag(root);
        // Runs last, after topBar is set, because invalidateAll also invalidates the title bar.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The flags are replaced by 0x2 rather than OR-ed, since a full rebind already covers
            // a pending title bar bit.
            mDirtyFlags = 0x2L;
        }
        topBar.invalidateAll();
        // requestRebind schedules executeBindings instead of running it now, so several
        // invalidations before the next frame cost one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are checked first under the lock; only when they are 0 does the answer
            // come from the title bar.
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
        // The title bar gets the same owner as this binding, so both observe with one lifecycle.
        topBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-object change (BR._all) of local field 0 sets bit 0x1 and returns true,
        // which asks the base class for a rebind. Any other field id returns false and marks
        // nothing.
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
            // Flags are cleared before the work, under the lock, so a change arriving during the
            // pass sets its bit again and is not lost.
            mDirtyFlags = 0;
        }
        // No view in this layout takes an expression, so the only work is running the title bar's
        // pending bindings.
        executeBindingsOn(topBar);
    }
}
