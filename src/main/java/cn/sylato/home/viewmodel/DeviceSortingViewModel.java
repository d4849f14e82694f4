/*
 * Copies the shared device order into an editable list, and sends the cloud the new order of uids
 * once the screen has reordered that list. The shared lists in DeviceManagerment change only after
 * the cloud accepts the order. A refresh event then goes out on RxBus and the screen closes. On an
 * error code or a failed call, the shared order stays as it was and a failure message shows.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;

import com.blankj.utilcode.util.LogUtils;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceListSortingRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of the device order screen: the devices in the order the device list shows them,
 * and saving a new order to the cloud.
 */
public class DeviceSortingViewModel extends BaseAbViewModel<HomeRepository> {
    private static final String TAG = "DeviceSortingVM";
    public boolean isEdit;
    public List<Device> deviceEditList = new ArrayList<>();
    /**
     * Tells the screen whether there is anything to sort; set at the end of each
     * initDeviceListData.
     */
    public MutableLiveData<Boolean> checkListIsEmptyData = new MutableLiveData<>();

    public DeviceSortingViewModel(@NonNull Application application, HomeRepository repository) {
        super(application, repository);
    }

    /**
     * Takes the devices in the device list's current order.
     */
    public void initDeviceListData() {
        deviceEditList.clear();
        for (Device device : DeviceManagerment.sortDeviceList) {
            // Null devices, devices without deviceInfo and repeats (by equals) are left out, so
            // the list holds each usable device once, in the shared order.
            if (device != null && device.deviceInfo != null && !deviceEditList.contains(device)) {
                deviceEditList.add(device);
            }
        }
        checkListIsEmptyData.setValue(deviceEditList.isEmpty());
    }

    /**
     * Saves the order of deviceEditList (the list the screen reorders) to the cloud; once the
     * cloud has it, the device list takes it and the screen closes.
     */
    @SuppressLint("CheckResult")
    public void doDeviceListOrdering() {
        // The uids follow deviceEditList's order: devices A, C, B send [A, C, B].
        List<String> uids = new ArrayList<>();
        for (Device device : deviceEditList) {
            uids.add(device.getUid());
        }
        UbiaApiType_DeviceListSortingRequest request = new UbiaApiType_DeviceListSortingRequest();
        request.uids_sorting = uids;
        // The wait dialog is shown before the call, and both the success and error handlers
        // dismiss it first.
        showDialog();
        ServerApiClient.getApiService().callDeviceListSorting(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    if (response.getCode() == 0) {
                        // Both shared lists are cleared and refilled from the same edited order,
                        // so uids and devices stay in step by position.
                        DeviceManagerment.sortUidLists.clear();
                        DeviceManagerment.sortUidLists.addAll(uids);
                        DeviceManagerment.sortDeviceList.clear();
                        DeviceManagerment.sortDeviceList.addAll(deviceEditList);
                        // The event lets the device list pick up the new order before this screen
                        // finishes.
                        RxBus.getDefault().post(ConstantsEvent.DEVICELIST_REFRESH_SORT_EVENT);
                        finish();
                    } else {
                        LogUtils.eTag(TAG, "doDeviceListOrdering failed: " + response.getCode() + ", " + response.getMsg());
                        getHelper().showMessage(R.string.comm_fail);
                    }
                }, throwable -> {
                    dismissDialog();
                    LogUtils.eTag(TAG, "doDeviceListOrdering error: " + throwable.getMessage());
                    getHelper().showMessage(R.string.comm_fail);
                });
    }
}
