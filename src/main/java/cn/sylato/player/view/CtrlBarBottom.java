/*
 * A bottom control bar for the live player that rebuilds its row of buttons from a
 * CtrlBarDataManager's ID list each time setData runs, and binds each button layout to the given
 * view model. While attached, it listens for PlayerEventShowCalibration events on the RxBus to
 * show or hide a calibration cover. It also watches the view model's isTalk field and
 * showMicTipLiveData to pop a tip under the mic button, which hides itself two seconds later.
 * Detaching disposes the bus subscription, dismisses the popup, removes both observers and forgets
 * the view model, so the talk and tip features need setData again. The talk callback is added only
 * in onAttachedToWindow, so it exists only when setData ran before the view was attached.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventShowCalibration;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnFocusBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnLocalFileBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnMicBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnMonitorBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnMuteBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPetRecorderBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPhotoBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPtzBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnRecordBinding;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnSdBinding;
import cn.sylato.player.manager.CtrlBarDataManager;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class CtrlBarBottom extends RelativeLayout {
    /**
     * Adding the identity hash lets log lines from several bars on screen be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Created lazily by addSubscribe; unregisterRxBus only clears it, so the same container is
     * reused after the view is attached again.
     */
    private CompositeDisposable mCompositeDisposable;
    private PlayerLayoutCtrlBarBottomBinding binding;
    public LinearLayout rootView;
    /**
     * The button fields are assigned only when setData builds that button and are not reset
     * otherwise, so after a rebuild they keep whatever view they last held.
     */
    public View photoBtn;
    public View recBtn;
    public View audioBtn;
    public View ptzBtn;
    public View micBtn;
    public View focusBtn;
    public View sdBtn;

    /**
     * Button IDs in left-to-right order as built by the last setData, including "BTN_PLACE_HOLDER"
     * when no mic button exists.
     */
    public ArrayList<String> guideViewList = new ArrayList<>();
    private Device device;
    private LiveSingleFragmentViewModel currentViewModel;
    private CtrlBarDataManager mCtrlBarDataManager;
    private PopupWindow micTipPopupWindow;
    /**
     * The view model whose showMicTipLiveData currently has this bar's observer; together with
     * micTipOwner it lets detach remove that observer.
     */
    private LiveSingleFragmentViewModel observedMicTipViewModel;
    private LifecycleOwner micTipOwner;
    private Observable.OnPropertyChangedCallback talkCallback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in showMicTip can cancel every pending delayed hide.
     */
    private Runnable hideMicTipRunnable = () -> hideMicTipInternal();

    public CtrlBarBottom(Context context) {
        this(context, null);
    }

    public CtrlBarBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The binding exists only for a LifecycleOwner context; setData, addPlackHolderView and
     * calibration events all dereference it, so they require such a context.
     */
    public CtrlBarBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LifecycleOwner) {
            LayoutInflater inflater = LayoutInflater.from(context);
            binding = DataBindingUtil.inflate(inflater, R.layout.player_layout_ctrl_bar_bottom, this, true);
        }
    }

    /**
     * The view is inflated without a parent, so addView gives it default LinearLayout params;
     * setting weight 1 afterwards on that same object gives it an equal share like the real
     * buttons. An index of -1 appends at the end.
     */
    private void addPlackHolderView(int index) {
        View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_placeholder, null);
        binding.layoutCtrlBarBottom.addView(view, index);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = 1;
    }

    private void hideMicTipDelay2s() {
        LogUtils.dTag(TAG, "hideMicTip() - delay 2 seconds");
        if (mainHandler != null) {
            // Earlier pending hides are not removed here, so several can be queued; each one only
            // dismisses the popup, and showMicTip cancels them all.
            mainHandler.postDelayed(hideMicTipRunnable, 2000);
        }
    }

    private void hideMicTipInternal() {
        LogUtils.dTag(TAG, "hideMicTipInternal()");
        if (micTipPopupWindow != null && micTipPopupWindow.isShowing()) {
            micTipPopupWindow.dismiss();
        }
    }

    /**
     * The guard stops repeated setData calls on the same view model from stacking observers.
     * Detach removes the observer and clears observedMicTipViewModel, so a later setData observes
     * again.
     */
    private void observeMicTipCommand(LiveSingleFragmentViewModel viewModel, LifecycleOwner owner) {
        if (viewModel == null || owner == null || observedMicTipViewModel == viewModel) {
            return;
        }
        observedMicTipViewModel = viewModel;
        micTipOwner = owner;
        // The observer follows the owner's lifecycle. Only TRUE triggers it, and false or null is
        // ignored. Each command shows the tip and restarts the two-second timer, because
        // showMicTip cancels the earlier pending hide first.
        viewModel.uc.showMicTipLiveData.observe(owner, showTip -> {
            if (Boolean.TRUE.equals(showTip)) {
                showMicTip();
                hideMicTipDelay2s();
            }
        });
    }

    private void observeTalkStatus() {
        LogUtils.dTag(TAG, "observeTalkStatus() device=" + device + " currentViewModel=" + currentViewModel);
        // device, currentViewModel and micBtn are all set by setData, so nothing is registered if
        // the view attaches before setData or after a detach has cleared the view model.
        if (null == device || null == currentViewModel || micBtn == null) {
            return;
        }

        talkCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The callback ignores propertyId and reads isTalk fresh on every change. In
                // duplex mode it leaves the tip alone; otherwise the tip stays up while talking
                // and hides two seconds after talking stops or the value becomes null.
                if (currentViewModel.shouldUseTalkDuplex()) {
                    return;
                }
                Boolean isTalking = currentViewModel.isTalk.get();
                if (isTalking != null && isTalking) {
                    showMicTip();
                } else {
                    hideMicTipDelay2s();
                }
            }
        };
        currentViewModel.isTalk.addOnPropertyChangedCallback(talkCallback);
    }

    private void showCalibration(int cmd) {
        // Step 6 shows the cover, and steps 7 and 8 both hide it; any other step leaves its
        // visibility unchanged.
        if (cmd == 6) {
            binding.afCalibrationCover.setVisibility(VISIBLE);
            // Swallow clicks while the cover is shown
            binding.afCalibrationCover.setOnClickListener(v -> {
            });
        } else if (cmd == 7) {
            binding.afCalibrationCover.setVisibility(GONE);
        } else if (cmd == 8) {
            binding.afCalibrationCover.setVisibility(GONE);
        }
    }

    private void showMicTip() {
        LogUtils.dTag(TAG, "showMicTip()");
        if (micBtn == null) {
            return;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacks(hideMicTipRunnable);
        }

        // The popup is built once and reused until detach nulls it. It is neither focusable nor
        // outside-touchable, so it never takes input away from the player controls.
        if (micTipPopupWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.popo_speak_bg, null);
            micTipPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            micTipPopupWindow.setOutsideTouchable(false);
            micTipPopupWindow.setFocusable(false);
        }

        // A tip that is already showing is not moved, even if the button has since been resized.
        if (!micTipPopupWindow.isShowing()) {
            View contentView = micTipPopupWindow.getContentView();
            // The content has not been laid out before it is first shown, so it is measured
            // unbounded to learn its natural width.
            contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int measuredWidth = contentView.getMeasuredWidth();
            int buttonWidth = micBtn.getWidth();
            // This centres the tip under the button. For example, a 120 px button and a 200 px tip
            // give (120 - 200) / 2 = -40, shifting the popup 40 px left of the button's left edge;
            // the division truncates toward zero.
            int xOffset = (buttonWidth - measuredWidth) / 2;
            micTipPopupWindow.showAsDropDown(micBtn, xOffset, 0);
        }
    }

    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on every attach is balanced by the clear in onDetachedFromWindow, so
        // subscriptions do not pile up across reattachments.
        registerRxBus();
        observeTalkStatus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
        if (micTipPopupWindow != null) {
            micTipPopupWindow.dismiss();
            // Nulling forces showMicTip to inflate a new popup for the next window session.
            micTipPopupWindow = null;
        }
        if (currentViewModel != null && talkCallback != null) {
            currentViewModel.isTalk.removeOnPropertyChangedCallback(talkCallback);
        }
        talkCallback = null;
        if (observedMicTipViewModel != null && micTipOwner != null) {
            // LiveData.removeObservers(owner) removes every observer registered on this LiveData
            // with that owner, not just the one added here.
            observedMicTipViewModel.uc.showMicTipLiveData.removeObservers(micTipOwner);
        }
        micTipOwner = null;
        currentViewModel = null;
        // Clearing this makes the guard in observeMicTipCommand pass on the next setData, even if
        // the same view model is passed again.
        observedMicTipViewModel = null;
    }

    public void registerRxBus() {
        Disposable subscribe = RxBus.getDefault().toObservable(PlayerEventShowCalibration.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEvent -> {
                    showCalibration(playerEvent.getStep());
                });
        addSubscribe(subscribe);
    }

    /**
     * The row is built in fixed slots: photo, record, then mic or a placeholder, then the first
     * present of pet recorder, monitor, PTZ, focus or mute, then local file or else SD. For
     * example, [BTN_MUTE, BTN_PTZ, BTN_SD, BTN_PHOTO] yields photo, placeholder, PTZ, SD; mute is
     * dropped, and the list order never matters.
     */
    public void setData(LiveSingleFragmentViewModel viewModel, LifecycleOwner owner, Device device, CtrlBarDataManager ctrlBarDataManager) {
        // Bindings are set before anything else so the buttons inflated below see a view model
        // wired to a lifecycle owner.
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(owner);
        this.device = device;
        this.currentViewModel = viewModel;
        this.mCtrlBarDataManager = ctrlBarDataManager;
        observeMicTipCommand(viewModel, owner);

        // Each matched ID is removed from the returned list as its button is built; nothing later
        // in this method reads what remains.
        ArrayList<String> viewIDList = ctrlBarDataManager.getViewList();
        // Clearing first keeps repeated setData calls from appending a second set of buttons.
        binding.layoutCtrlBarBottom.removeAllViews();

        guideViewList.clear();

        rootView = findViewById(R.id.layout_ctrl_bar_bottom);

        if (viewIDList.contains("BTN_PHOTO")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_photo, null);

            // Each button layout gets its own binding, and its clicks and state come from the
            // shared view model.
            PlayerLayoutCtrlBarBottomBtnPhotoBinding dataBinding = DataBindingUtil.bind(view);
            photoBtn = view.findViewById(R.id.photo_btn);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_PHOTO");
            guideViewList.add("BTN_PHOTO");
        }

        if (viewIDList.contains("BTN_RECORED")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_record, null);

            PlayerLayoutCtrlBarBottomBtnRecordBinding dataBinding = DataBindingUtil.bind(view);
            recBtn = view.findViewById(R.id.rec_btn);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_RECORED");
            guideViewList.add("BTN_RECORED");
        }

        if (viewIDList.contains("BTN_MIC")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_mic, null);

            PlayerLayoutCtrlBarBottomBtnMicBinding dataBinding = DataBindingUtil.bind(view);
            // The tip popup anchors to this view and uses its width for centring.
            micBtn = view.findViewById(R.id.mic_btn);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_MIC");
            guideViewList.add("BTN_MIC");
        } else {
            // The placeholder keeps the mic slot occupied, so the buttons after it stay in the
            // same columns whether or not the device has a mic.
            addPlackHolderView(-1);
            guideViewList.add("BTN_PLACE_HOLDER");
        }

        // Only one button from this group is shown; the earlier branches take priority over later
        // ones.
        if (viewIDList.contains("BTN_PET_RECORDER")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_pet_recorder, null);

            PlayerLayoutCtrlBarBottomBtnPetRecorderBinding dataBinding = DataBindingUtil.bind(view);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_PET_RECORDER");
            guideViewList.add("BTN_PET_RECORDER");
        } else if (viewIDList.contains("BTN_MONITOR")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_monitor, null);

            PlayerLayoutCtrlBarBottomBtnMonitorBinding dataBinding = DataBindingUtil.bind(view);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_MONITOR");
            guideViewList.add("BTN_MONITOR");
        } else if (viewIDList.contains("BTN_PTZ")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_ptz, null);

            PlayerLayoutCtrlBarBottomBtnPtzBinding dataBinding = DataBindingUtil.bind(view);
            // The PTZ reference points at the panel image inside the layout, not the layout's
            // root.
            ptzBtn = view.findViewById(R.id.ptz_panel_img);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_PTZ");
            guideViewList.add("BTN_PTZ");
        } else if (viewIDList.contains("BTN_FOCUS")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_focus, null);

            PlayerLayoutCtrlBarBottomBtnFocusBinding dataBinding = DataBindingUtil.bind(view);
            focusBtn = view.findViewById(R.id.focus_panel_img);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_FOCUS");
            guideViewList.add("BTN_FOCUS");
        } else if (viewIDList.contains("BTN_MUTE")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_mute, null);

            PlayerLayoutCtrlBarBottomBtnMuteBinding dataBinding = DataBindingUtil.bind(view);
            audioBtn = view.findViewById(R.id.audio_btn);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_MUTE");
            guideViewList.add("BTN_MUTE");
        }

        // Local file takes priority over SD when both IDs are present.
        if (viewIDList.contains("BTN_LOCAL_FILE")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_local_file, null);

            PlayerLayoutCtrlBarBottomBtnLocalFileBinding dataBinding = DataBindingUtil.bind(view);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_LOCAL_FILE");
            guideViewList.add("BTN_LOCAL_FILE");
        } else if (viewIDList.contains("BTN_SD")) {
            View view = View.inflate(getContext(), R.layout.player_layout_ctrl_bar_bottom_btn_sd, null);

            sdBtn = view.findViewById(R.id.btn_sd);
            // This sets the default SD icon; the block below may replace it. It needs a non-null
            // device with deviceInfo.
            sdBtn.setBackgroundResource(R.drawable.player_ic_ctrl_bar_bottom_jump_to_sd);

            // 特殊SDbutton的icon变换
            DeviceInfo deviceInfo = device.deviceInfo;
            // With the SD-first flag, devices that DeviceUtil reports as AOV get their own icon
            // and all others get video_btn_sdcard; without the flag the default stays.
            if (deviceInfo.is_sdcard_video_play_first) {
                if (DeviceUtil.isAovDevice(deviceInfo))
                    sdBtn.setBackgroundResource(R.drawable.player_ic_ctrl_bar_bottom_jump_to_sd_aov);
                else
                    sdBtn.setBackgroundResource(R.drawable.video_btn_sdcard);
            }

            PlayerLayoutCtrlBarBottomBtnSdBinding dataBinding = DataBindingUtil.bind(view);
            dataBinding.setViewModel(viewModel);

            binding.layoutCtrlBarBottom.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = 1;

            viewIDList.remove("BTN_SD");
            guideViewList.add("BTN_SD");
        }
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            // clear disposes the current subscriptions but leaves the container usable, unlike
            // dispose, so registerRxBus can add to it again later.
            mCompositeDisposable.clear();
        }
    }

}
