/*
 * Builds and drives a row of live-player control buttons, chiefly cycling a device's light mode
 * and keeping its icon in step. The view inflates a data-bound layout, and setData then fills its
 * button row from the names a CtrlBarRelayDataManager provides. Light state lives on the shared
 * Device's deviceInfo. DeviceLoginCallbackToUiInterface and the bus refresh event draw the current
 * mode, and each tap on the light button advances the mode and sends it through advancedSettings.
 * Icon changes and the delayed auto-hide are posted to one handler. Bus subscriptions are opened
 * on window attach and cleared on detach.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PlayerEventOnBufferEnd;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarRelayBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtn3eyeRelayBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtn4eyeRelayBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnFullRelayBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnLightRelayBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnMuteRelayBinding;
import cn.sylato.player.manager.CtrlBarRelayDataManager;
import cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class CtrlBarRelay extends RelativeLayout {
    /**
     * Appending the identity hash code keeps log lines from several bars on screen apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Collects the names of the buttons setData added, except mute, in the order they were added.
     * setData only appends to it.
     */
    public ArrayList<String> guideViewList = new ArrayList<>();
    /**
     * Assigned in setData to the same row that binding.layoutCtrlBarRelay refers to.
     */
    public LinearLayout rootView;

    public CtrlBarRelay(Context context) {
        this(context, null);
    }

    public CtrlBarRelay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated and bound only when the context is a LifecycleOwner. With any other
     * context binding stays null, so setData and addPlackHolderView need such a context.
     */
    public CtrlBarRelay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (context instanceof LifecycleOwner) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_ctrl_bar_relay, this, true);
        }
    }

    /**
     * Message code that makes the handler hide the bar. Its value differs from every light code,
     * so one switch can serve both.
     */
    protected static final int MSG_HIDE = 100;
    /**
     * Milliseconds to wait after talking stops before MSG_HIDE runs.
     */
    private static final int DELAY = 5000;
    private CtrlBarRelayDataManager mCtrlBarDataManager;
    private PlayerLayoutCtrlBarRelayBinding binding;
    public View mapBtn;
    public View fullBtn;
    public View photoBtn;
    public View audioBtn;
    public View btn3eye;
    public View switchCameraBtn;
    public View qualityBtn;

    /**
     * Message codes for the light icon. Each one selects a single drawable for lightButton in
     * uiHandler.
     */
    protected static final int LIGHT_OFF = 210;
    protected static final int LIGHT_ON = 211;
    protected static final int LIGHT_WHITE = 212;
    protected static final int LIGHT_IR = 213;
    protected static final int LIGHT_AUTO = 232;
    protected static final int LIGHT_NONE = 231;
    /**
     * This handler is bound to the Looper of the thread that builds the view, so every icon change
     * is queued and drawn after the calling method returns, in send order. Codes it does not know
     * return false.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LIGHT_NONE:
                    // lightButton exists only after setData added a BTN_LIGHT button, so light
                    // messages arriving earlier are ignored.
                    if (lightButton != null)
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_none);
                    break;
                case LIGHT_AUTO:
                    if (lightButton != null)
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_auto);
                    break;
                case LIGHT_IR:
                    if (lightButton != null)
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_ir);
                    break;
                case LIGHT_OFF:
                    if (lightButton != null)
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_led_off);
                    break;
                case LIGHT_ON:
                    if (lightButton != null)
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_led_on);
                    break;
                case LIGHT_WHITE:
                    if (lightButton != null)
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_white);
                    break;
                case MSG_HIDE:
                    // This goes through the overridden setVisibility, so the landscape rule still
                    // applies.
                    setVisibility(INVISIBLE);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    /**
     * Created lazily by addSubscribe, and cleared rather than discarded when the view detaches.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Mirrors viewModel.isTalk. It is read on configuration change to keep a pending hide
     * cancelled while talking.
     */
    private boolean isTalk;
    private Disposable mSubscription;

    /**
     * Inflates a filler view and inserts it at the given index. The weight is set only after
     * addView, because a view inflated with a null parent has no LinearLayout params until the row
     * generates them.
     */
    private void addPlackHolderView(int position) {
        View holderView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_placeholder, null);
        binding.layoutCtrlBarRelay.addView(holderView, position);
        ((LinearLayout.LayoutParams)holderView.getLayoutParams()).weight = 1;

    }

    /**
     * Stores the device, then draws the light icon with the new logic when any of the three
     * new-logic flags is 1, otherwise with oldLightLogic. Before newLightLogic runs,
     * current_light_mode is copied into lightstatus. For example, a non-long-power device with
     * lignt_black 0, function[0] 1 and lignt_new_logic_nobotton 0 takes the new path. If
     * function[0] is 0 on that device, no icon is drawn. The function argument is used only on the
     * old path; the new path reads deviceInfo.function.
     */
    public void DeviceLoginCallbackToUiInterface(Device device, byte[] function) {
        this.device = device;

        DeviceInfo deviceInfo =device.deviceInfo;
        if (deviceInfo.lignt_new_logic == 1 || deviceInfo.lignt_new_logic_nonone == 1 || deviceInfo.lignt_black == 1) {
            // Long-power devices skip the function[0] check and depend only on
            // lignt_new_logic_nobotton.
            if (deviceInfo.isLongPowerDevice) {
                if (deviceInfo.lignt_new_logic_nobotton == 0) {
                    deviceInfo.lightstatus = deviceInfo.current_light_mode;
                    newLightLogic();
                }
            } else {
                if (deviceInfo.lignt_black == 0) {
                    if (deviceInfo.function[0] == 1 && deviceInfo.lignt_new_logic_nobotton == 0) {
                        deviceInfo.lightstatus = deviceInfo.current_light_mode;
                        newLightLogic();
                    }
                } else {
                    if (deviceInfo.function[0] == 1) {
                        deviceInfo.lightstatus = device.deviceInfo.current_light_mode;
                        newLightLogic();
                    }
                }
            }
        } else {
            oldLightLogic(function);
        }

    }

    /**
     * Stays null unless setData added BTN_LIGHT. Every handler case checks it before use.
     */
    private View lightButton;

    /**
     * Advances the light state on the old protocol and sends it with a flag o_b. When function[0]
     * is 1 on a non-T31L/T31LNew/T40L device, a nonzero status becomes 0 (IR) and 0 becomes 1
     * (white). On those three models the cycle is 0→1 white, 1→2 none, 2→0 IR. When function[0] is
     * 0, those models toggle 0↔1 with the IR and none icons. Other models toggle on/off only when
     * function[1] is 1. o_b stays 0 only on that on/off path, or when no branch matched.
     */
    public void OldLightBtnLightLogic(int status, byte[] function) {
        int o_b = 0;
        if (function[0] == 1) {
            if (status != 0) {
                if (!DeviceUtil.isT31L(this.device.deviceInfo) && !DeviceUtil.isT31LNew(this.device.deviceInfo) && !DeviceUtil.isT40L(this.device.deviceInfo)) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                    status = 0;
                } else {
                    if (status != 2) {
                        uiHandler.sendEmptyMessage(LIGHT_NONE);
                        status = 2;
                        o_b = 1;
                    } else {
                        uiHandler.sendEmptyMessage(LIGHT_IR);
                        status = 0;
                    }
                }
                o_b = 1;
            } else {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
                status = 1;
                o_b = 1;
            }

        } else if (function[0] == 0) {
            if (DeviceUtil.isT31L(this.device.deviceInfo) || DeviceUtil.isT31LNew(this.device.deviceInfo) || DeviceUtil.isT40L(this.device.deviceInfo)) {
                if (status != 0) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                    status = 0;
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                    status = 1;
                }
                o_b = 1;
            } else {
                // If function[1] is not 1, status is sent back unchanged with o_b 0 and no icon
                // message.
                if (function[1] == 1) {
                    if (status == 0) {
                        uiHandler.sendEmptyMessage(LIGHT_ON);
                        status = 1;
                    } else {
                        uiHandler.sendEmptyMessage(LIGHT_OFF);
                        status = 0;
                    }
                }
            }
        }
        // The new status is written back first, so the next tap continues the cycle from it.
        this.device.deviceInfo.lightstatus = status;
        this.device.advancedSettings.setLight(status, o_b);
    }


    /**
     * Every subscription goes into one container, so unregisterRxBus can drop them all at once.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Handles a tap on the light button. While a device is set, the tap is ignored until the
     * device is connected and has shown its first frame. The new logic cycles lightStatusTemp,
     * while the old logic cycles lightstatus.
     */
    public void lightBtnClick() {

        if (this.device != null && !this.device.isConnectSuccess()) {
            return;
        }
        if (this.device != null && !this.device.isOnFirstFrame()) {
            return;
        }
        DeviceInfo deviceInfo = device.deviceInfo;
        // Because && binds tighter than ||, this reads as (lignt_black 1 and function[0] 0) or
        // lignt_new_logic_nobotton 1. Either case leaves the button inert.
        if (deviceInfo.lignt_black == 1 && deviceInfo.function[0] == 0 || deviceInfo.lignt_new_logic_nobotton == 1) {
            return;
        }
        byte[] function = deviceInfo.function;
        if (deviceInfo.lignt_new_logic == 1||deviceInfo.lignt_new_logic_nonone==1|| deviceInfo.lignt_black == 1) {
            int LightStatusTemp = deviceInfo.lightStatusTemp;
             newLightBtnLightLogic(LightStatusTemp, function);
        } else {
            int lightstatus = deviceInfo.lightstatus;
            OldLightBtnLightLogic(lightstatus, function);
        }

    }

    /**
     * Picks the next light mode from the current one, queues its icon and sends it with
     * setLightNew. With lignt_black_white the cycle is 1→2→3→1, or 1→3→1 when
     * lignt_new_logic_nonone is 1. Long-power devices with function[0] 1 cycle 0→1→2→3→0, skipping
     * 2 when nonone is set. Without function[0] they cycle 0→2→3→0. On lignt_black devices, 1 or 4
     * goes to 2 and anything else goes to 1. Other devices with function[0] 1 toggle 0↔1.
     */
    public void newLightBtnLightLogic(int mLightStatusTemp, byte[] function) {
        DeviceInfo deviceInfo = device.deviceInfo;
        int sendStatus = mLightStatusTemp;

        if (deviceInfo.lignt_black_white == 1) {

            if (mLightStatusTemp == 1) {
                if (deviceInfo.lignt_new_logic_nonone == 1) {
                    sendStatus = 3;
                    uiHandler.sendEmptyMessage(LIGHT_AUTO);
                } else {
                    sendStatus = 2;
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                }

            } else if (mLightStatusTemp == 2) {
                sendStatus = 3;
                uiHandler.sendEmptyMessage(LIGHT_AUTO);
            } else {
                sendStatus = 1;
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
            }

        } else {
            if (deviceInfo.isLongPowerDevice) {
                if (function[0] == 1) {
                    if (mLightStatusTemp == 1) {
                        if (deviceInfo.lignt_new_logic_nonone == 1) {
                            sendStatus = 3;
                            uiHandler.sendEmptyMessage(LIGHT_AUTO);
                        } else {
                            sendStatus = 2;
                            uiHandler.sendEmptyMessage(LIGHT_NONE);
                        }
                    } else if (mLightStatusTemp == 2) {
                        sendStatus = 3;
                        uiHandler.sendEmptyMessage(LIGHT_AUTO);
                    } else if (mLightStatusTemp == 3) {
                        sendStatus = 0;
                        uiHandler.sendEmptyMessage(LIGHT_IR);
                    } else {
                        sendStatus = 1;
                        uiHandler.sendEmptyMessage(LIGHT_WHITE);
                    }
                } else {
                    // In this branch a current value of 1, or any value not listed, is sent again
                    // unchanged with no icon message.
                    if (mLightStatusTemp == 0) {
                        sendStatus = 2;
                        uiHandler.sendEmptyMessage(LIGHT_NONE);
                    } else if (mLightStatusTemp == 2) {
                        sendStatus = 3;
                        uiHandler.sendEmptyMessage(LIGHT_AUTO);
                    } else if (mLightStatusTemp == 3) {
                        sendStatus = 0;
                        uiHandler.sendEmptyMessage(LIGHT_IR);
                    }
                }
            } else {
                if (deviceInfo.lignt_black == 1) {
                    if (mLightStatusTemp == 1 || mLightStatusTemp == 4) {
                        sendStatus = 2;
                        uiHandler.sendEmptyMessage(LIGHT_NONE);
                    } else {
                        sendStatus = 1;
                        uiHandler.sendEmptyMessage(LIGHT_WHITE);
                    }
                } else {
                    // When function[0] is not 1 here, the status is resent as it was.
                    if (function[0] == 1) {
                        if (mLightStatusTemp == 0) {
                            sendStatus = 1;
                            uiHandler.sendEmptyMessage(LIGHT_WHITE);
                        } else {
                            sendStatus = 0;
                            uiHandler.sendEmptyMessage(LIGHT_NONE);
                        }
                    }
                }

            }
        }
        // Only lightStatusTemp is updated here. lightstatus keeps its value until newLightLogic
        // copies it back over lightStatusTemp.
        device.deviceInfo.lightStatusTemp = sendStatus;
        device.advancedSettings.setLightNew(sendStatus, 1);
    }


    // 新的灯光逻辑
    public void newLightLogic() {
        // Resets the tap cycle to lightstatus and draws its icon. It also runs when the bus
        // refresh event arrives. For ordinary buttoned devices that have function[0] 1 and are not
        // long-power, only white (1) or none is shown. Other buttoned devices map 1 to white, 0 to
        // IR, 2 to none and anything else to auto. Devices with lignt_black or no button show only
        // white or none.
        if (device.deviceInfo.lignt_black == 0 && device.deviceInfo.lignt_new_logic_nobotton == 0) {

            device.deviceInfo.lightStatusTemp = device.deviceInfo.lightstatus;

            if (device.deviceInfo.function[0] == 1 && !device.deviceInfo.isLongPowerDevice) {
                if (device.deviceInfo.lightstatus == 1) {
                    uiHandler.sendEmptyMessage(LIGHT_WHITE);
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                }
            } else {
                if (device.deviceInfo.lightstatus == 1) {
                    uiHandler.sendEmptyMessage(LIGHT_WHITE);
                } else if (device.deviceInfo.lightstatus == 0) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                } else if (device.deviceInfo.lightstatus == 2) {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_AUTO);
                }
            }

        } else {
            device.deviceInfo.lightStatusTemp = device.deviceInfo.lightstatus;
            if (device.deviceInfo.lightstatus == 1) {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
            } else {
                uiHandler.sendEmptyMessage(LIGHT_NONE);
            }
        }
    }


    // 旧的灯光逻辑
    public void oldLightLogic(byte[] function) {
        // With function[0] 1, lightmode becomes the stored lightstatus before the icon is chosen:
        // 1 white, 0 IR, otherwise none.
        if (function[0] == 1) {
            device.deviceInfo.lightstatus = device.deviceInfo.lightmode;
            if (device.deviceInfo.lightstatus == 1) {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
            } else if (device.deviceInfo.lightstatus == 0) {
                uiHandler.sendEmptyMessage(LIGHT_IR);
            } else {
                uiHandler.sendEmptyMessage(LIGHT_NONE);
            }
        } else {
            // On T31L/T31LNew/T40L without function[0], the icon follows lightmode but lightstatus
            // is left as it was.
            if (DeviceUtil.isT31L(device.deviceInfo) || DeviceUtil.isT31LNew(device.deviceInfo) || DeviceUtil.isT40L(device.deviceInfo)) {
                if (device.deviceInfo.lightmode == 0) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                }
            }
        }

        //闪灯
        if (function[1] == 1) {
            // Messages are handled in send order, so when function[1] is 1 this on/off icon
            // replaces any icon queued just above.
            if (device.deviceInfo.lightstatus == 0) {
                uiHandler.sendEmptyMessage(LIGHT_OFF);
            } else {
                uiHandler.sendEmptyMessage(LIGHT_ON);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRxBus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = ScreenUtils.isPortrait();
        LogUtils.dTag(TAG, "onConfigurationChanged  isPortrait = " + isPortrait);
        if (isPortrait) {
            setVisibility(View.VISIBLE);
            if (isTalk) {
                uiHandler.removeMessages(MSG_HIDE);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing all callbacks and messages drops queued icon updates and a pending MSG_HIDE, so
        // none of them run against a detached view.
        super.onDetachedFromWindow();
        unregisterRxBus();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads the byte at index 7 of the response as a status. A shorter array throws, and the catch
     * only logs it. A status of 1 switches the icon to IR, resets lightstatus to 0 and shows a tip
     * dialog. Any other value changes nothing.
     */
    public void onDeviceSetNightLishtResp(byte[] data) {
        try {
            int status = (int) data[7];
            LogUtils.d(TAG, "UBIA_IO_SET_NIGHTLIGHT_RESP:status=" + status);
            if (status == 1) {
                uiHandler.sendEmptyMessage(LIGHT_IR);
                device.deviceInfo.lightstatus = 0;
                DialogUtil.getInstance().showCommTipDialog(
                        getContext(),
                        ResourceUtil.getStr(R.string.comm_only_night_device_light),
                        ResourceUtil.getStr(R.string.comm_ok), null
                );
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "UBIA_IO_SET_NIGHTLIGHT_RESP Exception e=" + e.getMessage());
        }
    }


    /**
     * Both streams are observed on the main thread because their handlers touch views.
     */
    public void registerRxBus() {
        //恢复直播后，显示控制条
        addSubscribe(
                RxBus.getDefault().toObservable(PlayerEventOnBufferEnd.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(playerEventOnBufferEnd -> {
                            // Passes through the landscape check, so after buffering ends the bar
                            // reappears only in portrait.
                            setVisibility(View.VISIBLE);

                        }));

        // Receives every Integer posted on the bus, and only the light-refresh constant acts.
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    //高级设置请求补光后刷新
                    if (ConstantsEvent.ADVANCEDSETTING_REFRESH_LIGHT_EVENT == integer) {
                        newLightLogic();
                    }

                }));
    }

    /**
     * Binds the view model and lifecycle owner, empties the row, then adds buttons in a fixed
     * order: light, photo, 3-eye, 4-eye, mute, fullscreen. The order of names in the manager's
     * list does not matter, and names outside these six are ignored. Each added button gets weight
     * 1, so the buttons share the row width equally.
     */
    public void setData(LiveFourDeviceFragmentViewModel viewModel, LifecycleOwner lifecycleOwner, Device device, CtrlBarRelayDataManager ctrlBarDataManager, int mPositioin) {
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(lifecycleOwner);
        this.device = device;
        this.mCtrlBarDataManager = ctrlBarDataManager;

        ArrayList<String> topViewList = ctrlBarDataManager.getViewList();
        binding.layoutCtrlBarRelay.removeAllViews();

         // The row was just emptied, so rootView holds only the buttons added below.
         rootView = findViewById(R.id.layout_ctrl_bar_relay);


        if (topViewList.contains("BTN_LIGHT")) {
            View moreOptionView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_light_relay, null);
            lightButton = moreOptionView.findViewById(R.id.light_button);
            // This local binding shadows the field, which is why the row is reached through
            // this.binding.
            final PlayerLayoutCtrlBarTopBtnLightRelayBinding binding = DataBindingUtil.bind(moreOptionView);
            binding.setViewModel(viewModel);
            this.binding.layoutCtrlBarRelay.addView(moreOptionView);
            ((LinearLayout.LayoutParams) moreOptionView.getLayoutParams()).weight = 1;
            // Each handled name is removed from topViewList after its button is added.
            topViewList.remove("BTN_LIGHT");
            // Light taps go to lightBtnClick rather than through the bound view model.
            lightButton.setOnClickListener(v -> lightBtnClick());
            guideViewList.add("BTN_LIGHT");
        }

        if (topViewList.contains("BTN_PHOTO")) {
            View moreOptionView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_photo_relay, null);
            photoBtn = moreOptionView.findViewById(R.id.photo_btn);
            final PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding binding = DataBindingUtil.bind(moreOptionView);
            binding.setViewModel(viewModel);
            this.binding.layoutCtrlBarRelay.addView(moreOptionView);
            ((LinearLayout.LayoutParams) moreOptionView.getLayoutParams()).weight = 1;
            topViewList.remove("BTN_PHOTO");
            // The photo click is forwarded to the view model's command.
            photoBtn.setOnClickListener(v -> viewModel.photoBtnClickCommand.execute());
            guideViewList.add("BTN_PHOTO");
        }

        if (topViewList.contains("BTN_3EYE")) {
            View moreOptionView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_3eye_relay, null);
            btn3eye = moreOptionView.findViewById(R.id.btn_3eye);
            PlayerLayoutCtrlBarTopBtn3eyeRelayBinding binding = DataBindingUtil.bind(moreOptionView);
            binding.setViewModel(viewModel);
            this.binding.layoutCtrlBarRelay.addView(moreOptionView);
            ((LinearLayout.LayoutParams) moreOptionView.getLayoutParams()).weight = 1;
            topViewList.remove("BTN_3EYE");
            guideViewList.add("BTN_3EYE");
        }

        if (topViewList.contains("BTN_4EYE")) {
            View moreOptionView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_4eye_relay, null);
            btn3eye = moreOptionView.findViewById(R.id.btn_3eye);
            PlayerLayoutCtrlBarTopBtn4eyeRelayBinding binding = DataBindingUtil.bind(moreOptionView);
            binding.setViewModel(viewModel);
            this.binding.layoutCtrlBarRelay.addView(moreOptionView);
            ((LinearLayout.LayoutParams) moreOptionView.getLayoutParams()).weight = 1;
            topViewList.remove("BTN_4EYE");
            guideViewList.add("BTN_4EYE");
        }

        // Mute is added to the row but not recorded in guideViewList.
        if (topViewList.contains("BTN_MUTE")) {
            View moreOptionView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_mute_relay, null);
            audioBtn = moreOptionView.findViewById(R.id.audio_btn);
            PlayerLayoutCtrlBarTopBtnMuteRelayBinding binding = DataBindingUtil.bind(moreOptionView);
            binding.setViewModel(viewModel);
            this.binding.layoutCtrlBarRelay.addView(moreOptionView);
            ((LinearLayout.LayoutParams) moreOptionView.getLayoutParams()).weight = 1;
            topViewList.remove("BTN_MUTE");
        }


        if (topViewList.contains("BTN_FULLSCREEN")) {
            View moreOptionView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_full_relay, null);
            fullBtn = moreOptionView.findViewById(R.id.full_img);
            PlayerLayoutCtrlBarTopBtnFullRelayBinding binding = DataBindingUtil.bind(moreOptionView);
            binding.setViewModel(viewModel);
            this.binding.layoutCtrlBarRelay.addView(moreOptionView);
            ((LinearLayout.LayoutParams) moreOptionView.getLayoutParams()).weight = 1;
            topViewList.remove("BTN_FULLSCREEN");
            guideViewList.add("BTN_FULLSCREEN");
        }


    }

    /**
     * Recorded by setIsGuiding. The only effect shown here is cancelling the pending hide.
     */
    private boolean isGuiding;
    private Device device;

    /**
     * Turning guiding on cancels a pending hide. Turning it off does not schedule a new one.
     */
    public void setIsGuiding(boolean isGuiding) {
        this.isGuiding = isGuiding;
        if (isGuiding) {
            uiHandler.removeMessages(MSG_HIDE);
        }
    }

    /**
     * Watches isTalk. Talking shows the bar and cancels the hide; when talking stops, MSG_HIDE is
     * queued DELAY ms later. For example, if talk ends at time t, the bar becomes invisible at t +
     * 5000 ms unless talking resumes first.
     */
    public void setViewModel(LiveSingleFragmentViewModel viewModel, LifecycleOwner lifecycleOwner) {
        viewModel.isTalk.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                isTalk = viewModel.isTalk.get();
                if (isTalk) {
                    setVisibility(View.VISIBLE);
                    uiHandler.removeMessages(MSG_HIDE);
                } else {
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY);
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (ScreenUtils.isLandscape()) { //横屏隐藏
            super.setVisibility(View.INVISIBLE);
            return;
        }
        super.setVisibility(visibility);
    }


    /**
     * clear disposes the current subscriptions but keeps the container usable, so registerRxBus
     * can add new ones on the next attach.
     */
    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }
}
