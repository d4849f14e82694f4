/*
 * Shows the paid services of the devices in DeviceManagerment.DeviceList, one fragment per service
 * tab (cloud, 4G, bird, animal), all in one shared container. onCreate reads the target device
 * from the intent and builds the tab row from device info. It then fetches the service data from
 * the server in pages of up to 20 uids, gathering the pages into dataService. When the uid queue
 * is empty, the fragment for mType is shown and its tab is selected. Each fragment receives
 * dataService as JSON in its arguments. RxBus events mark free trials as used, or drop all data
 * and fragments and fetch again.
 */
package cn.sylato.pay.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.PayTabBean;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PayBirdEventFree;
import cn.sylato.mv.data.busevent.PayCloudEventFree;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.R;
import cn.sylato.pay.adapter.TabAdapter;
import cn.sylato.pay.fragment.Pay4GFragment;
import cn.sylato.pay.fragment.PayAnimalFragment;
import cn.sylato.pay.fragment.PayBirdFragment;
import cn.sylato.pay.fragment.PayCloudFragment;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceService;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one instance of each fragment type: a show*Fragment method creates its fragment on
 * first use and later only shows it, hiding the other three.
 */
public class PayMainActivity extends BaseSingleActivity {
    /**
     * The identity hash in the tag keeps the log lines of two live instances apart.
     */
    private final String TAG = "PayMainActivity@" + Integer.toHexString(hashCode());

    private FrameLayout flContainer;
    private Pay4GFragment pay4GFragment;
    private PayAnimalFragment payAnimalFragment;
    private PayBirdFragment payBirdFragment;
    private PayCloudFragment payCloudFragment;
    private TextView tvName;
    private TextView tvUid, tvCcid, tvRight;
    private LinearLayout llTop;
    private Button btHistory;
    private RecyclerView tabRecyclerView;
    private TextView tvFree;
    private View tabIndicator;

    /**
     * Tab flag: 0 cloud, 1 4G, 2 bird, 3 animal. It matches the first PayTabBean argument and the
     * click-listener flags. It defaults to 0 when the intent has no PAY_TYPE, and a tab click sets it.
     */
    private int mType = 0;
    /**
     * These come from the intent extras "name", "uid" and "iccid". An empty selUid puts the screen
     * in all-devices mode, with the top device bar hidden.
     */
    private String name, selUid, selIccid;
    /**
     * The eSIM's EID when the top shows it instead of the iccid, else null. The copy icon copies it.
     */
    private String selEid;
    /**
     * Set only by initTab: true when the intent named a device.
     */
    private boolean isSingle = false;
    private boolean isChinaMainLand = false;
    /**
     * Queue of uids still to fetch. getDeviceService2 fills it and getDeviceServiceByPage takes
     * from its front.
     */
    private List<String> deviceUidServiceRequest = new ArrayList<>();
    /**
     * Null until initTab runs, so the server callbacks check it before selecting a tab.
     */
    private TabAdapter mTabAdapter;

    //----------animal-----------
    private String uid_animal;
    /**
     * The per-tab device fields are set only in single-device mode, all to the selected device. In
     * all-devices mode they stay null, so the 4G, bird and animal fragments get a null uid, iccid
     * and name.
     */
    private String iccid_animal;
    private String name_animal;
    //----------animal-----------

    //----------bird-----------
    private String uid_bird;
    private String iccid_bird;
    private String name_bird;
    //----------bird-----------

    //----------4G-----------
    private String uid_4g;
    private String iccid_4g;
    private String name_4g;
    //----------4G-----------

    public UbiaApiType_DeviceServicesReplyData.Data dataService;

    /**
     * Static accessor for the private selection; the history button passes its result as the uid.
     */
    public static String getSelectedIccid(PayMainActivity activity) {
        return activity.selIccid;
    }

    public static String getSelectedUid(PayMainActivity activity) {
        return activity.selUid;
    }

    /**
     * Static setters: the pay-success handler uses them to null the fragment references, so the
     * next show call builds a new fragment.
     */
    public static void setPay4GFragment(PayMainActivity activity, Pay4GFragment fragment) {
        activity.pay4GFragment = fragment;
    }

    public static void setPayAnimalFragment(PayMainActivity activity, PayAnimalFragment fragment) {
        activity.payAnimalFragment = fragment;
    }

    public static void setPayBirdFragment(PayMainActivity activity, PayBirdFragment fragment) {
        activity.payBirdFragment = fragment;
    }

    public static void setPayCloudFragment(PayMainActivity activity, PayCloudFragment fragment) {
        activity.payCloudFragment = fragment;
    }

    /**
     * Starts a full paged reload, the same as the one onCreate begins.
     */
    public static void refreshDeviceServices(PayMainActivity activity) {
        activity.getDeviceService2();
    }

    private ImageView iccidCopyView;
    private ImageView uidCopyView;

    /**
     * On API 33 and above the old clip is cleared before the new one is set. Any exception is
     * caught and only printed, and the callers show their copied message either way.
     */
    private void copyTextToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33)
                clipboard.clearPrimaryClip();
            }
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void freeTrial(UbiaApiType_DeviceService free) {
        showWaitDialog();
        UbiaApiType_ServiceTrialRequest json = new UbiaApiType_ServiceTrialRequest();
        json.device_uid = free.uid;
        json.service_ident = "Ucloud30";

        ServerApiClient.getApiService().callServiceTrial(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseResponse -> {
                    if (BaseResponse.getCode() == 0) {
                        CommToastUtil.showToast(R.string.my_cloud_free_tip);
                        tvFree.setVisibility(View.GONE);
                        RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                    }
                    // The wait dialog is closed for any reply that arrives, whatever its code.
                    dismissWaitDialog();
                }, throwable -> {
                });
    }

    /**
     * Queues the uid of every known device and starts the page chain. The wait dialog opened here
     * is closed through initBt once a fragment is shown, or by dismissDialog when a page fails.
     */
    private void getDeviceService2() {
        showWaitDialog();
        for (Device device : DeviceManagerment.DeviceList) {
            deviceUidServiceRequest.add(device.getUid());
        }
        getDeviceServiceByPage();
    }

    @SuppressLint("CheckResult")
    private void getDeviceServiceByPage() {
        LogUtils.dTag(TAG, "getDeviceServiceByPage ");
        UbiaApiType_DeviceServicesRequest json = new UbiaApiType_DeviceServicesRequest();
        json.uids = new ArrayList<>();
        // The count is read before the loop because each step removes the head of the queue.
        int count = deviceUidServiceRequest.size();
        // request at most 20 uids per page
        for (int i = 0; i < count; i++) {
            json.uids.add(deviceUidServiceRequest.get(0));
            deviceUidServiceRequest.remove(0);
            // Example with 45 queued uids: the first call breaks at i = 19 after adding 20 uids,
            // leaving 25. The second also takes 20, leaving 5. The third adds the last 5, and its
            // loop ends with the queue empty.
            if ((i + 1) % 20 == 0) {
                LogUtils.dTag(TAG, "getDeviceServiceByPage " + (i + 1) + " size = " + deviceUidServiceRequest.size());
                break;
            }
        }

        ServerApiClient.getApiService().callGetDeviceServices(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseResponse -> {
                    if (BaseResponse.getCode() == 0) {
                        // The first successful page becomes dataService, and later pages that
                        // carry items are appended to its item list.
                        if (dataService != null && BaseResponse.getData().items != null) {
                            dataService.items.addAll(BaseResponse.getData().items);
                        } else {
                            dataService = BaseResponse.getData();
                        }
                        // The fragment is shown, and its tab selected, only after the last page.
                        // Until then dataService is incomplete.
                        if (deviceUidServiceRequest.isEmpty()) {
                            if (mType == 0) {
                                showCloudFragment();
                            } else if (mType == 2) {
                                showBirdFragment();
                            } else if (mType == 1) {
                                show4GFragment();
                            } else if (mType == 3) {
                                showAnimalFragment();
                            }
                            if (mTabAdapter != null) {
                                int position = mTabAdapter.getTabPosition(mType);
                                mTabAdapter.setSelectedPosition(position);
                            }

                        } else {
                            // The next page is requested only from inside this reply, so pages go
                            // out one at a time and in queue order.
                            getDeviceServiceByPage();
                        }
                    } else {
                        // A refused page stops the chain as a failed one does.
                        dismissDialog();
                    }
                }, throwable -> {
                    dismissDialog();
                });
    }

    /**
     * Called by every show*Fragment method, so showing a fragment closes the wait dialog left by
     * the fetch.
     */
    private void initBt() {
        dismissDialog();
    }

    /**
     * Registers three bus subscriptions through addSubscribe: cloud free trial, bird free trial,
     * and Integer events such as pay success.
     */
    private void initSubscribeData() {
        addSubscribe(RxBus.getDefault()
                .toObservable(PayCloudEventFree.class)
                .observeOn(Schedulers.io())
                .subscribe(free -> {

                    // Marks the cloud trial of the event's device as used in the held data.
                    // Fragments built later from dataService then see has_trial false. Fragments
                    // that already exist hold their own JSON copy and are not changed.
                    if (dataService != null) {
                        for (UbiaApiType_DeviceService item : dataService.items) {
                            if (item.services != null && item.uid != null) {
                                if (item.uid.equals(free.getUid())) {
                                    if (item.services.Ucloud != null) {
                                        item.services.Ucloud.has_trial = false;
                                    }
                                }
                            }
                        }
                    }
                    // The free label is hidden only when the event's uid is the device shown at
                    // the top. In all-devices mode selUid is empty, so the label is left as it is.
                    if (!TextUtils.isEmpty(selUid) && selUid.equals(free.getUid())) {
                        if (selUid.equals(free.getUid())) {
                            tvFree.setVisibility(View.GONE);
                        }
                    }
                    LogUtils.dTag(TAG, "RxBus PayCloudEventFree " + free.getUid());
                })
        );

        addSubscribe(RxBus.getDefault()
                .toObservable(PayBirdEventFree.class)
                .observeOn(Schedulers.io())
                .subscribe(free -> {
                    // Same as the cloud handler, but it clears the BirdDetection trial flag
                    // instead of the Ucloud one.
                    if (dataService != null) {
                        for (UbiaApiType_DeviceService item : dataService.items) {
                            if (item.services != null && item.uid != null) {
                                if (item.uid.equals(free.getUid())) {
                                    if (item.services.BirdDetection != null) {
                                        item.services.BirdDetection.has_trial = false;
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(selUid) && selUid.equals(free.getUid())) {
                        if (selUid.equals(free.getUid())) {
                            tvFree.setVisibility(View.GONE);
                        }
                    }
                    LogUtils.dTag(TAG, "RxBus PayBirdEventFree " + free.getUid());
                })
        );

        addSubscribe(RxBus.getDefault()
                .toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) {
                        if (value == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS) {
                            // Clearing dataService and the fragment references makes every
                            // show*Fragment build a new fragment from the reloaded data. The old
                            // fragments are removed first, or they would stay shown under the new
                            // ones. State loss is allowed, as the event may come while the screen
                            // is stopped under the one that was paid on.
                            dataService = null;
                            PayMainActivity activity = PayMainActivity.this;
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            if (payCloudFragment != null) transaction.remove(payCloudFragment);
                            if (pay4GFragment != null) transaction.remove(pay4GFragment);
                            if (payAnimalFragment != null) transaction.remove(payAnimalFragment);
                            if (payBirdFragment != null) transaction.remove(payBirdFragment);
                            transaction.commitAllowingStateLoss();
                            setPayCloudFragment(activity, null);
                            setPay4GFragment(activity, null);
                            setPayAnimalFragment(activity, null);
                            setPayBirdFragment(activity, null);
                            refreshDeviceServices(activity);
                        }
                    }
                })
        );
    }


    /**
     * Decides which tabs exist. The cloud tab is always added. The 4G tab needs a device with a
     * non-empty iccid, ourSim == 1 and no is_LeftTime_Plan. The bird and animal tabs need counts
     * of at least 1. All-devices mode checks every device; single mode checks only the device
     * whose uid matches selUid.
     */
    private void initTab() {
        boolean has4G = false;
        boolean hasBird = false;
        boolean hasAnimal = false;

        if (TextUtils.isEmpty(selUid)) {
            llTop.setVisibility(View.GONE);
            isSingle = false;
            if (DeviceManagerment.DeviceList.size() > 0) {
                for (Device device : DeviceManagerment.DeviceList) {
                    if (!TextUtils.isEmpty(device.deviceInfo.iccid) && device.deviceInfo.ourSim == 1 && !device.deviceInfo.is_LeftTime_Plan) {
                        has4G = true;
                    }
                    if (device.deviceInfo.bird >= 1) {
                        hasBird = true;
                    }
                    if (device.deviceInfo.animal >= 1) {
                        hasAnimal = true;
                    }
                }
            }
        } else {
            isSingle = true;
            tvName.setText(name);
            tvUid.setText(getString(R.string.setting_uid) + ":" + selUid);
            // If the device is not found, or has no deviceInfo, the iccid line and copy icon keep
            // their layout state.
            Device device = DeviceManagerment.getDevice(selUid);
            if (device != null && device.deviceInfo != null) {
                boolean using_card_is_esim = device.deviceInfo.using_card_is_esim;
                String esim_eid = device.deviceInfo.esim_eid;
                // An eSIM with a non-empty EID shows the EID and sets selEid, so the copy icon
                // copies it. Otherwise the iccid is shown, or an empty line with the copy icon
                // hidden when there is no iccid.
                if (using_card_is_esim && !StringUtils.isEmpty(esim_eid)) {
                    selEid = esim_eid;
                    tvCcid.setText(getString(R.string.pay_eid) + ":" + esim_eid);
                    if (iccidCopyView != null) {
                        iccidCopyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!TextUtils.isEmpty(selIccid)) {
                        tvCcid.setText(getString(R.string.main_iccid) + ":" + selIccid);
                        if (iccidCopyView != null) {
                            iccidCopyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvCcid.setText("");
                        if (iccidCopyView != null) {
                            iccidCopyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            llTop.setVisibility(View.VISIBLE);
            // In single mode every tab works on the one selected device.
            uid_bird = uid_4g = uid_animal = selUid;
            iccid_bird = iccid_4g = iccid_animal = selIccid;
            name_bird = name_4g = name_animal = name;
            for (Device item : DeviceManagerment.DeviceList) {
                if (item.getUid().equals(selUid)) {
                    if (!TextUtils.isEmpty(item.deviceInfo.iccid) && item.deviceInfo.ourSim == 1 && !item.deviceInfo.is_LeftTime_Plan) {
                        has4G = true;
                    }
                    if (item.deviceInfo.bird >= 1) {
                        hasBird = true;
                    }
                    if (item.deviceInfo.animal >= 1) {
                        hasAnimal = true;
                    }
                }
            }

        }

        tabRecyclerView = findViewById(R.id.tabRecyclerView);

        // The first argument is the tab flag used by mType and by the click listener.
        PayTabBean tab1 = new PayTabBean(0, getString(R.string.pay_cloud), 1);
        PayTabBean tab2 = new PayTabBean(1, getString(R.string.pay_4G_data), 0);
        PayTabBean tab3 = new PayTabBean(2, getString(R.string.pay_bird), 0);
        PayTabBean tab4 = new PayTabBean(3, getString(R.string.my_animal_ai), 2);
        // Tabs are kept in the order cloud, 4G, bird, animal, and absent ones are skipped, so
        // positions shift. For example, with no 4G tab the bird tab (flag 2) sits at position 1.
        // This is why getTabPosition maps a flag to a position.
        List<PayTabBean> list = new ArrayList<PayTabBean>();
        list.add(tab1);
        if (has4G) {
            list.add(tab2);
        }
        if (hasBird) {
            list.add(tab3);
        }
        if (hasAnimal) {
            list.add(tab4);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerView.setLayoutManager(layoutManager);
        mTabAdapter = new TabAdapter(this, list, tabRecyclerView);
        // A click stores the flag in mType before showing the fragment. mType also picks the
        // category the history button opens.
        mTabAdapter.setOnTabClickListener((flag, position) -> {
            LogUtils.dTag(TAG, "点击了flag: " + flag + ", 点击了位置: " + position);
            mType = flag;
            if (flag == 0) {
                showCloudFragment();
            } else if (flag == 1) {
                show4GFragment();
            } else if (flag == 2) {
                showBirdFragment();
            } else if (flag == 3) {
                showAnimalFragment();
            }
        });

        // Selects the tab for the intent's PAY_TYPE before the adapter is attached.
        int position = mTabAdapter.getTabPosition(mType);
        mTabAdapter.setSelectedPosition(position);
        tabRecyclerView.setAdapter(mTabAdapter);

        // 设置指示器滑动监听
        if (list.size() > 3) {
            // The list holds at most four tabs, so this branch runs only when all four are
            // present.
            tabIndicator.setVisibility(View.VISIBLE);
            listenTabScroll();
        }
    }

    /**
     * The scroll listener ignores the scrollX arguments and reads the offset from the RecyclerView
     * itself. The indicator drawable switches back and forth as the offset crosses the dp_80
     * dimension.
     */
    private void listenTabScroll() {
        tabRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 计算已滚动的总滚动距离
                int scrolledDistance = tabRecyclerView.computeHorizontalScrollOffset();

                // 总滚动距离大于 ResourceUtil.getDimensionPixelSize(R.dimen.dp_80) 时切换指示器背景
                if (scrolledDistance > ResourceUtil.getDimensionPixelSize(R.dimen.dp_80)) {
                    tabIndicator.setBackgroundResource(R.drawable.slider_two);
                } else {
                    tabIndicator.setBackgroundResource(R.drawable.slider_one);
                }
            }
        });
    }

    /**
     * Does nothing until dataService is loaded. The first call adds a new fragment to fl_container
     * with its arguments; later calls only show the existing one. Each call hides the other three
     * fragments and commits, which is not allowed after state has been saved.
     */
    private void show4GFragment() {
        if (dataService == null) return;
        initBt();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (pay4GFragment == null) {
            pay4GFragment = new Pay4GFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid_4g);
            bundle.putString("iccid", iccid_4g);
            bundle.putString("name", name_4g);
            // Only the 4G fragment gets the "noadd" argument, always false here.
            bundle.putBoolean("noadd", false);
            // The data goes in as a JSON snapshot, so later changes to dataService, such as trial
            // flags or extra pages, do not reach this fragment.
            bundle.putString("dataService", GsonUtils.toJson(dataService));
            pay4GFragment.setArguments(bundle);
            transaction.add(R.id.fl_container, pay4GFragment);
            LogUtils.dTag(TAG, "show4GFragment uid_4g=" + uid_4g + ",iccid_4g=" + iccid_4g + ",name_4g=" + name_4g + ",dataService=" + dataService);
        } else {
            transaction.show(pay4GFragment);
        }
        if (payBirdFragment != null) transaction.hide(payBirdFragment);
        if (payCloudFragment != null) transaction.hide(payCloudFragment);
        if (payAnimalFragment != null) transaction.hide(payAnimalFragment);
        transaction.commit();
    }

    /**
     * Same pattern as show4GFragment, using the animal device fields and without "noadd".
     */
    private void showAnimalFragment() {
        if (dataService == null) return;
        initBt();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (payAnimalFragment == null) {
            payAnimalFragment = new PayAnimalFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid_animal);
            bundle.putString("iccid", iccid_animal);
            bundle.putString("name", name_animal);
            bundle.putString("dataService", GsonUtils.toJson(dataService));
            payAnimalFragment.setArguments(bundle);
            transaction.add(R.id.fl_container, payAnimalFragment);
        } else {
            transaction.show(payAnimalFragment);
        }
        if (payCloudFragment != null) transaction.hide(payCloudFragment);
        if (pay4GFragment != null) transaction.hide(pay4GFragment);
        if (payBirdFragment != null) transaction.hide(payBirdFragment);
        transaction.commit();
    }

    /**
     * Same pattern as show4GFragment, using the bird device fields and without "noadd".
     */
    private void showBirdFragment() {
        if (dataService == null) return;
        initBt();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (payBirdFragment == null) {
            payBirdFragment = new PayBirdFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid_bird);
            bundle.putString("iccid", iccid_bird);
            bundle.putString("name", name_bird);
            bundle.putString("dataService", GsonUtils.toJson(dataService));
            payBirdFragment.setArguments(bundle);
            transaction.add(R.id.fl_container, payBirdFragment);
        } else {
            transaction.show(payBirdFragment);
        }
        if (payCloudFragment != null) transaction.hide(payCloudFragment);
        if (pay4GFragment != null) transaction.hide(pay4GFragment);
        if (payAnimalFragment != null) transaction.hide(payAnimalFragment);
        transaction.commit();
    }
    /**
     * Unlike the other tabs, this one passes selUid, selIccid and name directly rather than
     * per-tab copies. The values are the same in single mode and null or empty in all-devices
     * mode.
     */
    private void showCloudFragment() {
        if (dataService == null) return;
        initBt();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (payCloudFragment == null) {
            payCloudFragment = new PayCloudFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", selUid);
            bundle.putString("iccid", selIccid);
            bundle.putString("name", name);
            bundle.putString("dataService", GsonUtils.toJson(dataService));
            payCloudFragment.setArguments(bundle);
            transaction.add(R.id.fl_container, payCloudFragment);
        } else {
            transaction.show(payCloudFragment);
        }
        if (payBirdFragment != null) transaction.hide(payBirdFragment);
        if (pay4GFragment != null) transaction.hide(pay4GFragment);
        if (payAnimalFragment != null) transaction.hide(payAnimalFragment);
        transaction.commit();
    }

    @SuppressLint("CheckResult")
    public void getDevcieServiceList() {
        UbiaApiType_DeviceServicesRequest json = new UbiaApiType_DeviceServicesRequest();

        json.uids = new ArrayList<>();
        List<Device> items = DeviceManagerment.DeviceList;

        for (Device item : items) {
            json.uids.add(item.getUid());
        }
        ServerApiClient.getApiService().callGetDeviceServices(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseResponse -> {
                    if (BaseResponse.getCode() == 0) {
                        dataService = BaseResponse.getData();
                        if (mType == 0) {
                            showCloudFragment();
                        } else if (mType == 2) {
                            showBirdFragment();
                        } else if (mType == 1) {
                            show4GFragment();
                        } else if (mType == 3) {
                            showAnimalFragment();
                        }
                        if (mTabAdapter != null) {
                            int position = mTabAdapter.getTabPosition(mType);
                            mTabAdapter.setSelectedPosition(position);
                        }
                    }
                }, throwable -> {
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_main);
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(R.string.pay_service);
        llTop = findViewById(R.id.ll_top);
        flContainer = findViewById(R.id.fl_container);
        tvName = findViewById(R.id.tv_name);
        tvUid = findViewById(R.id.tv_uid);
        tvCcid = findViewById(R.id.tv_ccid);
        tvRight = findViewById(R.id.right_tv);
        tvFree = findViewById(R.id.tv_free);
        tabIndicator = findViewById(R.id.tab_indicator);

        // Looked up here, before initTab, because initTab sets this icon's visibility while its
        // click listener is attached only at the end of onCreate.
        iccidCopyView = findViewById(R.id.iv_iccid_copy);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the payment history for the selected uid. The 4G tab uses the card-flow
                // category; every other tab, bird and animal included, uses cloud storage.
                PayHistoryActivityV2.Companion.start(PayMainActivity.this, PayMainActivity.getSelectedUid(PayMainActivity.this), mType == 1 ? PayHistoryActivityV2.PRODUCT_CATEGORY_CARD_FLOW : PayHistoryActivityV2.PRODUCT_CATEGORY_CLOUD_STORAGE);
            }
        });
        tvFree.setVisibility(View.GONE);

        // A missing PAY_TYPE falls back to 0, the cloud tab.
        mType = getIntent().getIntExtra("PAY_TYPE", 0);
        selUid = getIntent().getStringExtra("uid");
        selIccid = getIntent().getStringExtra("iccid");
        name = getIntent().getStringExtra("name");
        isChinaMainLand = UbiaUtil.isChinaMainland(this);
        initTab();
        tvRight.setText(R.string.my_cloud_pay_record);
        LogUtils.dTag(TAG, "onCreate mType " + mType + ",uid=" + selUid + ",iccid=" + selIccid + ",name=" + name);
        getDeviceService2();
        initSubscribeData();


        uidCopyView = findViewById(R.id.iv_uid_copy);
        // Copies the selected uid even when it is empty. The top bar holding this icon is hidden
        // in that mode anyway.
        uidCopyView.setOnClickListener(view -> {
            copyTextToClipboard(selUid);
            getHelper().showMessage(getString(R.string.add_uid_number_copied_successfully), 2);
        });

        iccidCopyView.setOnClickListener(view -> {
            // Copies whatever the line shows: the EID when initTab set one, otherwise the iccid.
            copyTextToClipboard(selEid != null ? selEid : selIccid);
            String tip = getString(R.string.add_uid_number_copied_successfully);
            // Reuses the UID-copied message, swapping "UID" for the label shown (EID or iccid).
            // When the text has no "UID", it is shown unchanged.
            if (tip.contains("UID")) {
                tip = tip.replace("UID", getString(selEid != null ? R.string.pay_eid : R.string.main_iccid));
            }
            getHelper().showMessage(tip, 2);
        });
    }
}
