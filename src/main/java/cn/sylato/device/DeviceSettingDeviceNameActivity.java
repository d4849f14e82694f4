/*
 * Lets the user rename a device. initData reads the "device_uid" extra, looks the device up
 * through DeviceManagerment and copies its nickname into the view model's deviceName. The arrow
 * icon toggles a popup list of preset names anchored under the name input, and picking a preset
 * overwrites deviceName. The view model's toast and finish events are observed here, and saving is
 * left to the view model's apply command.
 */
package cn.sylato.device;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingDeviceNameBinding;
import cn.sylato.util.ActivityManager;

import com.cysatec.manager.DeviceManagerment;

import java.util.Arrays;
import java.util.List;

public class DeviceSettingDeviceNameActivity extends BaseCommActivity<ActivitySettingDeviceNameBinding, DeviceSettingDeviceNameViewModel> {

    // 最多显示 3 个备选项
    private static final int MAX_DROPDOWN_ROWS = 3;
    /**
     * Rebuilt on every open and kept so a second arrow tap can dismiss it and onDestroy can close
     * it.
     */
    private PopupWindow popupWindow;
    /**
     * Filled in initView; a clicked row's position is used directly as an index into this list.
     */
    private List<String> nameOptions;

    /** 根据 adapter 实际行数算出高度，最多 3 行；用测量项高度而非行高×行数 */
    private int getDropdownHeight(ListAdapter adapter, ListView listView) {
        // The height covers at most MAX_DROPDOWN_ROWS rows, so the ten preset names give 3 rows
        // and the rest scroll; an empty adapter yields 0.
        int count = Math.min(MAX_DROPDOWN_ROWS, adapter.getCount());
        if (count <= 0) return 0;
        // Only the first row is measured, because the adapter gives every row the same fixed
        // height.
        View firstItem = adapter.getView(0, null, listView);
        int width = ((ActivitySettingDeviceNameBinding) binding).nameInputLayout.getWidth();
        firstItem.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = firstItem.getMeasuredHeight();
        ViewGroup.LayoutParams lp = firstItem.getLayoutParams();
        // The adapter sets an explicit row height of dp_78 in pixels, so that value wins over the
        // measured one; if dp_78 resolves to 156 px, the result is 3 × 156 = 468 px.
        if (lp != null && lp.height > 0) {
            itemHeight = lp.height;
        }
        return itemHeight * count;
    }

    /** 与 @dimen/dp_78 一致的行高 */
    private int getRowHeight() {
        // Called by the adapter's getView for every row, so all rows share one height.
        return getResources().getDimensionPixelSize(R.dimen.dp_78);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_device_name;
    }

    @Override
    public int initVariableId() {
        return cn.sylato.settings.BR.viewModel;
    }


    @Override
    public void initData() {
        super.initData();
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        if (viewModel.device != null) {
            if(viewModel.device.deviceInfo != null) {
                // The nickname is copied only when both device and deviceInfo exist; otherwise
                // deviceName keeps its initial empty string.
                viewModel.deviceName.set(viewModel.device.deviceInfo.nickName);
            }
        }

    }

    @Override
    public void initViewObservable() {
        viewModel.uc.showToastEvent.observe(this, text-> {
            // The success toast is recognised by exact text match against the string the view
            // model sends, and it gets the extra argument 2; every other message uses the default
            // call.
            if(text.equals(getString(R.string.main_share_change_successful))) {
                showToast(text, 2);
            } else {
                showToast(text);
            }
        });
        viewModel.uc.finishEvent.observe(this, text-> {
            finish();
        });
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_change_the_name_of_the_device));
        // Arrays.asList gives a fixed-size list, and its order is the order shown in the dropdown.
        nameOptions = Arrays.asList(
                getString(R.string.comm_frontdoor),
                getString(R.string.comm_livingroom),
                getString(R.string.comm_backdoor),
                getString(R.string.add_home),
                getString(R.string.add_yard),
                getString(R.string.add_farm),
                getString(R.string.add_warehouse),
                getString(R.string.add_construction_site),
                getString(R.string.add_garage),
                getString(R.string.add_dock)
        );
        binding.ivNameArrow.setOnClickListener(v -> showNameDropdown());
    }

    private void showNameDropdown() {
        // 如果已经显示，隐藏
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // The arrow points up while the list is open; the dismiss listener turns it back to 0.
        binding.ivNameArrow.setRotation(180f);

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        final int bgColor = ContextCompat.getColor(this, R.color.white_or_black_222);

        // 自定义 Adapter，把每一项高度设为 dimen 中的 dp_78，并设置文本样式
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the cast holds, and recycled
                // views are restyled on each call.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                int h = DeviceSettingDeviceNameActivity.this.getRowHeight();
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                Resources resources = DeviceSettingDeviceNameActivity.this.getResources();
                tv.setPadding(resources.getDimensionPixelSize(R.dimen.dp_24), 0, resources.getDimensionPixelSize(R.dimen.dp_24), 0);
                tv.setTextColor(ContextCompat.getColor(DeviceSettingDeviceNameActivity.this, R.color.comm_text_black_cc_or_white));
                // getDimension already returns pixels, so the size is applied in PX to avoid
                // scaling it a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_28));
                tv.setBackgroundResource(R.drawable.view_selected_bg);
                return tv;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // This only fills the field; nothing is sent to the server until the apply command
            // runs.
            viewModel.deviceName.set(nameOptions.get(position));
            if (popupWindow != null) popupWindow.dismiss();
        });

        // Read on a user tap, after layout has happened, so the width is the input row's real
        // width and the popup lines up with it.
        int width = binding.nameInputLayout.getWidth();
        int realHeight = getDropdownHeight(adapter, listView);
        // A focusable popup takes touches and the back key; with a background drawable and outside
        // touch enabled, tapping elsewhere dismisses it.
        popupWindow = new PopupWindow(listView, width, realHeight, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(bgColor));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> binding.ivNameArrow.setRotation(0f));
        // 提升阴影/层级
        popupWindow.setElevation(getResources().getDimensionPixelSize(R.dimen.dp_8));
        popupWindow.showAsDropDown(binding.nameInputLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityManager so the view model's background handler can finish this
        // screen by class; initView runs after super.onCreate because it uses binding.
        ActivityManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void onDestroy() {
        // Closes an open popup first so its window does not outlive the activity it is attached
        // to.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
