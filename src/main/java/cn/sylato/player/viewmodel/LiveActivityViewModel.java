/*
 * Holds the launch state for a live screen: the device uid, an image reference, and whether Google
 * services and AP mode apply. It also drives a name/password form through bound commands for
 * clearing the name, toggling password visibility and showing the clear button while focused.
 * initParam must run with the launching intent before uid, birdImg, isSupportGoogle or isApMode
 * hold real values.
 */
package cn.sylato.player.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import cn.sylato.UbiaApplication;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.repository.PlayerRepository;
import cn.sylato.util.UbiaUtil;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

public class LiveActivityViewModel extends BaseAbViewModel<PlayerRepository> {
    private String uid;
    private boolean isApMode;

    public ObservableField<String> userName = new ObservableField<>("");
    public ObservableField<String> password = new ObservableField<>("");
    public ObservableInt clearBtnVisibility = new ObservableInt();
    public UIChangeObservable uc = new UIChangeObservable();
    public boolean isSupportGoogle = false;
    public BindingCommand clearUserNameOnClickCommand =
            new BindingCommand(new BindingAction() {
                @Override
                public void call() {
                    userName.set("");
                }
            });

    public BindingCommand passwordShowSwitchOnClickCommand =
            new BindingCommand(new BindingAction() {
                @Override
                public void call() {
                    // A null current value counts as false, so the first tap sends true and each
                    // later tap flips it.
                    uc.pSwitchEvent.setValue(uc.pSwitchEvent.getValue() == null || !uc.pSwitchEvent.getValue());
                }
            });

    public BindingCommand<Boolean> onFocusChangeCommand =
            new BindingCommand<>(new BindingConsumer<Boolean>() {
                @Override
                public void call(Boolean hasFocus) {
                    // hasFocus is auto-unboxed, so a null value here would throw
                    // NullPointerException.
                    if (hasFocus) {
                        // Losing focus hides the clear button but keeps its space in the layout.
                        clearBtnVisibility.set(View.VISIBLE);
                    } else {
                        clearBtnVisibility.set(View.INVISIBLE);
                    }
                }
            });

    public LiveActivityViewModel(@NonNull Application application, PlayerRepository model) {
        super(application, model);
    }

    public void initData() {
    }

    public void initParam(Intent intent) {
        // The "device_uid" extra takes precedence. The push message is read only when that extra
        // is absent.
        uid = intent.getStringExtra("device_uid");
        birdImg = intent.getStringExtra("bird_img");
        MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
        if(miPushMessage != null && uid == null){
            try {
                // optString returns "" when the key is missing, so uid becomes empty rather than
                // null. If the JSON cannot be parsed, uid stays null and only the stack trace is
                // printed.
                uid = new JSONObject(miPushMessage.getContent()).optString("device_uid");
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }

        isSupportGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
        isApMode = UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext());
    }
    /**
     * Package-private and set only in initParam, from the "bird_img" extra.
     */
    String birdImg;
    public class UIChangeObservable {
        public SingleLiveEvent<Boolean> pSwitchEvent = new SingleLiveEvent<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
