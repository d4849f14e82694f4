/*
 * Shows and edits one device's ambient LED: a main on/off switch, three mode rows (single color,
 * breathing, running), a horizontal color list and a running-type list. The device snapshot comes
 * in the fragment arguments and is drawn by bigRefreshUiFromDeviceOrUser, which sets the switch,
 * hides unsupported modes, picks the selected mode and builds both lists. Clicks only update
 * userSelectedMode, userSelectedColor and userSelectedRunningType. applyChanges reads those
 * fields, sends one command and arms a 10-second timeout, which the sticky RxBus response
 * subscription cancels. Toggling the switch sends at once; the Apply button sends on demand and
 * shows a toast on reply.
 */
package cn.sylato.player.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.base.BaseSingleFragment;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLedCtrlResp;
import cn.sylato.mv.data.busevent.PlayerEventPetLedFragmentBack;
import cn.sylato.mv.data.busevent.PlayerEventPetLedOpenOrClose;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.player.R;
import cn.sylato.player.adapter.PetColorAdapter;
import cn.sylato.player.manager.PetLedMapper;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.bean.UBIA_IO_AmbientLedColorTypeListInfo;
import com.sylato.util.bean.UBIA_IO_AmbientLedGetBreathingListInfo;
import com.sylato.util.bean.UBIA_IO_AmbientLedGetRunningListInfo;
import com.sylato.util.bean.UBIA_IO_AmbientLedGetSingleListInfo;
import com.sylato.util.bean.UBIA_IO_AmbientLedRunningTypeListInfo;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedListResp;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedTypeResp;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.List;

public class PetLedFragment extends BaseSingleFragment {
	/**
	 * The hex identity hash is appended so log lines from separate instances of this fragment can
	 * be told apart.
	 */
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	private View rootView, modeSingleColor, modeBreathingLight, modeRunningLight, layoutModeContainer;
	private View btnApply;
	private CheckBox switchModeLighting;
	private ImageView ivBack;
	private LinearLayout layoutColorSetting, layoutTypeList;
	private RecyclerView recyclerViewColors;

	private String mDevUID;
	private Device device;
	/**
	 * Replaced on each device-driven refresh, and changed in place when the switch flips
	 * LedStatus, so later click refreshes see the new on/off state.
	 */
	private UBIA_IO_GetAmbientLedListResp mPetLedData;// 初始化的时候需要

	/**
	 * Bound to the main looper so the timeout runnable runs on the UI thread, where it shows a
	 * toast.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 控制超时的Runnable
	 * 每次发送控制命令时会启动此Runnable，10秒后执行
	 */
	private final Runnable mCtrlTimeoutRunnable = this::handleCtrlTimeout;

	// 用户当前选择的值
	private int userSelectedMode = -1;
	/**
	 * Color enum used by modes 1 and 2; stays -1 until a device refresh or a default selection
	 * sets it, and every assignment in this class gives at least 1.
	 */
	private int userSelectedColor = -1;
	/**
	 * Running-type enum used only by mode 3 and sent in the color slot of the command.
	 */
	private int userSelectedRunningType = -1;

	// 是否是点击apply按钮发出的命令
	private boolean isClickApplyBtn = false;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.player_fragment_pet_led, container, false);

		// The order matters: the snapshot and the views must both exist before
		// onLoadDataFromDevice, and the layout manager is set before the refresh attaches the
		// color adapter.
		initParams();
		initViews(view);
		recyclerViewColors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		// If the bundle held no valid snapshot, the refresh returns at once and the mode container
		// stays hidden.
		onLoadDataFromDevice();
		return view;
	}

	private void initParams() {
		final Bundle args = getArguments();
		if (null != args) {
			// The device is looked up by UID; if it is null, applyChanges treats it like a
			// disconnected device and only shows a toast.
			mDevUID = args.getString("device_uid");
			device = DeviceManagerment.getDevice(mDevUID);

			final Serializable serializable = args.getSerializable("pet_led_list");
			if (serializable instanceof UBIA_IO_GetAmbientLedListResp) {
				mPetLedData = (UBIA_IO_GetAmbientLedListResp) serializable;
				LogUtils.dTag(TAG, "Received petLedList: " + mPetLedData);
			} else {
				LogUtils.dTag(TAG, "Failed to cast petLedList from bundle");
			}
		}
	}


	private void initViews(View view) {
		rootView = view;
		ivBack = view.findViewById(R.id.iv_back);
		btnApply = view.findViewById(R.id.tv_pet_apply);
		switchModeLighting = view.findViewById(R.id.switch_mood_lighting);
		layoutModeContainer = view.findViewById(R.id.layout_content_container);
		modeSingleColor = view.findViewById(R.id.mode_single_color);
		modeBreathingLight = view.findViewById(R.id.mode_breathing_light);
		modeRunningLight = view.findViewById(R.id.mode_running_light);
		setupModeItem(modeSingleColor, ResourceUtil.getStr(R.string.player_single_color), ResourceUtil.getStr(R.string.player_single_color_constantly_lit));
		setupModeItem(modeBreathingLight, ResourceUtil.getStr(R.string.player_breathing_light), ResourceUtil.getStr(R.string.player_breathing_light_tip));
		setupModeItem(modeRunningLight, ResourceUtil.getStr(R.string.player_running_light), ResourceUtil.getStr(R.string.player_specific_color_flashing_cycle));
		layoutColorSetting = view.findViewById(R.id.layout_color_setting);
		layoutTypeList = view.findViewById(R.id.layout_type_list);
		recyclerViewColors = view.findViewById(R.id.recycler_view_colors);

		// 初始化时先隐藏下面的内容
		layoutModeContainer.setVisibility(View.GONE);

		setupListeners();
	}

	private void onLoadDataFromDevice() {
		bigRefreshUiFromDeviceOrUser(mPetLedData, false);
	}

	// 设置点击回调
	private void setupListeners() {
		rootView.setOnClickListener(v -> {
			// 拦截事件 不传递下去 但是不需要做什么
		});

		// The fragment does not close itself here; it only posts the back event.
		ivBack.setOnClickListener(v -> RxBus.getDefault().post(new PlayerEventPetLedFragmentBack()));

		// 点击apply
		btnApply.setOnClickListener(v -> applyChanges(true));

		// 这里手动点击，刷新UI，发送控制命令
		switchModeLighting.setOnCheckedChangeListener(switchModeLightingCheckChangeListener);
	}

	// 根据页面的内容发送命令 (这里代表用户的选择，变化要修改userSelectedMode的值 发送的是userSelectedMode)
	private void applyChanges(boolean isClickApply) {
		// A missing device is treated like a disconnected one.
		if (null == device || !device.isConnectSuccess()) {
			CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_failed), Toast.LENGTH_SHORT, 3);
			return;
		}

		// Remembered so the response handler knows whether to show a toast; switch toggles pass
		// false, so only Apply presses produce one.
		isClickApplyBtn = isClickApply;
		int ledStatus = switchModeLighting.isChecked() ? 1 : 0;

		if (ledStatus == 0) {
			// Turning off sends mode and color as 0 and returns before startCtrlTimeout, so no
			// timeout toast can follow an off command.
			device.advancedSettings.changePetLedStatus(0, 0, 0);
			return;
		}

		// 如果页面上有选中，优先使用
		int mode = userSelectedMode;
		// Mode 1 is single color, 2 is breathing and 3 is running; for mode 3 the color argument
		// carries the running type. Example: mode 3 with running type 4 sends
		// changePetLedStatus(1, 3, 4).
		int color = 0;

		// 单色/呼吸灯
		if(mode == 1 || mode == 2) {
			color = userSelectedColor;
		} else if(mode == 3) {
			// 跑马灯
			color = userSelectedRunningType;
		} else {
			// 这里0是初始的一个默认值
			// 单色
			if (modeSingleColor.getVisibility() == View.VISIBLE) {
				// Fallback while userSelectedMode is still -1: the first visible mode with value
				// 1. If no mode row is visible, mode -1 and color 0 are sent.
				mode = 1;
				color = 1;
			}
			// 呼吸灯
			else if (modeBreathingLight.getVisibility() == View.VISIBLE) {
				mode = 2;
				color = 1;
			}
			// 跑马灯
			else if (modeRunningLight.getVisibility() == View.VISIBLE) {
				mode = 3;
				color = 1;
			}
		}

		device.advancedSettings.changePetLedStatus(ledStatus, mode, color);

		startCtrlTimeout();
	}

	/**
	 * The radio icon is captured per item, and the click handler compares v with the three mode
	 * fields, so those fields must be assigned before this call, as initViews does.
	 */
	private void setupModeItem(View item, String title, String desc) {
		TextView tvTitle = item.findViewById(R.id.tv_title);
		TextView tvDesc = item.findViewById(R.id.tv_description);
		ImageView ivRadio = item.findViewById(R.id.iv_radio);

		tvTitle.setText(title);
		tvDesc.setText(desc);

		item.setOnClickListener(v -> {
			resetAllModes();
			ivRadio.setImageResource(R.drawable.icon_selected);
			if (v == modeSingleColor) {
				userSelectedMode = 1;
			} else if (v == modeBreathingLight) {
				userSelectedMode = 2;
			} else if (v == modeRunningLight) {
				userSelectedMode = 3;
			}

			// 点击后按用户的选择刷新 没有可用的选择就选第一个支持的模式
			selectCurrentModeFromDeviceOrUser(mPetLedData, true);
		});
	}

	private void resetAllModes() {
		resetMode(modeSingleColor);
		resetMode(modeBreathingLight);
		resetMode(modeRunningLight);
	}

	private void resetMode(View modeItem) {
		ImageView ivRadio = modeItem.findViewById(R.id.iv_radio);
		ivRadio.setImageResource(R.drawable.common_unselected);
	}

	/**
	 * @param isClickOp true用户点击刷新，不发命令到设备 false根据设备数据刷新
	 */
	private void bigRefreshUiFromDeviceOrUser(UBIA_IO_GetAmbientLedListResp data, boolean isClickOp) {
		// Nothing happens for a null snapshot or a detached fragment.
		if (null == data || getContext() == null) {
			return;
		}

		mPetLedData = data;

		// 根据设备返回的对应状态信息，修改当前fragment的页面图示
		updateSwitchState(data);
		updateModeItemVisibility(data);
		selectCurrentModeFromDeviceOrUser(data, isClickOp);
		// 根据设备数据刷新时才初始化颜色列表和跑马灯类型列表
		if (!isClickOp) {
			// The lists are rebuilt only from device data, so picks made in them survive switch
			// toggles and mode clicks.
			setupListsIfNeeded(data);
		}
	}

	private void updateSwitchState(UBIA_IO_GetAmbientLedListResp data) {
		// The listener is detached while the state is set in code, so the change does not run
		// onCheckedChanged and send a command back to the device.
		switchModeLighting.setOnCheckedChangeListener(null);
		switchModeLighting.setChecked(data.LedStatus == 1);
		switchModeLighting.setOnCheckedChangeListener(switchModeLightingCheckChangeListener);

		layoutModeContainer.setVisibility(data.LedStatus == 1 ? View.VISIBLE : View.GONE);
	}

	// 按是否支持显示各个模式
	private void updateModeItemVisibility(UBIA_IO_GetAmbientLedListResp data) {
		UBIA_IO_AmbientLedGetSingleListInfo single = data.tSingleList;
		UBIA_IO_AmbientLedGetBreathingListInfo breathing = data.tBreathingList;
		UBIA_IO_AmbientLedGetRunningListInfo running = data.tRunningList;

		modeSingleColor.setVisibility(single.isFunctionSupport == 1 ? View.VISIBLE : View.GONE);
		modeBreathingLight.setVisibility(breathing.isFunctionSupport == 1 ? View.VISIBLE : View.GONE);
		modeRunningLight.setVisibility(running.isFunctionSupport == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * UBIA_IO_AmbientLedGetSingleListInfo 中 isFunctionSupport=1 && CurrentStatus==1 选中单色 (CurrentColor是对应的颜色的枚举值)
	 * UBIA_IO_AmbientLedGetBreathingListInfo 中 isFunctionSupport=1 && CurrentStatus==1 选中呼吸灯 (CurrentColor是对应的颜色的枚举值)
	 * UBIA_IO_AmbientLedGetRunningListInfo 中 isFunctionSupport=1 && CurrentStatus==1 选中跑马灯 (CurrentColor是对应的所有跑马灯状态的枚举值)
	 * @param isClickOp true用户点击刷新，不发命令到设备 false根据设备数据刷新
	 */
	private void selectCurrentModeFromDeviceOrUser(UBIA_IO_GetAmbientLedListResp data, boolean isClickOp) {
		resetAllModes();

		// On a click, the chosen mode is kept only if its row is visible; otherwise
		// selectFirstAvailableMode picks one and resets its color or type to 1.
		if (isClickOp) {
			if (userSelectedMode == 1 && modeSingleColor.getVisibility() == View.VISIBLE) {
				selectMode(modeSingleColor);
			} else if (userSelectedMode == 2 && modeBreathingLight.getVisibility() == View.VISIBLE) {
				selectMode(modeBreathingLight);
			} else if (userSelectedMode == 3 && modeRunningLight.getVisibility() == View.VISIBLE) {
				selectMode(modeRunningLight);
			} else {
				selectFirstAvailableMode();
			}

			updateColoListVisibilityBasedOnMode(userSelectedMode);
			return;
		}

		UBIA_IO_AmbientLedGetSingleListInfo single = data.tSingleList;
		UBIA_IO_AmbientLedGetBreathingListInfo breathing = data.tBreathingList;
		UBIA_IO_AmbientLedGetRunningListInfo running = data.tRunningList;

		// CurrentColor为0时默认取1
		if (single.isFunctionSupport == 1) {
			// Colors are filled in for supported modes even when they are not active, so a later
			// mode switch shows a selection. When both color modes are supported, breathing
			// overwrites single. Example: single color 3, breathing color 0, running active gives
			// userSelectedColor 1.
			userSelectedColor = single.CurrentColor == 0 ? 1 : single.CurrentColor;
		}

		if (breathing.isFunctionSupport == 1) {
			userSelectedColor = breathing.CurrentColor == 0 ? 1 : breathing.CurrentColor;
		}
		if (running.isFunctionSupport == 1) {
			userSelectedRunningType = running.CurrentColor == 0 ? 1 : running.CurrentColor;
		}

		// 选中设备当前开启的模式
		if (single.isFunctionSupport == 1 && single.CurrentStatus == 1) {
			selectMode(modeSingleColor);
			userSelectedMode = 1;
			userSelectedColor = single.CurrentColor == 0 ? 1 : single.CurrentColor;
		}
		else if (breathing.isFunctionSupport == 1 && breathing.CurrentStatus == 1) {
			selectMode(modeBreathingLight);
			userSelectedMode = 2;
			userSelectedColor = breathing.CurrentColor == 0 ? 1 : breathing.CurrentColor;
		}
		else if (running.isFunctionSupport == 1 && running.CurrentStatus == 1) {
			selectMode(modeRunningLight);
			userSelectedMode = 3;
			userSelectedRunningType = running.CurrentColor == 0 ? 1 : running.CurrentColor;
		} else {
			// If no mode is visible, nothing is selected, the fields keep their values, and with
			// mode -1 both lists are hidden below.
			selectFirstAvailableMode();
		}

		updateColoListVisibilityBasedOnMode(userSelectedMode);
	}

	private void selectFirstAvailableMode() {
		// 如果都没有选中，就选择第一个支持的功能
		if (modeSingleColor.getVisibility() == View.VISIBLE) {
			selectMode(modeSingleColor);
			userSelectedMode = 1;
			// This drops any color the device reported and starts over from value 1.
			userSelectedColor = 1;
		} else if (modeBreathingLight.getVisibility() == View.VISIBLE) {
			selectMode(modeBreathingLight);
			userSelectedMode = 2;
			userSelectedColor = 1;
		} else if (modeRunningLight.getVisibility() == View.VISIBLE) {
			selectMode(modeRunningLight);
			userSelectedMode = 3;
			userSelectedRunningType = 1;
		}
	}

	/**
	 * Every radio is cleared first, so only one mode row shows as selected.
	 */
	private void selectMode(View modeItem) {
		resetAllModes();
		ImageView ivRadio = modeItem.findViewById(R.id.iv_radio);
		ivRadio.setImageResource(R.drawable.icon_selected);
	}

	/**
	 * Modes 1 and 2 share the color list; mode 3 shows the type list; any other value, such as -1,
	 * hides both.
	 */
	private void updateColoListVisibilityBasedOnMode(int selectedMode) {
		if (selectedMode == 1 || selectedMode == 2) {
			layoutColorSetting.setVisibility(View.VISIBLE);
			layoutTypeList.setVisibility(View.GONE);
		} else if (selectedMode == 3) {
			layoutColorSetting.setVisibility(View.GONE);
			layoutTypeList.setVisibility(View.VISIBLE);
		} else {
			layoutColorSetting.setVisibility(View.GONE);
			layoutTypeList.setVisibility(View.GONE);
		}
	}

	private void setupListsIfNeeded(UBIA_IO_GetAmbientLedListResp data) {
		// 加载颜色列表和跑马灯类型列表
		setupColorList(data.tAmbientColorLedList, userSelectedColor);
		setupTypeList(data.tAmbientRunningLedList, userSelectedRunningType);
	}

	private PetColorAdapter colorAdapter;
	private int lastSelectedColorInColorMode = -1;

	private void setupColorList(List<UBIA_IO_AmbientLedColorTypeListInfo> colors, int selectedColorType) {
		// A new adapter is made on each device refresh; its callback only records the pick, and
		// nothing is sent until applyChanges runs.
		colorAdapter = new PetColorAdapter(getContext(), colors, selectedColorType, newSelectedColor -> {
			userSelectedColor = newSelectedColor;
			lastSelectedColorInColorMode = newSelectedColor;
		});

		recyclerViewColors.setAdapter(colorAdapter);
	}

	private void setupTypeList(List<UBIA_IO_AmbientLedRunningTypeListInfo> colors, int selectedColorType) {
		// 保留第一个子View，移除之前添加的类型项
		while (layoutTypeList.getChildCount() > 1) {
			layoutTypeList.removeViewAt(1);
		}

		for (UBIA_IO_AmbientLedRunningTypeListInfo color : colors) {
			View typeItem = LayoutInflater.from(getContext()).inflate(R.layout.player_pet_running_type_item, layoutTypeList, false);
			TextView tvTypeName = typeItem.findViewById(R.id.tv_type_name);
			ImageView ivTypeCheck = typeItem.findViewById(R.id.iv_type_check);

			// 设置跑马灯类型名称
			String colorName = PetLedMapper.AMBIENT_RUNNING_TYPE_STRING_MAP.get(color.AmbientRunningType);
			if(!StringUtils.isEmpty(colorName)) {
				tvTypeName.setText(colorName);
			} else {
				tvTypeName.setText("");
			}
			// color.AmbientRunningType == selectedColorType true把选中打开
			ivTypeCheck.setVisibility(color.AmbientRunningType == selectedColorType ? View.VISIBLE : View.INVISIBLE);

			// A click clears the check on every row that has one, skipping the kept first child if
			// it has none, and then checks only this row.
			typeItem.setOnClickListener(v -> {
				// 更新 userSelectedRunningType
				userSelectedRunningType = color.AmbientRunningType;
				// 更新当前类型项的勾选状态
				for (int i = 0; i < layoutTypeList.getChildCount(); i++) {
					View item = layoutTypeList.getChildAt(i);
					ImageView itemCheck = item.findViewById(R.id.iv_type_check);
					if (itemCheck != null) {
						itemCheck.setVisibility(View.INVISIBLE);
					}
				}
				ivTypeCheck.setVisibility(View.VISIBLE);
			});

			layoutTypeList.addView(typeItem);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 移除尚未执行的超时Runnable
		if (mHandler != null) {
			// Clearing all pending callbacks also drops the timeout, so it cannot show a toast
			// after the fragment is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
	}


	/**
	 * 注册RxBus事件监听 获取设备回复的resp
	 */
	@Override
	public void registerRxBus() {
		super.registerRxBus();
		// Because the subscription is sticky, the last posted response may arrive right after
		// subscribing, even one sent before this fragment's command; inactive states are ignored.
		addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventOnGetPetLedCtrlResp.class)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(resp -> {
					LogUtils.dTag(TAG, "Received onGetPetLedCtrlResp: " + resp.getResponse());
					if (!isOnActive) return;

					LogUtils.dTag(TAG, "收到led灯 ctrl resp response=" + resp.getResponse());
					// 收到resp，取消超时Runnable
					stopCtrlTimeout();

					if(isClickApplyBtn) {
						// 不管失败成功都弹窗
						CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.main_apply_successfully), Toast.LENGTH_SHORT, 2);
					}
				}));
	}

	/**
	 * 启动控制超时监听
	 * 10秒超时机制
	 */
	private void startCtrlTimeout() {
		// 先停止之前的定时器
		stopCtrlTimeout();

		// 10秒后执行超时处理
		mHandler.postDelayed(mCtrlTimeoutRunnable, 10000);
	}

	/**
	 * The timeout field is final, so start and stop always refer to the same runnable instance.
	 */
	private void stopCtrlTimeout() {
		// 移除尚未执行的"10秒超时"Runnable
		mHandler.removeCallbacks(mCtrlTimeoutRunnable);
	}

	/**
	 * 处理控制超时（10秒未收到resp）
	 */
	private void handleCtrlTimeout() {
		// When the fragment is not active, a timeout passes silently.
		if (!isOnActive) return;

		LogUtils.dTag(TAG, "场景：如果10秒超时未收到resp： Toast操作失败，UI回滚，后面15秒收到了正常seq的resp ：进行状态修正");

		// 弹出超时提示
		CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_timeout), Toast.LENGTH_SHORT, 3);
	}

	/**
	 * Held in a field so updateSwitchState can detach and reattach this same listener.
	 */
	private CompoundButton.OnCheckedChangeListener switchModeLightingCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 手动点击后，判断当前设备连接状态
            // 如果未连接，提示设备设置失败并回滚开关状态
            if (null != device && !device.isConnectSuccess()) {
                CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.player_operation_failed), Toast.LENGTH_SHORT, 3);
                // 回滚开关状态
                buttonView.setChecked(!isChecked);
                return;
            }

            // 获取当前 UI 显示的 petLedList（主开关和模式列表）
            UBIA_IO_GetAmbientLedListResp data = mPetLedData;

            // Without a snapshot the switch still moves on screen, but no refresh runs and no
            // command is sent.
            if (null == data) {
                return;
            }

            if (isChecked) {
                // 主开关开启时，显示模式列表
                layoutModeContainer.setVisibility(View.VISIBLE);
                // data is the same object as mPetLedData, so setting LedStatus updates the cached
                // state that later refreshes read.
                data.LedStatus = 1;
                // Passing true only re-selects the mode rows and list visibility, keeping the
                // user's pending list picks.
                bigRefreshUiFromDeviceOrUser(data, true); // true用户点击刷新，不发命令到设备
                RxBus.getDefault().post(new PlayerEventPetLedOpenOrClose(true));
            } else {
                // 主开关关闭时，隐藏模式列表
                data.LedStatus = 0;
                // Turning off only hides the container; the mode selections stay for the next time
                // the switch is turned on.
                layoutModeContainer.setVisibility(View.GONE);
                RxBus.getDefault().post(new PlayerEventPetLedOpenOrClose(false));
            }

			// Sends with isClickApply false, so the reply shows no toast; turning on sends the
			// current selection and arms the timeout.
			applyChanges(false);
        }

    };
}
