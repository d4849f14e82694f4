package cn.sylato.home.fragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.relay.AddevRelayRouterActivity;
import cn.sylato.device.util.EsimRegionAddInterceptor;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.manager.MessageUnreadManager;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.BleDialogNoFeeEventBus;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.DeleteDeviceEvent;
import cn.sylato.mv.data.busevent.MessageUnreadStatusEvent;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.http.NetworkUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.interfaceManager.RefreshListCallbackInterface_Manager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.sylato.util.MobileInfoUtils;
import com.eldania.uboxpro.databinding.CameraListBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel>  implements
		RefreshListCallBackInterface {
	/**
	 * The hash suffix tells log lines from different fragment instances apart.
	 */
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	private final EsimRegionAddInterceptor addRegionInterceptor;
	public boolean isSearch = false;
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private Disposable mSubscripBleFind;
	private boolean waitForShowBleDialog;
	private Dialog bleListDialog;
	private MainViewModel mShareViewModel;
	private Dialog tipsOfflineDialog; // 设备离线弹窗

	public void gotoNotifyManager() {
		// Prompts only when the NOTIFYMANAGER preference is set and notifications are currently
		// disabled.
		if (PreferenceUtil.getInstance().getBoolean("NOTIFYMANAGER", false)) {
			if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
				DialogUtil.getInstance().showCommTipDialog(getActivity(), "", getString(R.string.comm_notify_tip), getString(R.string.comm_notify_tip_no), getString(R.string.comm_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//没有获取通知权限，跳转到设置中心
						ActivityManager.isFinishMainActivity = false;
						MobileInfoUtils.jumpNotifications(getActivity());

					}
				});
			}
		}
	}

	/**
	 * 进入Relay直播
	 */
	public void gotoRelayLive(Device dev, int index) {
		// Returns quietly if there is no relay info or no child list. A relay with zero children
		// also stops below.
		if (null == dev.zjInfo || null == dev.zjInfo.getChild_devices()) {
			return;
		}
		int childrenSize = dev.zjInfo.getChild_devices().size();
		List<String> childCameraUids =
				SetupUtil.getChildCameraUidsList(dev.zjInfo.getChild_devices());
		if (0 == childrenSize) {
			return;
		}
		boolean isExpire = viewModel.isDeviceCardExpired(dev);
		LogUtils.dTag(TAG, "....goto RelayLive childs size=" + childrenSize + "，child uids=" + childCameraUids + ",isExpire="+isExpire);

		if (isExpire) {
			// Only owner == 1 is offered the recharge dialog. Other users get a tip without
			// recharge.
			if(dev.deviceInfo.owner==1){
				showRelay4GNoFlow(getString(R.string.main_4g_flow_has_expired), dev);
			}else {
				showRelay4GNoFlowNoRecharge(getString(R.string.main_4g_data_plan_for_the_relay_station2));
			}
			return;
		}
		// A single child camera opens its live view directly. Only more than one child goes to the
		// relay preview.
		if (1 == childCameraUids.size()) {
			Device devNo = DeviceManagerment.getDevice(childCameraUids.get(0));
			gotoLive(devNo);
			return;
		}
		//进入RelayLive页面
		if (childrenSize > 1) {
			// The child uids travel as one JSON array string, e.g. ["a","b"].
			String listUid = new Gson().toJson(childCameraUids);

			ARouter.getInstance()
					.build("/player/live/activity/relay_preview")
					.withString("device_uids", listUid)
					.withInt("RelayIndex", index)
					.withString("device_uid", dev.getUid())
					.withBoolean("isUnlockScreen", false)
					.navigation();
		}
	}

	public void gotoRelayRouterPage(Device dev, int pos) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AddevRelayRouterActivity.class);
		// The uid extra is omitted when empty, so the target sees no "uid" at all rather than an
		// empty one.
		if (!TextUtils.isEmpty(dev.getUid()))
			intent.putExtra("uid", dev.getUid());
		intent.putExtra("RelayIndex", pos);
		intent.putExtra("isBle", true);
		intent.putExtra("isRelay", true);
		intent.putExtra("isRelayCamera", false);
		startActivity(intent);
	}

	// 从DB中获取设备列表
	public void initCameraFromDB() {
		LogUtils.dTag(TAG, "....initCamera FromDB");
		// DB reads run on a pool thread so they stay off the main thread.
		ThreadUtil.startInPool(() -> {
			loadCameraFromDB();
		});
	}

	@Override
	public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return R.layout.camera_list;
	}

	@Override
	public int initVariableId() {
		return 10;
	}

	@Override
	public void initData() {
		LogUtils.dTag(TAG, "initData()=========");
		addSubscribe(RxBus.getDefault().toObservable(Integer.class)
				.U(AndroidSchedulers.a())
				.f0(this::onIntegerEvent));

		// message_unread 收到小红点
		addSubscribe(RxBus.getDefault().toObservable(ShareNotificationReceiveEvent.class)
				.U(AndroidSchedulers.a())
				.f0(this::onShareNotificationEvent));

		// 未读信息
		addSubscribe(RxBus.getDefault().toObservable(MessageUnreadStatusEvent.class)
				.U(AndroidSchedulers.a())
				.f0(this::onMessageUnreadStatus));
		addSubscribe(RxBus.getDefault().toObservable(DeleteDeviceEvent.class)
				.U(AndroidSchedulers.a())
				.f0(new Consumer<DeleteDeviceEvent>() {
					@Override
					public void accept(DeleteDeviceEvent deleteDeviceEvent) throws Exception {
						((MainCameraViewModel) viewModel).isWaittingForDeleteTips = true;
						LogUtils.dTag(getTag(MainCameraFragment.this), "showDeleteDeviceTip msg=" + deleteDeviceEvent.msg);
					}
				}));
		addSubscribe(RxBus.getDefault().toObservable(BleDialogNoFeeEventBus.class)
				.U(AndroidSchedulers.a())
				.f0(new Consumer<BleDialogNoFeeEventBus>() {
					@Override
					public void accept(BleDialogNoFeeEventBus bleDialogNoFeeEventBus) throws Exception {
						Device bleDevice = bleDialogNoFeeEventBus.getDevice();
						for (Device device : DeviceManagerment.DeviceList) {
							// This is a prefix match, so one BLE event can match several listed
							// devices. Each matching device without ourSim raises its own tip.
							if (device.getUid().startsWith(bleDevice.getUid())) {
								if (0 == device.deviceInfo.ourSim){ // 未使用we plan 的设备
									invokeShowSimTip(MainCameraFragment.this, getString(R.string.pay_flow_has_expired_tip));
								}
							}
						}
					}
				}));

		((MainCameraViewModel) viewModel).showSimTipData.observe(this, msg -> onShowSimTip(msg));
		((MainCameraViewModel) viewModel).mPullEventForAddData.observe(this, event -> onPullEventForAdd(event));
		((MainCameraViewModel) viewModel).gotoLiveData.observe(this, uid -> onGotoLive(uid));
		((MainCameraViewModel) viewModel).showT32AOVDialogData.observe(this, msg -> onShowT32AOVDialog(msg));
		((MainCameraViewModel) viewModel).showAddLocalFailData.observe(this, msg -> onShowAddLocalFail(msg));
		((MainCameraViewModel) viewModel).stopRefreshData.observe(this, msg -> onStopRefresh(msg));
		((MainCameraViewModel) viewModel).dissmissAndShowWaitDialogData.observe(this, msg -> onDismissAndShowWaitDialog(msg));
		((MainCameraViewModel) viewModel).refreshAdapterData.observe(this, msg -> onRefreshAdapter(msg));
		((MainCameraViewModel) viewModel).initCameraListData.observe(this, msg -> onInitCameraList(msg));
		((MainCameraViewModel) viewModel).showNoticeTipData.observe(this, msg -> onShowNoticeTip(msg));
		((MainCameraViewModel) viewModel).notificationDetailListData.observe(this, msg -> onNotificationDetailList(msg));
		((MainCameraViewModel) viewModel).initTopHintData.observe(this, msg -> onInitTopHint(msg));
		((MainCameraViewModel) viewModel).imGroupLiveData.observe(this, msg -> onImGroupLive(msg));

		((MainCameraViewModel) viewModel)
				.offlineStatusData.observe(getViewLifecycleOwner(), offlineReason -> onOfflineStatus(offlineReason));

		((MainCameraViewModel) viewModel)
				.gotoRelayUidEventData.observe(this, device -> onGotoRelayUid(device));

		((MainCameraViewModel) viewModel)
				.showPirOffDialogEvent.observe(this, this::onShowPirOffDialog);

		((MainCameraViewModel) viewModel)
				.getBleDeviceInfoFinishData.observe(this, msg -> onBleDeviceInfoFinish(msg));

		((MainCameraViewModel) viewModel)
				.get4GCardServicesData.observe(this, msg -> onGet4GCardServices(msg));

		((MainCameraViewModel) viewModel)
				.mInfoForBindIssueData.observe(this, data -> onInfoForBindIssue(data));

		((MainCameraViewModel) viewModel)
				.getSmallRechargeData.observe(this, msg -> onSmallRecharge(msg));

		((MainCameraViewModel) viewModel)
				.checkDevicePlanServiceData.observe(this, data -> onCheckDevicePlanService(data));

		((MainCameraViewModel) viewModel)
				.checkDevicePlanICCIDData.observe(this, data -> onCheckDevicePlanIccid(data));

		//接收是否打开ble显示dialog的事件
		RxSubscriptions.add(mSubscripBleFind = RxBus.getDefault().toObservable(BleDialogEventBus.class)
				.U(AndroidSchedulers.a())
				.f0(bleEv -> onBleDialogEvent(bleEv)));
		//接收删除reflash ble表列中某个设备的事件
		addSubscribe(RxBus.getDefault().toObservable(RemoveRepairBleDeviceEvent.class)
				.U(AndroidSchedulers.a())
				.f0(new Consumer<RemoveRepairBleDeviceEvent>() {
					@Override
					public void accept(RemoveRepairBleDeviceEvent removeRepairBleDevice) throws Exception {
						if (removeRepairBleDevice != null) {
							LogUtils.dTag(getTag(MainCameraFragment.this), "Remove RepairBleDeviceEvent event=" + removeRepairBleDevice.toString());
							BleManager.bleIgnoreChange = true;
							//Remove之前，清除任何队列
							viewModel.removeDelayThreadMassage(removeRepairBleDevice.getAct());
							// act 0 puts the uid on the add-list ignore list for 20 s, and act 1
							// puts it on the repair-list ignore list for 30 s. Any other act only
							// clears the pending queue.
							if (removeRepairBleDevice.getAct() == 0) {
								BleManager.addUidToIgnoreBleList_Add(removeRepairBleDevice.uid);
								viewModel.removeIgnoreDeviceFromAddList(removeRepairBleDevice.uid);
								//remove删除之后，开启延时队列，多久之后清楚ignorelist
								viewModel.setDelayThreadMassage(removeRepairBleDevice.uid, removeRepairBleDevice.getAct(), 20 * 1000L);//20秒钟后 ，remove ignorelist
							} else if (removeRepairBleDevice.getAct() == 1) {
								BleManager.addUidToIgnoreBleList_Repair(removeRepairBleDevice.uid);
								viewModel.removeIgnoreDeviceFromRepairList(removeRepairBleDevice.uid);
								viewModel.setDelayThreadMassage(removeRepairBleDevice.uid, removeRepairBleDevice.getAct(), 30 * 1000L);//30秒后 ，remove ignorelist
							}

						}
					}
				}));
	}

	@Override
	public void initParam() {

	}

	public boolean isActivityNull() {
		if (null == getActivity()) {
			return true;
		}
		return false;
	}

	/**
	 * 方法描述： onAcitivityCreated方法
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.dTag(TAG, "onActivityCreated....");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				// 224 refreshes dynamic info for the returned uid only, and 225 asks the live view
				// to refresh. A null data intent throws here and is swallowed by the catch.
				if (requestCode == 224) {
					String uid = data.getStringExtra("uid");
					List<String> uidList = new ArrayList<>();
					uidList.add(uid);
					LogUtils.dTag(TAG, "onActivityResult CHECK_ICCID  ,uid:" + uid);
					((MainCameraViewModel) viewModel).getDeviceDynamicInfo(uidList, false);
				} else if (requestCode == 225) {
					boolean isShareOk = data.getBooleanExtra("result_share_ok", false);
					LogUtils.dTag(TAG, "onActivityResult isShareOk=" + isShareOk + ",requestCode:" + requestCode + ",resultCode:" + resultCode);
					RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces a full list fetch on the first onResume after creation.
		UbiaApplication.isGetDeviceList = true;
		// Assumes the host is always MainActivity. The cast fails for any other activity.
		mShareViewModel = ((MainActivity) getActivity()).getViewModel();
		LogUtils.dTag(TAG, "onCreate()========mShareViewModel ==null?" + (mShareViewModel == null));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every delayed callback posted in onResume so none runs on a destroyed fragment.
		uiHandler.removeCallbacksAndMessages(null);
		stopGlobalCountdown();
		// Unregisters the list callback set in onResume.
		RefreshListCallbackInterface_Manager.getInstance().setCallback(null);
		removeRxBusBleDialog();
		removeBleListDialog(true);
		releaseGuide();
	}

	@Override
	public void onDestroyView() {
		// Pending BLE info requests are removed on both pause and view destruction so they do not
		// report to a hidden page.
		viewModel.removeBleGetInfoMsg();
		if (tipsOfflineDialog != null) {
			// The listener is detached before dismissing, so teardown does not trigger the dismiss
			// handler's follow-up work.
			tipsOfflineDialog.setOnDismissListener(null);
		}
		dismissOfflineReasonDialog();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		viewModel.removeBleGetInfoMsg();
		super.onPause();
		// An active search is cancelled on pause so the list is not left filtered when the user
		// returns.
		if (isSearch) {
			onSearchCancel();
		}
		if (getActivity() != null) {
			((MainActivity) getActivity()).removeMessagesScan();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reset on every resume. It is set false only while the user is sent to the notification
		// settings screen.
		ActivityManager.isFinishMainActivity = true;
		MainActivity activity = (MainActivity) getActivity();
		// A detached fragment skips all list work. isFinishMainActivity has already been reset by
		// then.
		if (null == activity) {
			return;
		}

		int fragmentIndex = activity.getCurrTabIndex();
		UbiaApplication.mainTabIndex = fragmentIndex;
		if (fragmentIndex == 0) {
			viewModel.isOnListPage = true;
			activity.checkShowCameraGuide();
		} else {
			viewModel.isOnListPage = false;
		}
		try {
			LogUtils.dTag(TAG, "onResume,isFormLogin=" + viewModel.isFormLogin + ".." +
					"fragmentIndex=" + fragmentIndex +
					",isGetDeviceList=" + UbiaApplication.isGetDeviceList +
					",DeviceList.size=" + DeviceManagerment.DeviceList.size() +
					",sort-size=" + DeviceManagerment.sortDeviceList.size() +
					"，isJustFinishAddDevice=" + UbiaApplication.isJustFinishAddDevice);

			// A wait dialog covers the list while it is empty or about to be refetched.
			// onResumeWaitTimeout runs after 3 s so the dialog cannot stay up if no data arrives.
			if ((DeviceManagerment.sortDeviceList.isEmpty() || UbiaApplication.isGetDeviceList || UbiaApplication.isJustFinishAddDevice) && fragmentIndex == 0) {
				showWaitDialog();
				uiHandler.postDelayed(this::onResumeWaitTimeout, 3000);
			}

			if (mShareViewModel == null) {
				mShareViewModel = ((MainActivity) requireActivity()).getViewModel();
			}

			long delayTime = 5000;

			if (UbiaApplication.isJustFinishAddDevice) {
				//从添加界面跳转mainCamera界面
				//清除扫描列表
				viewModel.clearBleDeviceList();
				viewModel.clearBleDeviceRepairList();
				viewModel.clearSaveBleDeviceRepairList();
				if (PopupQueueManager.get().isHasInTaskLists("showGuide")) {
					LogUtils.dTag(TAG, "onResume,isHas showGuide InTaskLists setGuild=true");
					SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MAIN", true);
				}
				PopupQueueManager.get().clear();
				if (mShareViewModel != null) {
					mShareViewModel.stopBleScan();
					mShareViewModel.isCanShowBleDialog = false;
					((MainActivity) requireActivity()).doDelayForScan(5000);
					// Scanning resumes after 5000 ms, and any pending BLE dialog is posted after
					// 7000 ms, so it appears about 2 s after scanning restarts instead of the
					// usual 5 s after resume.
					delayTime = 7000;
				}
				if (bleListDialog != null && bleListDialog.isShowing()) {
					bleListDialog.dismiss();
				}
				// Cleared here so the scan lists and popup queue are reset only once per return
				// from the add flow.
				UbiaApplication.isJustFinishAddDevice = false;
			} else {
				if (mShareViewModel != null) {
					mShareViewModel.isCanShowBleDialog = true;
				}
			}

			LogUtils.dTag(TAG, "onResume,isSearch=" + isSearch + "..viewModel.isOnListPage=" + viewModel.isOnListPage + ",waitForShowBleDialog=" + waitForShowBleDialog);
			if (fragmentIndex == 0 && waitForShowBleDialog) {
				uiHandler.postDelayed(() -> onResumeShowBleDialog(fragmentIndex), delayTime);
			}

			RefreshListCallbackInterface_Manager.getInstance().setCallback(this);
			if (UbiaApplication.isGetDeviceList || DeviceManagerment.sortDeviceList.isEmpty()) {
				viewModel.loadMyCameraListFromWebServer();
				uiHandler.postDelayed(this::onResumeLoadList, 300);
				// When offline with nothing in memory, the list falls back to the local DB. This
				// is skipped during a search so it does not overwrite the search results.
				if (!isSearch && DeviceManagerment.sortDeviceList.isEmpty() && getActivity() != null) {
					boolean isNetAvailable = NetworkUtil.isNetworkAvailable2(getActivity());
					if (!isNetAvailable) {
						LogUtils.dTag(TAG, "onResume,离线 并且 sort=0 ，使用db数据库 isNetAvailable=" + isNetAvailable);
						initCameraFromDB();
					}
				}
			}

			// Returning to the list page ends a search still in progress. Otherwise the list and
			// tab bar are rebuilt.
			if (isSearch && viewModel.isOnListPage) {
				onSearchCancel();
			} else {
				resetDeviceListAndTabBar();
			}

			// On later resumes the list is already loaded, so dynamic info is fetched at once. On
			// a first load it is deferred 600 ms, after the 300 ms list-load post has had time to
			// run.
			if (!UbiaApplication.isGetDeviceList && !DeviceManagerment.sortDeviceList.isEmpty()) {
				viewModel.getDeviceDynamicInfo(null, true);//进入首页，除了第一次，获取动态信息
			} else {
				uiHandler.postDelayed(this::onResumeDynamicInfo, 600);
			}
			//如果是登陆之后进入首页，才显示绑定弹框
			if (viewModel.isFormLogin && UbiaApplication.isGetDeviceList) {
				showLinkAccount();
			}

			// These two flags are read above (wait dialog, list fetch, dynamic info, link-account
			// prompt), so they must be cleared only after every one of those checks. Otherwise the
			// first resume after login or launch would behave like a later one.
			viewModel.isFormLogin = false;
			UbiaApplication.isGetDeviceList = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		BleManager.releaseGattDev();
		MessageUnreadManager.INSTANCE.getMessageUnreadStatus(MessageUnreadManager.RefreshEntry.DEVICE_LIST);//页面恢复调用，消息列表未读
		// A DeleteDeviceEvent only sets this flag (see initData). The tip is shown here, once,
		// when the list page is visible again.
		if (viewModel.isWaittingForDeleteTips) {//等待弹出删除tips
			showDeleteDeviceTip(null);
			viewModel.isWaittingForDeleteTips = false;
		}
	}

	public void onSearchCancel() {
		uiHandler.post(this::onSearchCancelPost);
	}

	@Override
	public void onStop() {
		cancelAddPrecheck();
		// Pending region checks are cancelled with a reason tag when the page stops.
		addRegionInterceptor.cancel("home_stop");
		super.onStop();
	}

}
