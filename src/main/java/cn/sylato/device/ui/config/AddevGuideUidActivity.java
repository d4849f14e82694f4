/*
 * Shows the device reset guide screen and hides a debug menu behind two corner areas. Three taps
 * on the top-right area followed by one on the bottom-right area open a list of three test
 * actions. These are: simulating a country code stored through DebugCountryCode, opening
 * CountryCodeBleTestActivity for the current UID, and jumping straight to an add-device result
 * page for a chosen error code. onCreate copies the intent extras into the view model and wires
 * the corner listeners. onPause resets the tap sequence, and onDestroy dismisses the two dialogs
 * held in fields. The dialogs are built in code from small helpers for labels, text fields and dp
 * sizes.
 */
package cn.sylato.device.ui.config;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.main.CountryCodeBleTestActivity;
import cn.sylato.device.ui.result.AddevResultFailCheckActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DebugCountryCode;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SoundPoolUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.eldania.uboxpro.databinding.AddevActivityGuideUidBinding;

/**
 * Registered with ARouter under this path. The layout, binding variable and view model come from
 * the three init methods that follow.
 */
@Route(path = "/device/reset_dev")
public class AddevGuideUidActivity extends BaseDevActivity<AddevActivityGuideUidBinding, AddevResetViewModel> {
    private static final String TAG = "AddevGuideUidAct";

    /** 快捷入口：隐藏区域点击 */
    private int hiddenEntryStep;
    /**
     * Counts top-right taps while hiddenEntryStep is 0; the third tap moves the sequence to step
     * 1.
     */
    private int hiddenEntryClickCount;
    /**
     * Both dialogs are kept in fields so that opening one again is refused while it is showing,
     * and so that onDestroy can dismiss them.
     */
    private AlertDialog debugEntryDialog;
    private AlertDialog countryCodeDialog;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_guide_uid;
    }

    @Override
    public int initVariableId() {
        return BR.ResetVM;
    }

    @Override
    public AddevResetViewModel initViewModel() {
        // The view model comes from DeviceViewModelFactory and is scoped to this activity.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevResetViewModel.class);
    }

    @Override
    public void initViewObservable() {

    }

    public void initView() {
        binding.detailTitle.title.setText(getString(R.string.add_add_device));

        binding.hiddenTopRight.setOnClickListener(v -> onHiddenCornerClick(true));
        binding.hiddenBottomRight.setOnClickListener(v -> onHiddenCornerClick(false));
    }

    public void initExtraData() {
        // Missing extras leave selectUidStr null and the three flags false.
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.needGotoSelType = getIntent().getBooleanExtra("need_goto_sel_type", false);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
    }

    /**
     * Builds a single-line, full-width text field for the result-page form. inputType decides the
     * keyboard and masking, as with the password field.
     */
    private EditText createEditText(String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * Label with dp-based top and bottom padding. It is used above fields and as the live
     * country-code line.
     */
    private TextView createFieldLabel(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setGravity(Gravity.START);
        textView.setPadding(0, dp(8), 0, dp(4));
        return textView;
    }

    private int dp(int value) {
        // Converts dp to pixels using the screen density, rounded. At density 2.0, dp(8) is 16 px;
        // at density 1.5, dp(20) is 30 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void gotoBleSendCountry() {
        Intent intent = new Intent(this, CountryCodeBleTestActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        startActivity(intent);
    }

    /**
     * Two-step unlock. In step 0 each top-right tap counts, and the third sets step 1. In step 1 a
     * bottom-right tap resets the sequence and opens the debug list. For example, TR, TR, TR, BR
     * opens it, while TR, TR, BR resets the count to zero.
     */
    private void onHiddenCornerClick(boolean topRight) {
        if (hiddenEntryStep == 0 && topRight) {
            hiddenEntryClickCount++;
            if (hiddenEntryClickCount == 3) {
                hiddenEntryStep = 1;
                hiddenEntryClickCount = 0;
            }
            return;
        }
        if (hiddenEntryStep == 1 && !topRight) {
            hiddenEntryStep = 0;
            hiddenEntryClickCount = 0;
            showDebugEntryDialog();
            return;
        }
        // Any other tap breaks the sequence. A bottom-right tap in step 0 clears the count. A
        // top-right tap in step 1 counts as the first tap of a new sequence, so the count becomes
        // 1.
        hiddenEntryStep = 0;
        hiddenEntryClickCount = topRight ? 1 : 0;
    }

    private void showDebugEntryDialog() {
        // Returns without showing the list when the activity is finishing or destroyed, so no
        // dialog is attached to a window that is going away. It also returns when the list is
        // already on screen.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (debugEntryDialog != null && debugEntryDialog.isShowing()) {
            return;
        }
        String[] items = new String[]{
                "点击 ---> 模拟所在的国家",
                "点击 ---> ble切换esim区域",
                "点击 ---> 快捷跳转错误码页"
        };
        debugEntryDialog = new AlertDialog.Builder(this)
                .setTitle("快捷测试入口")
                .setItems(items, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        showCountryCodeDebugDialog();
                    } else if (which == 1) {
                        gotoBleSendCountry();
                    } else if (which == 2) {
                        showResultPageDebugDialog();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        debugEntryDialog.show();
    }

    private void showCountryCodeDebugDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (countryCodeDialog != null && countryCodeDialog.isShowing()) {
            return;
        }
        // Names and codes are parallel arrays matched by index, so they must be non-empty and of
        // equal length. Otherwise a toast is shown and no dialog opens.
        final String[] nameList = getResources().getStringArray(R.array.country_name_list);
        final String[] codeList = getResources().getStringArray(R.array.country_code_list);
        if (nameList.length == 0 || nameList.length != codeList.length) {
            Toast.makeText(this, "国家列表配置异常", Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        layout.setPadding(pad, dp(8), pad, dp(8));

        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, nameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        TextView labelCode = createFieldLabel("");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the code line in step with the selected name, using the spinner position
                // as the index into codeList.
                labelCode.setText("国家码：" + codeList[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        String currentDebugCode = DebugCountryCode.get();
        // Preselects the active simulated code if one is set, otherwise the region from
        // AppLocationStore. The match ignores case, and with no match the spinner keeps its
        // starting position.
        String tzCode = !TextUtils.isEmpty(currentDebugCode)
                ? currentDebugCode
                : AppLocationStore.regionCountryForRequest(getApplication());
        for (int i = 0; i < codeList.length; i++) {
            if (codeList[i].equalsIgnoreCase(tzCode)) {
                spinner.setSelection(i);
                break;
            }
        }
        // Fills the code line right away instead of waiting for the selection listener to fire.
        labelCode.setText("国家码：" + codeList[spinner.getSelectedItemPosition()]);

        CheckBox cbSave = new CheckBox(this);
        cbSave.setText("启用模拟国家码（仅本次运行有效）");
        // Starts checked only when a simulated code is currently set.
        cbSave.setChecked(!TextUtils.isEmpty(currentDebugCode));

        layout.addView(createFieldLabel("国家/地区"));
        layout.addView(spinner);
        layout.addView(labelCode);
        layout.addView(cbSave);

        countryCodeDialog = new AlertDialog.Builder(this)
                .setTitle("国家码模拟")
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("保存", (d, w) -> {
                    // Saves the checkbox state together with the selected code, then reads the
                    // stored value back. The toast reports whatever get now returns, with null
                    // shown as cleared.
                    DebugCountryCode.save(cbSave.isChecked(), codeList[spinner.getSelectedItemPosition()]);
                    String saved = DebugCountryCode.get();
                    Toast.makeText(this,
                            saved == null ? "已清空模拟国家码" : "模拟国家码已保存：" + saved,
                            Toast.LENGTH_SHORT).show();
                })
                .create();
        countryCodeDialog.show();
    }

    /**
     * Collects an error code, a UID, the 4G and BLE flags and an optional Wi-Fi name and password,
     * prefilled from the view model where it has values, and passes them to openResultPage.
     */
    private void showResultPageDebugDialog() {
        int pad = dp(20);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, dp(8), pad, dp(8));

        TextView labelCode = createFieldLabel("错误码 *");
        Spinner spinnerErrorCode = new Spinner(this);
        ArrayAdapter<Integer> adapterErrorCode = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, SetupUtil.getAddDeviceResultErrorCodes());
        adapterErrorCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerErrorCode.setAdapter(adapterErrorCode);

        EditText etUid = createEditText("UID *", InputType.TYPE_CLASS_TEXT);
        etUid.setText(viewModel.selectUidStr);

        CheckBox cb4G = new CheckBox(this);
        cb4G.setText("是否 4G *");
        cb4G.setChecked(viewModel.is4G);

        CheckBox cbBle = new CheckBox(this);
        cbBle.setText("是否蓝牙");
        cbBle.setChecked(viewModel.isBle);

        EditText etSsid = createEditText("WiFi 名称（选填）", InputType.TYPE_CLASS_TEXT);
        EditText etKey = createEditText("WiFi 密码（选填）", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        layout.addView(labelCode);
        layout.addView(spinnerErrorCode);
        layout.addView(etUid);
        layout.addView(cb4G);
        layout.addView(cbBle);
        layout.addView(etSsid);
        layout.addView(etKey);

        // The form sits in a ScrollView so all seven views stay reachable on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("结果页调试")
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("跳转", null)
                .create();

        // 自定义确认按钮点击，校验失败时不关闭对话框
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    String uid = etUid.getText().toString().trim();
                    if (TextUtils.isEmpty(uid)) {
                        etUid.setError("UID 为必填项");
                        etUid.requestFocus();
                        return;
                    }
                    // getSelectedItem returns null when the error-code list is empty, and the
                    // toast covers that case.
                    Integer selectedCode = (Integer) spinnerErrorCode.getSelectedItem();
                    if (selectedCode == null) {
                        Toast.makeText(this, "请选择错误码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The SSID is trimmed, but the password is passed as typed, so spaces at its
                    // ends are kept.
                    openResultPage(selectedCode,
                            uid,
                            cb4G.isChecked(),
                            cbBle.isChecked(),
                            etSsid.getText().toString().trim(),
                            etKey.getText().toString());
                    dialog.dismiss();
                }));
        dialog.show();
    }

    private void openResultPage(int errorCode, String uid, boolean is4G, boolean isBle, String ssid, String key) {
        Intent intent = new Intent();
        // Codes for which SetupUtil.isUpdateLogCodeInFail returns true open the fail-check page;
        // all others open the timeout page.
        if (SetupUtil.isUpdateLogCodeInFail(errorCode)) {
            intent.setClass(this, AddevResultFailCheckActivity.class);
        } else {
            intent.setClass(this, AddevResultTimeOutActivity.class);
        }
        intent.putExtra("ErrorCode", errorCode);
        intent.putExtra("uid", uid);
        intent.putExtra("is4G", is4G);
        intent.putExtra("isBle", isBle);
        // An empty SSID or password is left out of the intent rather than sent as an empty string.
        if (!TextUtils.isEmpty(ssid)) {
            intent.putExtra("ssidStr", ssid);
        }
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);

        super.onCreate(savedInstanceState);
        // Extras are copied into the view model before initView attaches the corner listeners.
        initExtraData();

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Leaving the screen drops any half-finished tap sequence and releases the SoundPoolUtil
        // player.
        hiddenEntryStep = 0;
        hiddenEntryClickCount = 0;
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismisses the stored dialogs and clears the fields so neither outlives the activity.
        if (debugEntryDialog != null) {
            debugEntryDialog.dismiss();
            debugEntryDialog = null;
        }
        if (countryCodeDialog != null) {
            countryCodeDialog.dismiss();
            countryCodeDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
