package cn.sylato.home.viewmodel;

import androidx.lifecycle.MutableLiveData;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.BaseResponse;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {

    // Hands the device-info response to its handler inside the device-list session.
    private void onDeviceInfoSuccess(boolean getNetWorkDeviceInfo, BaseResponse deviceInfoResponse) {
        runForDeviceListSession(() -> handleDeviceInfoResponse(deviceInfoResponse, getNetWorkDeviceInfo));
    }

    // Hands the device-info failure to its handler inside the device-list session.
    private void onDeviceInfoFailure(boolean getNetWorkDeviceInfo, Throwable throwable) {
        runForDeviceListSession(() -> onDeviceInfoError(throwable, getNetWorkDeviceInfo));
    }

    private void onDeviceInfoError(Throwable throwable, boolean getNetWorkDeviceInfo) {
        LogUtils.eTag(TAG, "get EleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
        // Only a network-triggered fetch reports list initialization as failed; other callers
        // leave initCameraListData unchanged on error.
        if (getNetWorkDeviceInfo) {
            initCameraListData.postValue(Boolean.FALSE);
        }
    }

    // Hands the device-list failure to its handler inside the device-list session.
    private void onDeviceListFailure(Throwable throwable) {
        runForDeviceListSession(() -> handleDeviceListFailure(throwable));
    }

    private void handleDeviceListFailure(Throwable throwable) {
        LogUtils.eTag(TAG, "getDeviceList throwable:" + throwable.getMessage(), throwable);
        //更新列表刷新为结束并设置初始化状态为false
        stopRefreshData.postValue(Boolean.TRUE);
        // postValue works from any thread, and observers get only the latest value on the main
        // thread, so rapid repeats may collapse into one update.
        initCameraListData.postValue(Boolean.FALSE);
    }

    /**
     * The identity hash in hex keeps log lines from separate view-model instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public MutableLiveData<Boolean> stopRefreshData = new MutableLiveData<>();
    public MutableLiveData<Boolean> initCameraListData = new MutableLiveData<>();

    private void refreshDeviceInfo() {
        getDeviceInfo();
    }
}
