package cn.sylato.home.viewmodel;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceReplyData;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {

    /**
     * The identity hash lets log lines from separate instances be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public MutableLiveData<UbiaApiType_QueryDeviceBindIssueReplyData.Data> mInfoForBindIssueData = new MutableLiveData<>();
    public MutableLiveData<Boolean> get4GCardServicesData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getSmallRechargeData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getBleDeviceInfoFinishData = new MutableLiveData<>();
    private BleDeviceInfoTask bleDeviceInfoTask;
    private int bleDeviceInfoGeneration;
    public UbiaApiType_CardServicesReplyData.Data cardServices4G;
    public boolean isRechargeFinish = false;
    public String recharge5MPlanUid = null;
    public boolean isNeedSmallRecharge = false;
    public boolean isNeedGetInfoFromListRepair = false;
    public int is4GCardNoFromUbia = -1;    // -1: not known yet, 0: Ubia card, 1: not a Ubia card

    /**
     * Returns true only for a parseable number at or below zero, such as "0" or "-1.5". Null,
     * empty, "null" in any case, and unparseable text give false.
     */
    private boolean isValidTrafficValue(String s) {
        if (s == null || s.isEmpty() || "null".equalsIgnoreCase(s)) return false;
        try {
            return Double.parseDouble(s) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void onCheckBindIssueResponse(String uid, String iccid, BaseResponse<UbiaApiType_QueryDeviceBindIssueReplyData.Data> response) {
        try {
            // Only an unlimited-mode card posts its data and stops here. Every other outcome,
            // including an exception, falls through to the card-service query.
            if (response != null && response.getCode() == 0) {
                UbiaApiType_QueryDeviceBindIssueReplyData.Data data = response.getData();
                if (data != null && data.is_unlimitmode_card != null && data.is_unlimitmode_card) {
                    mInfoForBindIssueData.postValue(data);
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
            e.printStackTrace();
        }
        getCardService(uid, iccid, "for_add");
    }

    private void onCheckBindIssueError(Throwable e) {
        LogUtils.eTag(TAG, "getSnInfo throwable:" + e.getMessage() + e.getCause());
        // Null is posted so observers still receive a value when the request fails.
        mInfoForBindIssueData.postValue(null);
        getHelper().showMessage(getString(R.string.login_neterror), 0x3);
    }

    private void onDo4GPlanSmallRechargeResponse(String recharge5MPlanUid, String uid, BaseResponse<UbiaApiType_TryFixForAdd4gDeviceReplyData.Data> response) {
        if (response != null && response.getCode() == 0) {
            try {
                UbiaApiType_TryFixForAdd4gDeviceReplyData.Data data = response.getData();
                if (data != null && data.result != null) {
                    LogUtils.iTag(TAG, "do 4GPlanS mall Recharge onSuccess,result=" + data.result);
                    if ("1_activate_success".equals(data.result) || "7_already_activated".equals(data.result)) {
                        isRechargeFinish = true;
                        this.recharge5MPlanUid = recharge5MPlanUid;
                        getSmallRechargeData.postValue(true);
                        return;
                    } else if ("4_not_ubia".equals(data.result)) {
                        // This branch does not return, so after posting it still falls through to
                        // the reset and getServiceNoadd below.
                        is4GCardNoFromUbia = 1;
                        getBleDeviceInfoFinishData.postValue(true);
                    } else if ("3_iccid_not_exist".equals(data.result)) {
                        isRechargeFinish = false;
                        this.recharge5MPlanUid = null;
                        getSmallRechargeData.postValue(false);
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
        }
        // Reached for non-zero codes, null data or result, unlisted results and exceptions:
        // recharge state is reset and the plain service query runs.
        isRechargeFinish = false;
        this.recharge5MPlanUid = null;
        getServiceNoadd(recharge5MPlanUid, uid);
    }

    private void onDo4GPlanSmallRechargeError(String uid, String iccid, Throwable e) {
        LogUtils.eTag(TAG, "do 4GPlan Small Recharge onFailure throwable:" + e.getMessage() + e.getCause());
        isRechargeFinish = false;
        recharge5MPlanUid = null;
        getServiceNoadd(uid, iccid);
    }

    private void onBleDeviceInfoResult(
            int generation,
            Device device,
            BleDeviceInfoTask.Callback callback,
            BleDeviceInfoTask.Result result
    ) {
        // Results from a task started before the latest request carry an older generation and are
        // dropped here, so they neither clear the current task nor update the device.
        if (generation != bleDeviceInfoGeneration) return;
        bleDeviceInfoTask = null;
        if (result.isSuccess()) {
            updateBleDeviceInfo(device, result.getData());
        }
        // The callback runs on failure too; device info is updated only on success.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void onCardServiceResponse(String nUid, String nIccid, BaseResponse<UbiaApiType_CardServicesReplyData.Data> response) {
        boolean needRecharge = false;
        if (response.getCode() == 0) {
            cardServices4G = response.getData();

            // 判断4g流量是否需要续费
            if (cardServices4G != null && cardServices4G.items != null && !cardServices4G.items.isEmpty()) {
                UbiaApiType_CardService item = cardServices4G.items.get(0);
                if (item != null) {
                    if (item.is_ubia_card != null) {
                        is4GCardNoFromUbia = item.is_ubia_card ? 0 : 1;
                    }
                    // Only the first card item is checked. A limited plan needs recharge once its
                    // remaining bytes reach zero or below, for example flow_bytes_left = 0. An
                    // unlimited plan needs it only after expired_utc (epoch seconds) has passed
                    // and can_refill is true.
                    needRecharge = !item.is_flowsize_unlimited
                            && item.flow_bytes_left != null
                            && item.flow_bytes_left <= 0;
                    if (item.is_flowsize_unlimited) {
                        int nowS = (int) (System.currentTimeMillis() / 1000L);
                        if (item.expired_utc != null
                                && nowS > item.expired_utc
                                && item.can_refill != null
                                && item.can_refill) {
                            needRecharge = true;
                        }
                    }
                }
            }
            LogUtils.iTag(TAG, "getCardService  ,isNoUbia=" + is4GCardNoFromUbia + ",needRecharge=" + needRecharge + ",needSmallRecharge=" + isNeedSmallRecharge);

            // One-shot flag, cleared before use so the next response takes the normal path.
            if (isNeedGetInfoFromListRepair){
                isNeedGetInfoFromListRepair=false;
                if (is4GCardNoFromUbia == 1){
                    get4GCardServicesData.postValue(true);
                }else {
                    getServiceNoadd(nUid, nIccid);
                }
            }else {
                if (is4GCardNoFromUbia == 1) {
                    get4GCardServicesData.postValue(false);
                    return;
                }
                if (needRecharge && isNeedSmallRecharge) {
                    // Cleared before the call, so one setting of the flag allows at most one
                    // small-recharge attempt.
                    isNeedSmallRecharge = false;
                    do4GPlanSmallRecharge(nUid, nIccid);
                } else {
                    getServiceNoadd(nUid, nIccid);
                }
            }
        } else {
            getServiceNoadd(nUid, nIccid);
        }
    }

    private void onCardServiceError(String nUid, String nIccid, Throwable e) {
        LogUtils.eTag(TAG, "get CardServices throwable:" + e.getMessage() + e.getCause());
        getServiceNoadd(nUid, nIccid);
    }
}
