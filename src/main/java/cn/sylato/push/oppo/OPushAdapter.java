/*
 * Receives results from the HeyTap push SDK and relays registration outcomes to PushManagement,
 * stamped with the token-refresh generation captured when the adapter was built. An adapter
 * constructed with an unregister consumer is in unregister mode: errors and unregister results
 * reach that consumer as a boolean. Any other adapter treats errors as failed registrations.
 * Status and push-time callbacks only log.
 */
package cn.sylato.push.oppo;

import android.content.Context;

import cn.sylato.UbiaApplication;
import cn.sylato.push.PushManagement;
import cn.sylato.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.function.Consumer;

public class OPushAdapter implements ICallBackResultService {
    Context context;
    RegisterCB registerCB;
    String TAG = "OPush";
    /**
     * Fixed at construction, so a late callback still reports the generation that was current when
     * the adapter was created.
     */
    private final long generation;
    private final Consumer<Boolean> onUnregisterResult;

    public OPushAdapter(Context context, RegisterCB registerCB) {
        this(PushManagement.getTokenRefreshGeneration());
        this.context = context;
        this.registerCB = registerCB;
    }

    public OPushAdapter() {
        this(PushManagement.getTokenRefreshGeneration());
    }

    public OPushAdapter(long generation) {
        this(generation, null);
    }

    public OPushAdapter(long generation, Consumer<Boolean> onUnregisterResult) {
        this.generation = generation;
        this.onUnregisterResult = onUnregisterResult;
    }

    private void showResult(String action, String result) {
        LogUtils.dTag(TAG, action + ":" + result);
    }

    @Override
    public void onGetPushStatus(int code, int status) {
        // Only code 0 together with status 0 is logged as normal; any non-zero code is logged as
        // an error whatever the status. The notification-status callback below follows the same
        // rule.
        if (code == 0) {
            if (status == 0) {
                showResult("Push状态正常", "code=" + code + ",status=" + status);
            } else {

                showResult("Push状态错误", "code=" + code + ",status=" + status);
            }

            return;
        }
        showResult("Push状态错误", "code=" + code + ",status=" + status);
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        if (code == 0) {
            if (status == 0) {
                showResult("通知状态正常", "code=" + code + ",status=" + status);
            } else {

                showResult("通知状态错误", "code=" + code + ",status=" + status);
            }
            return;
        }

        showResult("通知状态错误", "code=" + code + ",status=" + status);
    }

    @Override
    public void onError(int i, String s) {
        // Routing depends on mode. Without a consumer, onError(-1, "x") becomes onRegister(-1,
        // "x"), a registration failure with reason "code=-1,msg=x". With a consumer it reports
        // false instead.
        if (onUnregisterResult != null) {
            showResult("注销失败", "code=" + i + ",msg=" + s);
            onUnregisterResult.accept(false);
        } else {
            onRegister(i, s);
        }
    }

    @Override
    public void onRegister(int i, String s) {
        LogUtils.dTag("guo...", "initOPush onRegister:" + s);
        // A zero code with an empty registerId is still a failure. The application-wide context is
        // used here, not the field set by the constructor.
        if (i == 0) {

            if (!StringUtils.isEmpty(s)) {
                PushManagement.onProviderTokenAvailable(UbiaApplication.context, "oppo", s, generation);
            } else {
                PushManagement.onProviderTokenAcquireFailed(UbiaApplication.context, "oppo", "empty registerId", generation);
            }
        } else {
            UbiaApplication.pushChannelReg(2, 6, "null_token");
            showResult("注册失败", "code=" + i + ",msg=" + s);
            PushManagement.onProviderTokenAcquireFailed(UbiaApplication.context, "oppo", "code=" + i + ",msg=" + s, generation);
        }

    }


    @Override
    public void onSetPushTime(int i, String s) {
        showResult("SetPushTime", "code=" + i + ",result:" + s);

    }

    @Override
    public void onUnRegister(int i) {
        if (i == 0) {
            showResult("注销成功", "code=" + i);
        } else {
            showResult("注销失败", "code=" + i);
        }
        // When a consumer is present, it receives true only for code 0, and it is notified after
        // the result is logged.
        if (onUnregisterResult != null) {
            onUnregisterResult.accept(i == 0);
        }
    }

    public interface RegisterCB {
        void onSuccess(String registerID);
    }
}
