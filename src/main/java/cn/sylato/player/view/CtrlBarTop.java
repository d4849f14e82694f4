/*
 * Builds and runs the top control bar of a live-video player: it fills a row of buttons from a
 * list that a CtrlBarDataManager supplies, hides itself after a delay, and drives a light button
 * that cycles a device's light mode. setData must run first, because it stores the Device that
 * every light method reads through device.deviceInfo. Light state lives in deviceInfo.lightstatus
 * and deviceInfo.lightStatusTemp. Icon changes and the auto-hide are posted as messages to
 * uiHandler rather than applied directly. RxBus events and the view model's isTalk field show,
 * toggle or refresh the bar while it is attached to a window.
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
import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mv.data.busevent.PlayerEventOnBufferEnd;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtn3eyeBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnFullBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnLightBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnMapBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnMuteBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnQualityBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnSoundTouchBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnSwitchCameraBinding;
import cn.sylato.player.manager.CtrlBarDataManager;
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

/**
 * A RelativeLayout holding one inflated layout; the buttons sit in that layout's LinearLayout row,
 * layoutCtrlBarTop.
 */
public class CtrlBarTop extends RelativeLayout {
    /**
     * The hash suffix lets log lines from different bar instances be told apart.
     */
    private final String TAG = this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    /**
     * These public button references are assigned by setData only when the matching button is
     * placed in the row.
     */
    public View fullBtn;
    public View audioBtn;
    public View btn3eye;
    public View qualityBtn;
    public View switchCameraBtn;
    public View mapBtn;
    /**
     * Created lazily by addSubscribe and cleared, not disposed, on detach, so it can take new
     * subscriptions after a later reattach.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * While true, the bar is never auto-hidden; see setVisibility and the talk callback.
     */
    private boolean isGuiding;
    /**
     * Kept so onAttachedToWindow and onDetachedFromWindow can add and remove talkCallback again.
     */
    private LiveSingleFragmentViewModel talkViewModel;
    private Observable.OnPropertyChangedCallback talkCallback;
    /**
     * The LIGHT_* values are Message.what codes for uiHandler; each selects one icon for the light
     * button, and none of them equals MSG_HIDE.
     */
    protected static final int LIGHT_OFF = 210;
    protected static final int LIGHT_WHITE = 212;
    protected static final int LIGHT_IR = 213;
    protected static final int LIGHT_AUTO = 232;
    protected static final int LIGHT_NONE = 231;

    /**
     * Milliseconds before a shown bar hides itself in portrait.
     */
    private final static int DELAY = 5000;
    protected final static int MSG_HIDE = 100;
    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the view. Icon
     * changes sent here are applied on a later loop pass, in the order they were sent.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    // Goes through the overridden setVisibility; INVISIBLE never schedules another
                    // hide.
                    setVisibility(View.INVISIBLE);
                    break;
                case LIGHT_OFF:
                    // lightButton is null when setData placed no light button, so light messages
                    // are then dropped without effect.
                    View lightButton = getLightButton(CtrlBarTop.this);
                    if(lightButton != null){
                        lightButton.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_led_off);
                    }
                    break;
                case LIGHT_WHITE:
                    View lightButton2 = getLightButton(CtrlBarTop.this);
                    if(lightButton2 != null){
                        lightButton2.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_white);
                    }
                    break;
                case LIGHT_IR:
                    View lightButton3 = getLightButton(CtrlBarTop.this);
                    if(lightButton3 != null){
                        lightButton3.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_ir);
                    }
                    break;
                case LIGHT_AUTO:
                    View lightButton4 = getLightButton(CtrlBarTop.this);
                    if(lightButton4 != null){
                        lightButton4.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_auto);
                    }
                    break;
                case LIGHT_NONE:
                    View lightButton1 = getLightButton(CtrlBarTop.this);
                    if(lightButton1 != null){
                        lightButton1.setBackgroundResource(R.drawable.player_ic_ctrl_bar_top_light_none);
                    }
                    break;
                // Returning false lets the Handler fall back to its own handleMessage, which does
                // nothing for this anonymous handler.
                default:
                    return false;
            }
            return true;
        }
    });
    /**
     * Null unless the constructor's context is a LifecycleOwner; setData and addPlackHolderView
     * dereference it.
     */
    private PlayerLayoutCtrlBarTopBinding binding;
    private boolean isTalk;
    private Device device;
    public LinearLayout rootView;
    private View lightButton;
    /**
     * Stored by setData; its view list decides which buttons exist.
     */
    private CtrlBarDataManager mCtrlBarDataManager;
    /**
     * Kept index-aligned with the children of the button row: each entry is inserted at the same
     * index as its view, with "BTN_PLACE_HOLDER" for empty slots.
     */
    public ArrayList<String> guideViewList = new ArrayList<String>();

    public CtrlBarTop(Context context) {
        this(context, null);
    }

    public CtrlBarTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlBarTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LifecycleOwner) {
            // Inflating with attachToRoot true adds the bar layout as this view's child.
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_ctrl_bar_top, this, true);
        }
    }

    /**
     * Fills an empty slot with a weighted placeholder, so the remaining buttons keep the same
     * positions and widths.
     */
    private void addPlackHolderView(int index) {
        View placeHolderView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_placeholder, null);
        binding.layoutCtrlBarTop.addView(placeHolderView, index);
        // After addView into the LinearLayout, the view inflated without a parent carries
        // LinearLayout.LayoutParams, so the cast holds.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) placeHolderView.getLayoutParams();
        // Weight 1 gives the placeholder the same share of width as each real button.
        llp.weight = 1;
    }

    /**
     * These static accessors are how the anonymous handler and talk callback reach the private
     * fields.
     */
    public static boolean getTalk(CtrlBarTop ctrlBarTop) {
        return ctrlBarTop.isTalk;
    }

    public static View getLightButton(CtrlBarTop ctrlBarTop) {
        return ctrlBarTop.lightButton;
    }

    public static void setTalk(CtrlBarTop ctrlBarTop, boolean aBoolean) {
        ctrlBarTop.isTalk = aBoolean;
    }

    /**
     * Paints the light icon from the state the device reports after login. Devices with any of the
     * new-logic flags go through newLightLogic; all others go through oldLightLogic.
     */
    public void DeviceLoginCallbackToUiInterface(String AccessDevicePwd, byte[] functionType){
        // The nested branches decide whether the icon is shown at all: long-power devices need
        // nobotton 0, non-black devices need function[0] 1 and nobotton 0, and black devices need
        // only function[0] 1.
        if (device.deviceInfo.lignt_new_logic == 1 || device.deviceInfo.lignt_new_logic_nonone == 1 || device.deviceInfo.lignt_black == 1) {
            if (device.deviceInfo.isLongPowerDevice) {
                if (device.deviceInfo.lignt_new_logic_nobotton == 0) {
                    // Copying current_light_mode into lightstatus first matters, because
                    // newLightLogic reads lightstatus.
                    device.deviceInfo.lightstatus = device.deviceInfo.current_light_mode;
                    newLightLogic();
                }
            } else if (device.deviceInfo.lignt_black == 0) {
                if (device.deviceInfo.function[0] == 1 && device.deviceInfo.lignt_new_logic_nobotton == 0) {
                    device.deviceInfo.lightstatus = device.deviceInfo.current_light_mode;
                    newLightLogic();
                }
            } else {
                if (device.deviceInfo.function[0] == 1) {
                    device.deviceInfo.lightstatus = device.deviceInfo.current_light_mode;
                    newLightLogic();
                }
            }
        } else {
            // Unlike the new path, this one reads the functionType argument rather than
            // deviceInfo.function.
            oldLightLogic(functionType);
        }
    }

    /**
     * Advances the light one step on a click for devices without new-logic flags, repaints the
     * icon and sends the new state. Example: function[0] 1 on a T31L, T31LNew or T40L device
     * cycles status 0 to 1 (white), 1 to 2 (none icon), and 2 to 0 (IR). Other models with
     * function[0] 1 toggle between 0 (white sent from 0) and 0 again via IR from any non-zero
     * status.
     */
    public void OldLightBtnLightLogic(int lightStatus, byte[] functionType) {
        int lightStatusTemp = lightStatus;
        // Becomes the second argument of setLight as 1 or 0; it stays false only when
        // functionType[0] is 0 on a model outside the three families, or when functionType[0] is
        // neither 0 nor 1.
        boolean isRiquestSet = false;
        if (functionType[0] == 1) {
            if (lightStatus != 0) {
                if (DeviceUtil.isT31L(device.deviceInfo) || DeviceUtil.isT31LNew(device.deviceInfo) || DeviceUtil.isT40L(device.deviceInfo)) {
                    if (lightStatus == 2) {
                        uiHandler.sendEmptyMessage(LIGHT_IR);
                        lightStatusTemp = 0;
                    } else {
                        uiHandler.sendEmptyMessage(LIGHT_NONE);
                        lightStatusTemp = 2;
                    }
                    isRiquestSet = true;
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                    lightStatusTemp = 0;
                    isRiquestSet = true;
                }
            } else {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
                lightStatusTemp = 1;
                isRiquestSet = true;
            }
        } else if (functionType[0] == 0) {
            if (DeviceUtil.isT31L(device.deviceInfo) || DeviceUtil.isT31LNew(device.deviceInfo) || DeviceUtil.isT40L(device.deviceInfo)) {
                if (lightStatus != 0) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                    lightStatusTemp = 0;
                    isRiquestSet = true;
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                    lightStatusTemp = 1;
                    isRiquestSet = true;
                }
            } else {
                // For other models only function[1] enables a white/off toggle; if it is 0, the
                // status is sent back unchanged with the flag 0.
                if (functionType[1] == 1) {
                    if (lightStatus == 0) {//当前状态：灭灯时点击了按钮，发送开灯指令，CPU显示常亮
                        uiHandler.sendEmptyMessage(LIGHT_WHITE);
                        lightStatusTemp = 1;
                    } else {//当前状态：常亮时点击了按钮，发送关灯指令，CPU显示灭灯
                        uiHandler.sendEmptyMessage(LIGHT_OFF);
                        lightStatusTemp = 0;
                    }
                }
            }
        }
        // The stored status is what the next click reads, so the cycle continues from here.
        device.deviceInfo.lightstatus = lightStatusTemp;
        device.advancedSettings.setLight(lightStatusTemp, isRiquestSet ? 1 : 0);
    }

    /**
     * Every subscription goes through here so that unregisterRxBus can cancel them all at once.
     */
    public void addSubscribe(Disposable disposable) {
        if (this.mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
    public void lightBtnClick() {
        // Clicks are ignored until the device is connected and its first video frame has arrived.
        if (device != null && !device.isConnectSuccess()) return;
        if (device != null && !device.isOnFirstFrame()) return;
        int black_type = device.deviceInfo.lignt_black;
        if ((black_type == 1 && device.deviceInfo.function[0] == 0) || device.deviceInfo.lignt_new_logic_nobotton == 1) {
            // the light button has no effect in these configurations
            return;
        }
        byte[] functionType = device.deviceInfo.function;
        // New-logic devices cycle from lightStatusTemp, which newLightLogic keeps in sync; old
        // devices cycle from lightstatus.
        if (device.deviceInfo.lignt_new_logic == 1 || device.deviceInfo.lignt_new_logic_nonone == 1 || black_type == 1) {
            newLightBtnLightLogic(device.deviceInfo.lightStatusTemp, functionType);
        } else {
            OldLightBtnLightLogic(device.deviceInfo.lightstatus, functionType);
        }
    }

    /**
     * Advances the light one step for new-logic devices, repaints and always sends the result with
     * setLightNew(status, 1). The branches are checked in order: black-and-white flag, then
     * non-long-power devices, then long-power devices.
     */
    public void newLightBtnLightLogic(int lightTempStatus, byte[] functionType){
        int lightStatus = lightTempStatus;
        // Cycle 1 → 2 → 3 → 1, or 1 → 3 → 1 when nonone is set, since status 2 is then skipped;
        // any other value restarts at 1.
        if (device.deviceInfo.lignt_black_white == 1) {
            if (lightStatus == 1) {
                if (device.deviceInfo.lignt_new_logic_nonone == 1) {
                    uiHandler.sendEmptyMessage(LIGHT_AUTO);
                    lightStatus = 3;
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                    lightStatus = 2;
                }
            } else if (lightStatus == 2) {
                uiHandler.sendEmptyMessage(LIGHT_AUTO);
                lightStatus = 3;
            } else if (lightStatus == 3) {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
                lightStatus = 1;
            } else {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
                lightStatus = 1;
            }
        } else {
            if (!device.deviceInfo.isLongPowerDevice) {
                // Black devices toggle: 1 or 4 go to 2 with the none icon, anything else goes to 1
                // with white.
                if (device.deviceInfo.lignt_black == 1) {
                    if (lightStatus == 1 || lightStatus == 4) {
                        uiHandler.sendEmptyMessage(LIGHT_NONE);
                        lightStatus = 2;
                    } else {
                        uiHandler.sendEmptyMessage(LIGHT_WHITE);
                        lightStatus = 1;
                    }
                } else {
                    // Here status 0 means off, shown with the none icon rather than IR. Without
                    // function[0] the status is left as it was but is still sent.
                    if (functionType[0] == 1) {
                        if (lightStatus == 0) {
                            uiHandler.sendEmptyMessage(LIGHT_WHITE);
                            lightStatus = 1;
                        } else {
                            uiHandler.sendEmptyMessage(LIGHT_NONE);
                            lightStatus = 0;
                        }
                    }
                }
            } else {
                // Long-power devices with function[0] cycle 1 → 2 (or 3 with nonone) → 3 → 0 → 1;
                // an unknown status restarts at 1.
                if (functionType[0] == 1) {
                    switch (lightStatus) {
                        case 1:
                            if (device.deviceInfo.lignt_new_logic_nonone == 1) {
                                uiHandler.sendEmptyMessage(LIGHT_AUTO);
                                lightStatus = 3;
                            } else {
                                uiHandler.sendEmptyMessage(LIGHT_NONE);
                                lightStatus = 2;
                            }
                            break;
                        case 2:
                            uiHandler.sendEmptyMessage(LIGHT_AUTO);
                            lightStatus = 3;
                            break;
                        case 3:
                            uiHandler.sendEmptyMessage(LIGHT_IR);
                            lightStatus = 0;
                            break;
                        default:
                            uiHandler.sendEmptyMessage(LIGHT_WHITE);
                            lightStatus = 1;
                            break;
                    }
                } else if (lightStatus == 0) {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                    lightStatus = 2;
                } else if (lightStatus == 2) {
                    uiHandler.sendEmptyMessage(LIGHT_AUTO);
                    lightStatus = 3;
                } else if (lightStatus == 3) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                    lightStatus = 0;
                }

            }
        }
        // Saved so the next click starts from the status just sent.
        device.deviceInfo.lightStatusTemp = lightStatus;
        device.advancedSettings.setLightNew(lightStatus, 1);
    }

    /**
     * Repaints the light icon from deviceInfo.lightstatus without sending anything to the device.
     * It also copies that status into lightStatusTemp, so the next click cycles from the reported
     * state.
     */
    public void newLightLogic(){
        int lightStatus;
        if (device.deviceInfo.lignt_black == 0 && device.deviceInfo.lignt_new_logic_nobotton == 0) {
            lightStatus = device.deviceInfo.lightstatus;
            device.deviceInfo.lightStatusTemp = lightStatus;
            // Non-long-power devices with function[0] only show white for status 1 and the none
            // icon otherwise. Other devices map 1 to white, 0 to IR, 2 to none, and anything else
            // to auto.
            if (device.deviceInfo.function[0] == 1 && device.deviceInfo.isLongPowerDevice == false) {
                if (lightStatus == 1) {
                    uiHandler.sendEmptyMessage(LIGHT_WHITE);
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                }
            } else {
                if (lightStatus == 1) {
                    uiHandler.sendEmptyMessage(LIGHT_WHITE);
                } else if (lightStatus == 0) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                } else if (lightStatus == 2) {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_AUTO);
                }
            }
        } else {
            // Black or no-button devices only distinguish white (status 1) from the none icon.
            lightStatus = device.deviceInfo.lightstatus;
            device.deviceInfo.lightStatusTemp = lightStatus;
            if (lightStatus == 1) {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
            } else {
                uiHandler.sendEmptyMessage(LIGHT_NONE);
            }
        }
    }

    /**
     * Paints the icon for devices without new-logic flags. With function[0], lightmode 1 or 5
     * shows white and 0 or 4 shows IR. When function[1] is also set, its message is sent last and
     * wins. Example: function {1,1} and lightmode 4 store lightstatus 4, send IR, then send WHITE
     * because lightstatus is not 0, so the icon ends white.
     */
    public void oldLightLogic(byte[] functionType) {
        if (functionType[0] == 1) {
            device.deviceInfo.lightstatus = device.deviceInfo.lightmode;
            if (device.deviceInfo.lightmode == 1 || device.deviceInfo.lightmode == 5) {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
            } else if (device.deviceInfo.lightmode == 0 || device.deviceInfo.lightmode == 4) {
                uiHandler.sendEmptyMessage(LIGHT_IR);
            } else {
                uiHandler.sendEmptyMessage(LIGHT_NONE);
            }
        } else {
            // Here lightstatus is not updated, and only the three named model families repaint.
            if (DeviceUtil.isT31L(device.deviceInfo) || DeviceUtil.isT31LNew(device.deviceInfo) || DeviceUtil.isT40L(device.deviceInfo)) {
                if (device.deviceInfo.lightmode == 0) {
                    uiHandler.sendEmptyMessage(LIGHT_IR);
                } else {
                    uiHandler.sendEmptyMessage(LIGHT_NONE);
                }
            }
        }
        if (functionType[1] == 1) {
            if (device.deviceInfo.lightstatus == 0) {
                uiHandler.sendEmptyMessage(LIGHT_OFF);
            } else {
                uiHandler.sendEmptyMessage(LIGHT_WHITE);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions are made per attach because onDetachedFromWindow clears them.
        registerRxBus();
        // Re-adds the callback that onDetachedFromWindow removed when the view returns to a
        // window.
        if (talkViewModel != null && talkCallback != null)
            talkViewModel.isTalk.addOnPropertyChangedCallback(talkCallback);
    }

    /**
     * Returning to portrait shows the bar, and that schedules a hide unless a guide or a talk is
     * on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = ScreenUtils.isPortrait();
        LogUtils.dTag(TAG, "onConfigurationChanged  isPortrait = " + isPortrait);
        if (isPortrait) {
            setVisibility(VISIBLE);
            // setVisibility schedules no hide during a talk; this also drops any hide still
            // pending from before the talk began.
            if (isTalk) {
                uiHandler.removeMessages(MSG_HIDE);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops bus events from reaching a detached view.
        unregisterRxBus();
        if (talkViewModel != null && talkCallback != null)
            talkViewModel.isTalk.removeOnPropertyChangedCallback(talkCallback);
        // Drops a pending hide and any queued icon changes, so none of them runs after detach.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the status from offset 7 of the response. Status 1 forces the IR icon and lightstatus
     * 0 and shows a one-button tip dialog; other values change nothing. A null or too-short array
     * throws, and the catch logs it.
     */
    public void onDeviceSetNightLishtResp(byte[] dataByte){
        try {
            int status = dataByte[7];
            LogUtils.d(TAG, "UBIA_IO_SET_NIGHTLIGHT_RESP:status=" + status);
            if (status == 1) {
                uiHandler.sendEmptyMessage(LIGHT_IR);
                device.deviceInfo.lightstatus = 0;
                DialogUtil.getInstance().showCommTipDialog(getContext(),ResourceUtil.getStr(R.string.comm_only_night_device_light), ResourceUtil.getStr(R.string.comm_ok),null);
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "UBIA_IO_SET_NIGHTLIGHT_RESP Exception e=" + e.getMessage());
        }
    }

    public void registerRxBus() {
        // Each handler is moved to the main thread because it changes views or view visibility.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnBufferEnd.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> setVisibility(VISIBLE)));
        // The bus carries plain Integer events; only the light-refresh constant is acted on, and
        // other values are ignored.
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    if (ConstantsEvent.ADVANCEDSETTING_REFRESH_LIGHT_EVENT == c.intValue()) {
                        newLightLogic();
                    }
                }));
        // A touch release on the video toggles the bar in portrait only; in landscape
        // setVisibility would force it invisible anyway.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventGLViewActionUp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    if (ScreenUtils.isPortrait()) {
                        setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                    }
                }));
    }

    /**
     * Rebuilds the button row from the manager's list; it can be called again because the row and
     * guideViewList are emptied first. Slots are inserted at fixed indexes, so the final
     * left-to-right order is: light/mute/sound-touch, switch-camera/mute, 3eye/map,
     * quality/switch-camera, fullscreen. Each missing slot is filled with a placeholder, except
     * that fullscreen is simply left out.
     */
    public void setData(LiveSingleFragmentViewModel viewModel, LifecycleOwner owner, Device device, CtrlBarDataManager ctrlBarDataManager) {
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(owner);
        this.device = device;
        mCtrlBarDataManager = ctrlBarDataManager;
        // The names are removed from this list as they are placed, so a name offered to two slots
        // (switch-camera, mute) appears only in the first that takes it.
        ArrayList<String> viewList = ctrlBarDataManager.getViewList();
        binding.layoutCtrlBarTop.removeAllViews();
        guideViewList.clear();
        rootView = (LinearLayout) this.findViewById(R.id.layout_ctrl_bar_top);

        if (viewList.contains("BTN_FULLSCREEN")) {
            View btnFullscreen = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_full, null);
            fullBtn = btnFullscreen.findViewById(R.id.full_img);
            PlayerLayoutCtrlBarTopBtnFullBinding btnFullBind = DataBindingUtil.bind(btnFullscreen);
            btnFullBind.setViewModel(viewModel);
            // Index -1 appends, so fullscreen stays rightmost while the other slots are inserted
            // before it.
            binding.layoutCtrlBarTop.addView(btnFullscreen, -1);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnFullscreen.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_FULLSCREEN");
            guideViewList.add("BTN_FULLSCREEN");
        }
        // Quality takes this slot first; switch-camera lands here only when quality is absent.
        if (viewList.contains("BTN_QUALITY")) {
            View btnQuality = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_quality, null);
            qualityBtn = btnQuality.findViewById(R.id.quality_btn);
            PlayerLayoutCtrlBarTopBtnQualityBinding btnQualityBinding = DataBindingUtil.bind(btnQuality);
            btnQualityBinding.setViewModel(viewModel);
            // Inserting at 0 pushes earlier views right, so each later insert at 0 ends up further
            // left.
            binding.layoutCtrlBarTop.addView(btnQuality, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnQuality.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_QUALITY");
            guideViewList.add(0,"BTN_QUALITY");
        } else if (viewList.contains("BTN_SWITCH_CAMERA")) {
            View btnSwichCamera = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_switch_camera, null);
            switchCameraBtn = btnSwichCamera.findViewById(R.id.btn_switch_camera);
            PlayerLayoutCtrlBarTopBtnSwitchCameraBinding btnSwichCameraBind = DataBindingUtil.bind(btnSwichCamera);
            btnSwichCameraBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btnSwichCamera, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnSwichCamera.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_SWITCH_CAMERA");
            guideViewList.add(0,"BTN_SWITCH_CAMERA");
        } else {
            addPlackHolderView(0);
            guideViewList.add(0, "BTN_PLACE_HOLDER");
        }

        if (viewList.contains("BTN_3EYE")) {
            View btn3eyeView = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_3eye, null);
            btn3eye = btn3eyeView.findViewById(R.id.btn_3eye);
            PlayerLayoutCtrlBarTopBtn3eyeBinding btn3eyeBind = DataBindingUtil.bind(btn3eyeView);
            btn3eyeBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btn3eyeView, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btn3eyeView.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_3EYE");
            guideViewList.add(0, "BTN_3EYE");
        } else if (viewList.contains("BTN_MAP")) {
            View btnMap = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_map, null);
            mapBtn = btnMap.findViewById(R.id.btn_map);
            PlayerLayoutCtrlBarTopBtnMapBinding btnMapBind = DataBindingUtil.bind(btnMap);
            btnMapBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btnMap, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnMap.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_MAP");
            guideViewList.add(0,"BTN_MAP");
        } else {
            addPlackHolderView(0);
            guideViewList.add(0, "BTN_PLACE_HOLDER");
        }

        if (viewList.contains("BTN_LIGHT")) {
            View btnLight = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_light, null);
            lightButton = btnLight.findViewById(R.id.light_button);
            PlayerLayoutCtrlBarTopBtnLightBinding btnLightBind = DataBindingUtil.bind(btnLight);
            btnLightBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btnLight, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnLight.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_LIGHT");
            // Only the light button gets a click listener here; the other buttons act through the
            // bound view model.
            lightButton.setOnClickListener(view -> {
                lightBtnClick();
            });
            guideViewList.add(0, "BTN_LIGHT");
        } else if (viewList.contains("BTN_MUTE")) {
            View btnMute = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_mute, null);
            audioBtn = btnMute.findViewById(R.id.audio_btn);
            PlayerLayoutCtrlBarTopBtnMuteBinding btnMuteBind = DataBindingUtil.bind(btnMute);
            btnMuteBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btnMute, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnMute.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_MUTE");
            guideViewList.add(0,"BTN_MUTE");
        } else if (viewList.contains("BTN_SOUND_TOUCH")) {
            View soundTouch = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_sound_touch, null);
            PlayerLayoutCtrlBarTopBtnSoundTouchBinding soundTouchBind = DataBindingUtil.bind(soundTouch);
            soundTouchBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(soundTouch, 0);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) soundTouch.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_SOUND_TOUCH");
            guideViewList.add(0,"BTN_SOUND_TOUCH");
        } else {
            addPlackHolderView(0);
            guideViewList.add(0, "BTN_PLACE_HOLDER");
        }

        // Inserted at index 1, this slot lands just right of the light/mute slot placed at 0
        // above.
        if (viewList.contains("BTN_SWITCH_CAMERA")) {
            View btnSwichCamera = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_switch_camera, null);
            switchCameraBtn = btnSwichCamera.findViewById(R.id.btn_switch_camera);
            PlayerLayoutCtrlBarTopBtnSwitchCameraBinding btnSwichCameraBind = DataBindingUtil.bind(btnSwichCamera);
            btnSwichCameraBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btnSwichCamera, 1);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnSwichCamera.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_SWITCH_CAMERA");
            guideViewList.add(1,"BTN_SWITCH_CAMERA");
        } else if (viewList.contains("BTN_MUTE")) {
            View btnMute = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_top_btn_mute, null);
            audioBtn = btnMute.findViewById(R.id.audio_btn);
            PlayerLayoutCtrlBarTopBtnMuteBinding btnMuteBind = DataBindingUtil.bind(btnMute);
            btnMuteBind.setViewModel(viewModel);
            binding.layoutCtrlBarTop.addView(btnMute, 1);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnMute.getLayoutParams();
            llp.weight = 1;
            viewList.remove("BTN_MUTE");
            guideViewList.add(1,"BTN_MUTE");
        } else {
            addPlackHolderView(1);
            guideViewList.add(1, "BTN_PLACE_HOLDER");
        }
    }

    /**
     * Starting a guide cancels a pending hide. Ending one does not reschedule, so the bar stays
     * until the next setVisibility(VISIBLE) or the end of a talk.
     */
    public void setIsGuiding(boolean isGuiding) {
        this.isGuiding = isGuiding;
        if(isGuiding){
            uiHandler.removeMessages(MSG_HIDE);
        }
    }

    /**
     * While talking, the bar stays visible with no hide pending. When talk ends, it hides after
     * DELAY, unless a guide is showing.
     */
    public void setViewModel(LiveSingleFragmentViewModel vm, LifecycleOwner owner) {
        talkViewModel = vm;
        // The callback is registered here and again on each attach, so it follows window
        // attachment.
        talkCallback = new Observable.OnPropertyChangedCallback() {

            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The talk flag is copied before the checks below and in setVisibility read it.
                setTalk(CtrlBarTop.this, vm.isTalk.get());
                if (getTalk(CtrlBarTop.this)) {
                    CtrlBarTop.this.setVisibility(VISIBLE);
                    uiHandler.removeMessages(MSG_HIDE);
                } else if (!isGuiding) {
                    uiHandler.removeMessages(MSG_HIDE);
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY);
                }
            }
        };
        vm.isTalk.addOnPropertyChangedCallback(talkCallback);
    }

    /**
     * In landscape, every request becomes INVISIBLE. In portrait, showing the bar restarts the 5 s
     * timer, except during a guide or a talk. The old hide is removed first, so repeated calls do
     * not stack hides.
     */
    @Override
    public void setVisibility(int visibility) {
        // This also covers MSG_HIDE and the bus handlers, since they all go through this override.
        if (ScreenUtils.isLandscape()) {
            super.setVisibility(INVISIBLE);
        } else {
            super.setVisibility(visibility);
            // The requested visibility is already applied here; only the auto-hide is skipped.
            if(isGuiding || isTalk) return;
            if (visibility == VISIBLE) {
                uiHandler.removeMessages(MSG_HIDE);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY);
            }
        }
    }

    public void unregisterRxBus() {
        // clear() disposes every subscription but keeps the container usable for the next
        // registerRxBus.
        if (this.mCompositeDisposable != null) mCompositeDisposable.clear();
    }
}
