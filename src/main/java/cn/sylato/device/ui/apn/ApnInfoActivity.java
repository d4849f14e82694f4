/*
 * Collects an APN name, authentication type, user name and password for a 4G device, then either
 * hands them to the view model for delivery over BLE or opens ApnQrCodeActivity to show them as a
 * QR code. onCreate copies the launching intent's extras into fields and the view model, and
 * initView then builds the form from those values. After that, two LiveData streams from the view
 * model drive the result: showResultDialogMsgData feeds checkTipResultAndNext and
 * getDevInfoFinishData feeds checkESimInfoState. Each of these leads to a tip dialog or to
 * navigation. Every tip dialog is kept in the single showTipDialog field, so at most one of them
 * is tracked at a time.
 */
package cn.sylato.device.ui.apn;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.AuthMethodAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityApnInfoVBinding;

@Route(path = "/device/apn/info")
public class ApnInfoActivity extends BaseDevActivity<AddevActivityApnInfoVBinding, ApnInfoViewModel> {
	private static final String TAG = "ApnInfoActivity";
	/**
	 * Read from the launching intent. apn pre-fills the name field, and issues is forwarded to the
	 * QR page. user is forwarded only by the automatic QR launch in initView.
	 */
	private String apn, user, issues;
	/**
	 * Copied from the "pkg" extra, 0 when absent, and passed on unchanged to the QR page.
	 */
	private int pkg;
	/**
	 * Shared by all four tip dialogs. showTipCustomDialog and showTipResultDialog do nothing while
	 * it is showing, whereas showBleTip and showDeviceOnConnectingDialog dismiss it and replace
	 * it.
	 */
	private Dialog showTipDialog;
	/**
	 * onStop clears every pending callback and message posted to this handler.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Set to true in initExtraData and to false after the first request, so onStart asks for
	 * Bluetooth permission at most once per creation.
	 */
	private boolean needRequestPermission = true;
	private boolean isHasBluePermission = true;

	@Override
	public void back(View view) {
		// Ignores a second tap that arrives within UbiaUtil's double-click window.
		if (UbiaUtil.isDoubleClick()) {
			return;
		}

		onBackPressed();
	}

	@Override
	public int initContentView(Bundle savedInstanceState) {
		return R.layout.addev_activity_apn_info;
	}

	@Override
	public int initVariableId() {
		return BR.ApnInfoVM;
	}

	@Override
	public ApnInfoViewModel initViewModel() {
		return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication()))
				.get(ApnInfoViewModel.class);
	}

	@Override
	public void initViewObservable() {
		viewModel.showResultDialogMsgData.observe(this, resultState -> {
			// Results that arrive while the activity is not running are dropped rather than
			// opening dialogs or new pages.
			if (!isActivityRunning) {
				return;
			}

			checkTipResultAndNext(resultState);
		});
		// The boolean returned by checkESimInfoState is not used here; only its dialogs and
		// navigation matter.
		viewModel.getDevInfoFinishData.observe(this, data -> checkESimInfoState(data));
	}

	@Override
	public void onBackPressed() {
		// Stops the view model's BLE timeout and advertising before closing, the same release pair
		// used on every exit path.
		viewModel.releaseHandlerBleTimeout();
		viewModel.releaseBleAdvert(true);
		finish();
	}

	// 清除APN名称
	public void onClickDeleteApnName(View view) {
		binding.setApnNameEt.setText("");
	}

	// 清除密码
	public void onClickDeletePassword(View view) {
		binding.setApnPasswordEt.setText("");
	}

	// 清除用户名
	public void onClickDeleteUserName(View view) {
		binding.setApnUsernameEt.setText("");
	}

	public void onClickNextBtn(View view) {
		if (UbiaUtil.isDoubleClick()) {
			return;
		}
		LogUtils.dTag(TAG, " onClickNextBtn  btGattStep："+BleManager.btGattStep+ ",viewModel.isBle="+viewModel.isBle+",isEsimCard="+viewModel.isEsimCard+",isGotoAdd"+viewModel.isNeedGotoAdd+".isBleSendApn"+viewModel.isBleSendApn);
		// A warning is shown only when all three fields are empty; confirming it continues exactly
		// as a filled form would.
		boolean emptyApnName = StringUtils.isEmpty(binding.setApnNameEt.getText().toString());
		boolean emptyApnUser = StringUtils.isEmpty(binding.setApnUsernameEt.getText().toString());
		boolean emptyApnPassword = StringUtils.isEmpty(binding.setApnPasswordEt.getText().toString());
		if (emptyApnName && emptyApnUser && emptyApnPassword) {
			DialogUtil.getInstance().showCommTipDialog(ApnInfoActivity.this, null,
					getString(R.string.add_4g_apn_user_input_complete_tip),
					getString(R.string.comm_cancel),
					getString(R.string.comm_ok),
					null,
					v -> {
						checkGotoNextPage();
					});
		} else {
			checkGotoNextPage();
		}


	}

	// 选择无或者其它类型
	public void onClickShowArea(View v) {
		if (UbiaUtil.isDoubleClick()) {
			return;
		}

		// The auth picker opens only when the APN name is non-blank, which matches
		// checkApnNameEmpty clearing the auth field whenever the name is empty.
		if (TextUtils.isEmpty(binding.setApnNameEt.getText().toString().trim())) {
			return;
		}
		InputMethodManager inputtManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputtManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// The picker is posted 80 ms after the hide-keyboard request on a new Handler, so onStop's
		// clearing of uiHandler does not cancel it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showAuthTypeDialog();
			}
		}, 80);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with the app-wide activity stack before the base class builds the binding and
		// the view model.
		ActivityManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		// Must run before initView, because initView reads apn, isShowTimeout, isBle and
		// isEsimCard.
		initExtraData();
		initView();
	}

	@Override public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, but the request itself is limited by needRequestPermission.
		autoRequestBtPermission();
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Refreshes the view model's permission and adapter-enabled flags. A scan starts only when BLE
	 * is initialised, permission is granted, isNeedGotoAdd is set and no scan is already running.
	 * Any exception raised while reading the advertising settings is printed and swallowed.
	 */
	public void recheckBtScan() {
		viewModel.isHasBluePermission = isHasBluetoothPermission();
		viewModel.isBlueOpen = BleManager.isEnableBle();
		if (BleManager.isInitBle && viewModel.isHasBluePermission) {
			try {
				boolean isScan = BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan();
				LogUtils.iTag(TAG, "recheckBtPermissionAndScan，isScan =" + isScan + ",isHasBluePermission="+viewModel.isHasBluePermission
						+ ",isBlueOpen="+viewModel.isBlueOpen+"，isInitBle="+ BleManager.isInitBle);
				if (viewModel.isNeedGotoAdd) {
					if (!isScan) {
						BleManager.startScanBle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * A device error overrides result only in SIM slot 1 with one of the listed error codes. For
	 * example, slot 1 with code 9 shows the failure dialog, logs 704 and returns false, while slot
	 * 1 with code 3, slot 2, any other slot or a null currDevice falls through to the result flag.
	 * The inner switch ends the outer one, so unlisted codes drop out of both switches without
	 * error.
	 */
	private boolean checkESimInfoState(boolean result) {
		dismissDialog();
		if (viewModel.currDevice != null) {
			LogUtils.dTag(TAG, "check ESimInfoState sim_slot_id: " + viewModel.currDevice.deviceInfo.sim_slot_id + ",sim_error_code=" + viewModel.currDevice.deviceInfo.sim_error_code);
			switch (viewModel.currDevice.deviceInfo.sim_slot_id) {
				case 2:
					break;
				case 1:
					switch (viewModel.currDevice.deviceInfo.sim_error_code) {
						case 1:
							showTipResultDialog(false);
							BleManager.updateLog(717,"设备故障","4g", "","F1");
							return false;
						case 6:
							showTipResultDialog(false);
							BleManager.updateLog(702,"server初始化错误","4g","","F1");
							return false;
						case 7:
							showTipResultDialog(false);
							BleManager.updateLog(703,"APN配置失败","4g","","F1");
							return false;
						case 8:
							showTipResultDialog(false);
							return false;
						case 9:
							showTipResultDialog(false);
							BleManager.updateLog(704,"4G信号弱","4g","","F1");
							return false;
						case 10:
							showTipResultDialog(false);
							return false;
						case 13:
							// Code 13 shows the no-card tip instead, and its OK button returns to
							// the main page rather than offering a retry.
							showBleTip(getString(R.string.add_ble_4g_no_card));
							BleManager.updateLog(707,"设备未插SIM卡","4g","","F1");
							return false;
						case 14:
							showTipResultDialog(false);
							BleManager.updateLog(708,"主机丢失连接","4g","","F1");
							return false;
						case 15:
							showTipResultDialog(false);
							return false;
						case 18:
							showTipResultDialog(false);
							return false;
						case 19:
							showTipResultDialog(false);
							return false;
						case 20:
							showTipResultDialog(false);
							return false;
					}
			}
		}
		// A true result calls showTipResultDialog(true), which opens the device info page unless a
		// tip dialog is already showing.
		if (!result) {
			showTipResultDialog(false);
			return false;
		} else {
			showTipResultDialog(true);
		}
		return true;
	}

	/**
	 * Releases the sound player and the BLE timeout and advertising before leaving for the main
	 * page and closing this screen.
	 */
	private void checkGotoMainPage() {
		SoundPoolUtil.getInstance().releasePlayer();
		viewModel.releaseHandlerBleTimeout();
		viewModel.releaseBleAdvert(true);
		gotoMain();
		finish();
	}

	/**
	 * Chooses between BLE delivery and the QR page. BLE is used for an eSIM device found over BLE,
	 * for a BLE device when isBleSendApn and isNeedGotoAdd are both set, or for any relay 4G flow
	 * with isBleSendApn. Everything else goes to the QR page. For example, isBle false, isRelay4G
	 * true and isBleSendApn true lead to waitForBleSettingApn.
	 */
	private void checkGotoNextPage() {
		LogUtils.dTag(TAG, " checkGotoNextPage  ,viewModel.isBle=" + viewModel.isBle + ",isEsimCard=" + viewModel.isEsimCard + ",isGotoAdd=" + viewModel.isNeedGotoAdd);
		if (viewModel.isBle && viewModel.currDevice != null) {
			if (viewModel.isEsimCard) {
				waitForBleSettingApn();
				return;
			} else if(viewModel.isBleSendApn) {
				if(viewModel.isNeedGotoAdd){
					waitForBleSettingApn();
					return;
				}
			}
		}
		if(viewModel.isRelay4G && viewModel.isBleSendApn){
			waitForBleSettingApn();
		}else {
			gotoShowQrApn();
		}
	}

	private void checkTipResultAndNext(int result) {
		LogUtils.dTag(TAG, "check  TipResultAndNext result: " +result+ ",isRelay4G="+viewModel.isRelay4G+",isBleSendApn="+viewModel.isBleSendApn);
		dismissDialog();
		// Code 1 means success: the device info page opens first, and the BLE resources are
		// released after that.
		if (result == 1) {
			gotoAdd4GDeviceInfo();
			viewModel.releaseHandlerBleTimeout();
			viewModel.releaseBleAdvert(true);
		} else {
			// In a relay flow that sends the APN over BLE, every failure offers a retry with BLE
			// still active, as does code 2 in any flow. Any other code falls back to the QR page
			// and releases BLE.
			if(viewModel.isRelay4G && viewModel.isBleSendApn){
				showTipCustomDialog();
			}else if (result == 2) {//自定义错误提示
				showTipCustomDialog();
			} else {
				gotoShowQrApn();
				viewModel.releaseHandlerBleTimeout();
				viewModel.releaseBleAdvert(true);
			}

		}
	}

	/**
	 * Packs the four fields into bytes through the view model and turns them back into a String
	 * using the platform default charset. ignoreEmpty is passed straight through to the view
	 * model.
	 */
	private String getEditTextApnInfo(boolean ignoreEmpty) {
		String apnName = binding.setApnNameEt.getText().toString();
		String apnAuth = binding.setApnAuthEt.getText().toString();
		String apnUser = binding.setApnUsernameEt.getText().toString();
		String apnPassword = binding.setApnPasswordEt.getText().toString();
		// Removes the localised "none" label, so only a real method name such as PAP or CHAP
		// reaches the packed data.
		if (null != apnAuth&&apnAuth.contains(getString(R.string.add_none))){
			try {
				apnAuth = apnAuth.replace( getString(R.string.add_none),"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (apnAuth == null){
			apnAuth="";
		}

		byte[] fullInfo = viewModel.getApnInfo(ignoreEmpty,apnName, apnAuth, apnUser, apnPassword);
		return new String(fullInfo);
	}


	private void gotoAdd4GDeviceInfo() {
		// The flow counts as BLE only when the view model flag is set and BleManager still knows a
		// device for this uid. The same value chooses the "ble" or "qr" labels in the report and
		// the isBle extra.
		BluetoothDevice device = BleManager.getBluetoothDevice(viewModel.selectUidStr);
		boolean isBle = viewModel.isBle && device != null;
		ReportAliUtil.getInstance().reportEntry(isBle ? "ble" : "qr",
				"apn_setting",
				isBle ? "ble_add" : "qr_add",
				viewModel.selectUidStr,
				true,
				isBle,
				viewModel.isRelay4G,
				viewModel.isRelayCamera);

		Intent intent = new Intent();
		intent.setClass(ApnInfoActivity.this, AddevInfoNameActivity.class);
		LogUtils.dTag(TAG,"goto  Add4GDeviceInfo  click uid："+viewModel.selectUidStr+",isBle="+viewModel.isBle+",isGotoBleAdd="+isBle);
		intent.putExtra("is4G", true);
		intent.putExtra("isBle", isBle);
		intent.putExtra("uid", viewModel.selectUidStr);
		intent.putExtra("isEsimCard", viewModel.isEsimCard);
		intent.putExtra("indexOfCard", viewModel.indexOfSim);
		intent.putExtra("apn_need_goto_add", viewModel.isNeedGotoAdd);
		// The QR-code flag is added only for the add-device flow. Otherwise the extra is left out,
		// and the target's default applies.
		if (viewModel.isNeedGotoAdd){
			intent.putExtra("apn_need_goto_qrcode_4g", false);
		}
		intent.putExtra("isRelay4G", viewModel.isRelay4G);
		intent.putExtra("FROM_APN_SETTING", true);
		intent.putExtra("isNoAdd", viewModel.isNoAdd);
		intent.putExtra("isFromTimeout", viewModel.isFromTimeout);
		startActivity(intent);
	}


	/**
	 * The QR page gets the current field values twice: as separate extras, and packed by
	 * getEditTextApnInfo(false).
	 */
	private void gotoShowQrApn() {
		String apnName = binding.setApnNameEt.getText().toString();
		String apnUser = binding.setApnUsernameEt.getText().toString();
		String apnPassword = binding.setApnPasswordEt.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("uid", viewModel.selectUidStr);
		intent.putExtra("devpwd", viewModel.devPwd);
		intent.putExtra("pkg", pkg);
		intent.putExtra("user", apnUser);
		intent.putExtra("issues", issues);
		intent.putExtra("apn", apnName);
		intent.putExtra("apnInfo", getEditTextApnInfo(false));
		putApnQrFlowExtras(intent);
		intent.putExtra("apn_name", apnName);
		intent.putExtra("apn_user_name", apnUser);
		intent.putExtra("apn_user_password", apnPassword);
		intent.setClass(getApplicationContext(), ApnQrCodeActivity.class);
		startActivity(intent);

	}

	/**
	 * The delete icon shows only while the field has focus and holds text. Text changes go through
	 * the static onInputTextChanged, and focus loss always hides the icon.
	 */
	private void iniShowDelBtn(EditText editText, ImageView ivDelete) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void afterTextChanged(Editable s) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onInputTextChanged(ApnInfoActivity.this, editText, ivDelete);
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(editText.getText())) {
						ivDelete.setVisibility(View.VISIBLE);
					}
				} else {
					ivDelete.setVisibility(View.GONE);
				}
			}
		});
		// Sets the starting visibility, because neither listener fires until the user interacts.
		checkDeleteVisible(editText, ivDelete);
	}

	private void initExtraData() {
		// Every missing extra falls back to null, false or 0, so a bare intent leaves the screen
		// in the plain non-BLE, non-relay QR flow.
		viewModel.selectUidStr = getIntent().getStringExtra("uid");
		viewModel.isShowTimeout = getIntent().getBooleanExtra("timeout",false);
		viewModel.devPwd = getIntent().getStringExtra("devpwd");
		pkg = getIntent().getIntExtra("pkg", 0);
		user = getIntent().getStringExtra("user");
		apn = getIntent().getStringExtra("apn");
		issues = getIntent().getStringExtra("issues");
		viewModel.isNoAdd = getIntent().getBooleanExtra("isNoAdd", false);
		viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
		viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
		viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
		viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
		viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
		viewModel.isFromTimeout = getIntent().getBooleanExtra("isFromTimeout", false);
		viewModel.isEsimCard = getIntent().getBooleanExtra("isEsimCard", false);
		viewModel.indexOfSim = getIntent().getIntExtra("indexOfCard", 0);
		viewModel.isNeedGotoAdd = getIntent().getBooleanExtra("apn_need_goto_add", false);
		viewModel.isBleSendApn = getIntent().getBooleanExtra("apn_send_ble_info", false);
		viewModel.fromPage = getIntent().getStringExtra("is_from_page");
		// Resets the request guard so the first onStart after creation may ask for Bluetooth
		// permission.
		needRequestPermission = true;
		// Runs only after every view model field above has been assigned.
		viewModel.initExtraData();

		LogUtils.dTag(TAG,"initExtraData ,isble："+viewModel.isBle+"indexOfSim="+viewModel.indexOfSim+",uid:"+viewModel.selectUidStr+",isEsimCard="+viewModel.isEsimCard+",isGotoAdd="+viewModel.isNeedGotoAdd+",isBleSendApn="+viewModel.isBleSendApn+",fromPage="+viewModel.fromPage+",isRelay4G="+viewModel.isRelay4G);
	}

	private void initView() {
		binding.detailTitle.title.setText(getString(R.string.add_setup_apn));
		if (apn != null) {
			viewModel.apnNameEtContent.setValue(apn);
			// Any pre-filled APN other than "mobile", or the timeout flag, opens the QR page at
			// once with hasApnInfo true, and this form stays underneath it. For example, apn
			// "mobile" with timeout false keeps the user on the form.
			if (!"mobile".equals(apn) || viewModel.isShowTimeout) {
				Intent intent = new Intent();
				intent.putExtra("uid", viewModel.selectUidStr);
				intent.putExtra("devpwd", viewModel.devPwd);
				intent.putExtra("pkg", pkg);
				intent.putExtra("user", user);
				intent.putExtra("apnInfo", getEditTextApnInfo(false));
				intent.putExtra("issues", issues);
				intent.putExtra("apn", apn);
				putApnQrFlowExtras(intent);
				intent.putExtra("hasApnInfo", true);
				intent.setClass(getApplicationContext(), ApnQrCodeActivity.class);
				startActivity(intent);
			}
		}

		setupTouchOutsideHideKeyboard();

		iniShowDelBtn(binding.setApnNameEt, binding.ivInputApnNameDel);
		iniShowDelBtn(binding.setApnUsernameEt, binding.ivInputUsernameDel);
		iniShowDelBtn(binding.setApnPasswordEt, binding.ivInputPasswordDel);

		// An eSIM device reached over BLE GATT shows an "apply" button and hides the step tips.
		// Every other case shows the tips.
		if (viewModel.isBle && viewModel.isEsimCard) {
			if (viewModel.currDevice != null && viewModel.currDevice.bleType == Device.BLE_TYPE_GATT) {
				binding.addBtn.setText(getString(R.string.comm_apply));
				binding.tvApnDetailStepTips.setVisibility(View.GONE);
			}else{
				binding.tvApnDetailStepTips.setVisibility(View.VISIBLE);
			}
		}else{
			binding.tvApnDetailStepTips.setVisibility(View.VISIBLE);
		}

		// Each edit of the APN name re-runs checkApnNameEmpty, so the dependent fields and the
		// next button follow the name.
		binding.setApnNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {


			}

			@Override public void afterTextChanged(Editable s) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onApnNameTextChanged(ApnInfoActivity.this);

			}
		});
		// Applies the empty-name rules to the starting contents before the user types anything.
		checkApnNameEmpty();
	}

	/**
	 * Static routing from the anonymous watcher back to the activity instance it was given.
	 */
	public static void onApnNameTextChanged(ApnInfoActivity activity) {
		activity.checkApnNameEmpty();
	}

	public static void onInputTextChanged(ApnInfoActivity activity, EditText editText, ImageView ivDelete) {
		activity.checkDeleteVisible(editText, ivDelete);
	}

	/**
	 * Applies only to the BLE flow. If permission is missing, it is requested once, and later
	 * starts skip the request.
	 */
	private void autoRequestBtPermission() {
		if (!viewModel.isBle) {
			return;
		}
		isHasBluePermission = isHasBluetoothPermission();
		if (!isHasBluePermission && needRequestPermission) {
			LogUtils.iTag(TAG, "recheckBluetoothPermission requestBluetoothPermission   ！！！！");
			requestBluetoothPermission();
			needRequestPermission = false;
		}
	}

	/**
	 * An empty or blank name clears and disables the user name and password fields and clears the
	 * auth type. A non-empty name only re-enables the two fields and keeps their text. In both
	 * cases the view model then recomputes whether the next button is enabled.
	 */
	private void checkApnNameEmpty() {
		String apnName = binding.setApnNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(apnName)) {
			binding.setApnPasswordEt.setText("");
			binding.setApnPasswordEt.setEnabled(false);
			binding.setApnUsernameEt.setText("");
			binding.setApnUsernameEt.setEnabled(false);
			binding.setApnAuthEt.setText("");
		} else {
			binding.setApnPasswordEt.setEnabled(true);
			binding.setApnUsernameEt.setEnabled(true);
		}
		viewModel.checkApnAndEnableNextBtn();
	}

	private void checkDeleteVisible(EditText et, ImageView ivDel) {
		if (et.hasFocus() && !TextUtils.isEmpty(et.getText().toString())) {
			ivDel.setVisibility(View.VISIBLE);
		} else {
			ivDel.setVisibility(View.GONE);
		}
	}

	// 授权类型
	private void showAuthTypeDialog() {
		AlertDialog.Builder dialog_add = new AlertDialog.Builder(ApnInfoActivity.this);
		View av = LayoutInflater.from(ApnInfoActivity.this).inflate(R.layout.dialog_apn_auth, null);

		ListView listView = (ListView) av.findViewById(R.id.family_lv);
		// Index 2 is always the "none" entry, which is stored in the auth field as an empty
		// string.
		final String[] authTypes = {"PAP", "CHAP", getString(R.string.add_none)};
		AuthMethodAdapter adapter = new AuthMethodAdapter(this, authTypes);
		listView.setAdapter(adapter);

		String authType = binding.setApnAuthEt.getText().toString();
		// The default is "none". Only indices 0 and 1 are compared, so "CHAP" selects 1 and any
		// other text keeps 2.
		int sel = 2;
		if (!TextUtils.isEmpty(authType)) {
			for (int i = 0; i < 2; i++) {
				if (authTypes[i].equals(authType))
					sel = i;
			}
		}
		adapter.setSellectItem(sel);

		AlertDialog dialog = dialog_add.setView(av).create();
		listView.setOnItemClickListener((AdapterView<?> arg0, View arg1, int position, long arg3) -> {
			if (position == 2) {
				binding.setApnAuthEt.setText("");
			} else {
				binding.setApnAuthEt.setText(authTypes[position]);
			}
			adapter.setSellectItem(position);
			viewModel.checkApnAndEnableNextBtn();
			dialog.dismiss();
		});

		dialog.show();
		// The transparent background is applied after show() so that the created dialog's window
		// is used.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LogUtils.iTag(TAG, "showAuthTypeDialog sel=" + sel);
	}

	/**
	 * Extras shared by both QR page launches. from_scan_check is relayed from this activity's own
	 * intent, defaulting to false.
	 */
	private void putApnQrFlowExtras(Intent intent) {
		intent.putExtra("isNoAdd", viewModel.isNoAdd);
		intent.putExtra("is4G", viewModel.is4G);
		intent.putExtra("isBle", viewModel.isBle);
		intent.putExtra("isRelay", viewModel.isRelay);
		intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
		intent.putExtra("isFromTimeout", viewModel.isFromTimeout);
		intent.putExtra("isEsimCard", viewModel.isEsimCard);
		intent.putExtra("apn_need_goto_add", viewModel.isNeedGotoAdd);
		intent.putExtra("from_scan_check", getIntent().getBooleanExtra("from_scan_check", false));
	}

	/**
	 * Replaces any open tip with one built from the given string. Its OK button returns to the
	 * main page.
	 */
	private void showBleTip(String cancel) {
		if (showTipDialog != null && showTipDialog.isShowing()){
			showTipDialog.dismiss();
		}
		showTipDialog = DialogUtil.getInstance().showCommTipDialog(ApnInfoActivity.this, cancel,
				getString(R.string.comm_ok), (v) -> {
					showTipDialog.dismiss();
					checkGotoMainPage();
				});
	}

	/**
	 * Does nothing while another tip is open. The first listener goes to the main page when there
	 * is no uid and otherwise opens a group chat for it, then releases BLE in either case. The
	 * second listener re-applies the name rules and restarts the view model's task without
	 * releasing BLE.
	 */
	private void showTipCustomDialog() {
		if (showTipDialog != null && showTipDialog.isShowing()){
			return;
		}
		String failTipMsg =getString(R.string.main_apn_setup_failed);
		showTipDialog = DialogUtil.getInstance().showCommTipDialog(ApnInfoActivity.this, null,
				failTipMsg,
				getString(R.string.add_contact_customer_service),
				getString(R.string.comm_retry), v -> {
					showTipDialog.dismiss();
					if(TextUtils.isEmpty(viewModel.selectUidStr)){
						checkGotoMainPage();
					}else{
						getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr);
					}
					viewModel.releaseHandlerBleTimeout();
					viewModel.releaseBleAdvert(true);
				}, v -> {
					showTipDialog.dismiss();
					checkApnNameEmpty();
					viewModel.initStartTask();
				});
	}

	private void showTipResultDialog(boolean result) {
		if (showTipDialog != null && showTipDialog.isShowing()){
			return;
		}
		// On success it navigates straight away, but only if no tip dialog is showing, because of
		// the guard above.
		if (result){
			gotoAdd4GDeviceInfo();
		}else {
			String failTipMsg =getString(R.string.main_apn_setup_failed);
			showTipDialog = DialogUtil.getInstance().showCommTipDialog(ApnInfoActivity.this, null,
					failTipMsg,
					getString(R.string.add_back_to_home_page),
					getString(R.string.main_retry_setup), v -> {
						showTipDialog.dismiss();
						checkGotoMainPage();
					}, v -> {
						showTipDialog.dismiss();
						checkApnNameEmpty();
					});
		}
	}

	/**
	 * Both branches open the same 90-second wait dialog. The raw field text is copied into the
	 * view model before checkSetApnInfToDevice, and the BLE scan is checked again afterwards.
	 */
	private void waitForBleSettingApn(){
		if(viewModel.isNeedGotoAdd){
			showWaitDialog(90,false);
		}else{
			showWaitDialog(90,false);
		}
		viewModel.apnInput = binding.setApnNameEt.getText().toString();
		viewModel.userInput = binding.setApnUsernameEt.getText().toString();
		viewModel.passwdInput = binding.setApnPasswordEt.getText().toString();
		LogUtils.dTag(TAG,"waitForBleSettingApn  apnInput="+viewModel.apnInput+",userInput="+viewModel.userInput+",passwdInput="+(TextUtils.isEmpty(viewModel.passwdInput) ? "" : "***"));
		viewModel.checkSetApnInfToDevice();
		recheckBtScan();
	}

	/**
	 * Public, so it can be triggered from outside this class. It replaces any open tip, and OK
	 * leads to the main page.
	 */
	public void showDeviceOnConnectingDialog() {
		if (showTipDialog != null && showTipDialog.isShowing()){
			showTipDialog.dismiss();
		}
		String tipMsg =getString(R.string.account_device_is_starting_up);;
		showTipDialog = DialogUtil.getInstance().showCommTipDialog(ApnInfoActivity.this, null,
				tipMsg,
				null,
				getString(R.string.comm_ok), null, (v) -> {
					showTipDialog.dismiss();
					checkGotoMainPage();
				});
	}

}
