/*
 * Provides the top control bar shown over the MP4 player in portrait orientation, bound to a
 * PlayerMp4ViewModel passed in through setData, which must be called after construction from a
 * LifecycleOwner context so the layout binding exists. The middle row of buttons is rebuilt from
 * the view model's observable fields, and any change to those fields triggers a rebuild through a
 * shared property callback. Each request to show the bar starts a 5000 ms timer that hides it
 * again, and each visibility change is posted on RxBus. The bar toggles when an RxBus event for a
 * GL view touch release arrives in portrait. Callbacks and bus subscriptions are added when the
 * view is attached to a window and removed when it is detached.
 */
package cn.sylato.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.mv.data.busevent.PlayerEventCtrlBarTopPortraitVisibility;
import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutPlaycloudCtrlBarTopPortraitBinding;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;

import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class PlayerMp4CtrlBarTopPortrait extends FrameLayout {
    /**
     * Built from the class name plus this instance's identity hash in hex, so log lines from
     * several bars can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    protected static final int MSG_HIDE = 100;
    /**
     * Created lazily by addSubscribe and cleared, not disposed, by unregisterRxBus, so the same
     * container can take new subscriptions after a later attach.
     */
    private CompositeDisposable mCompositeDisposable;
    private PlayerLayoutPlaycloudCtrlBarTopPortraitBinding binding;
    /**
     * Gates only requests to become VISIBLE in setVisibility; setting it to false does not hide a
     * bar that is already showing, which stays up until its hide timer fires.
     */
    private boolean isCanShow = true;
    public PlayerMp4CtrlBarTopPortrait(Context context) {
        this(context, null);
    }

    public PlayerMp4CtrlBarTopPortrait(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerMp4CtrlBarTopPortrait(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LifecycleOwner) {
            // The layout is inflated and bound only when the context is a LifecycleOwner;
            // otherwise binding stays null and initMiddleButtons returns early.
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_playcloud_ctrl_bar_top_portrait, this, true);
        }
    }

    public PlayerMp4CtrlBarTopPortrait(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private PlayerMp4ViewModel viewModel;

    private Observable.OnPropertyChangedCallback ctrlBarButtonChangedCallback;

    private Observable.OnPropertyChangedCallback canShowChangedCallback;

    /**
     * Handles only MSG_HIDE, scheduled by setVisibility; hiding goes through the overridden
     * setVisibility, so the GONE change is also posted on RxBus.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    PlayerMp4CtrlBarTopPortrait.this.setVisibility(GONE);
                    break;
            }
            return true;
        }
    });

    private void addMiddleSlot(View middleButton) {
        var frameLayout = new FrameLayout(getContext());
        // Zero width with weight 1 gives each of the three slots an equal share of the row,
        // keeping the play button centred even when a side slot is empty.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A null button still yields an empty weighted slot, which keeps the spacing of the
        // three-slot layout.
        if (middleButton != null) frameLayout.addView(middleButton);
        binding.layoutCtrlBarTopMiddle.addView(frameLayout);
    }

    /**
     * Used when there is no play button: each slot is only as wide as its content, with dp_32
     * margins on both sides, and the row is aligned to the end.
     */
    private void addWrapMiddleSlot(View middleButton) {
        var frameLayout = new FrameLayout(getContext());
        var margin = getResources().getDimensionPixelSize(R.dimen.dp_32);
        var layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        frameLayout.setLayoutParams(layoutParams);
        if (middleButton != null) frameLayout.addView(middleButton);
        binding.layoutCtrlBarTopMiddle.addView(frameLayout);
    }

    private ImageView create3EyeButton() {
        var button3Eye = createCtrlButton();
        // A mode value of 2 picks the one-big-two-small drawable; any other value, including null,
        // falls through to the three-big drawable.
        button3Eye.setBackgroundResource(viewModel.btn3EyeMode.get() == 2
                ? R.drawable.player_ic_ctrl_bar_top_3eye_mode_1big_2small
                : R.drawable.player_ic_ctrl_bar_top_3eye_mode_3big);
        button3Eye.setOnClickListener(view -> execute(viewModel.btn3eyeOnClickCommand));
        return button3Eye;
    }


    private ImageView createCtrlButton() {
        var ctrlButton = new ImageView(getContext());
        // Every control button is a centred square of dp_80 per side, with CENTER_INSIDE so its
        // image is never scaled beyond that box.
        ctrlButton.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_80), getResources().getDimensionPixelSize(R.dimen.dp_80), Gravity.CENTER));
        ctrlButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return ctrlButton;
    }

    private ImageView createDownloadButton() {
        var downloadButton = createCtrlButton();
        downloadButton.setImageResource(viewModel.isCloudDownloadLoading.get()
                ? R.drawable.player_ic_download_loading
                : R.drawable.player_ic_play_cloud_download);
        downloadButton.setOnClickListener(view -> execute(viewModel.downloadOnClickCommand));
        return downloadButton;
    }

    private ImageView createMapButton() {
        var mapButton = createCtrlButton();
        mapButton.setImageResource(viewModel.mapSwitchover.get() ? R.drawable.player_ic_ctrl_bar_top_map_on : R.drawable.player_ic_ctrl_bar_top_map_off);
        mapButton.setOnClickListener(view -> execute(viewModel.mapOnClickCommand));
        return mapButton;
    }

    private ImageView createPlayButton() {
        var downloadButton = createCtrlButton();
        downloadButton.setImageResource(viewModel.isPlayStatus.get() ? R.drawable.video_icon_card_play : R.drawable.video_icon_card_pause);
        downloadButton.setOnClickListener(view -> execute(viewModel.playAndPauseOnClickCommand));
        return downloadButton;
    }

    /**
     * Treats a null command as a no-op, so a click on a button whose command is unset does
     * nothing.
     */
    private void execute(BindingCommand command) {
        if (command != null) command.execute();
    }

    public static void setCanShow(PlayerMp4CtrlBarTopPortrait portrait, boolean show) {
        portrait.isCanShow = show;
    }

    public static void refreshMiddleButtons(PlayerMp4CtrlBarTopPortrait portrait) {
        portrait.initMiddleButtons();
    }

    /**
     * Rebuilds the middle row from scratch each time, with icons taken from the view model's
     * current values. With the play button visible and the 3-eye, map and download buttons all
     * visible, the list is [3eye, map, download], so the right slot gets download, the left gets
     * map, and 3-eye is dropped. With only the map visible, the left slot is empty and the map
     * sits on the right of play.
     */
    private void initMiddleButtons() {
        if (viewModel == null || binding == null) return;
        // Old buttons must be removed first, because both layouts below append to the container.
        binding.layoutCtrlBarTopMiddle.removeAllViews();
        var isPlayBtnShow = isVisible(viewModel.btnPlayBtnVisibility.get());
        var isMapShow = isVisible(viewModel.mapVisibility.get());
        var buttons = new ArrayList<View>();
        if (isVisible(viewModel.btn3eyeVisibility.get())) buttons.add(create3EyeButton());
        if (isMapShow) buttons.add(createMapButton());
        if (isVisible(viewModel.cloudDownloadVisibility.get())) buttons.add(createDownloadButton());
        if (!isPlayBtnShow) {
            binding.layoutCtrlBarTopMiddle.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            for (var button : buttons) {
                addWrapMiddleSlot(button);
            }
        } else {
            binding.layoutCtrlBarTopMiddle.setGravity(Gravity.CENTER_VERTICAL);
            // The right button is taken before the left, so the last entry in the list always sits
            // at the far right.
            var rightButton = removeLastButton(buttons);
            var leftButton = removeLastButton(buttons);
            addMiddleSlot(leftButton);
            addMiddleSlot(createPlayButton());
            addMiddleSlot(rightButton);
        }
    }

    private void initView() {
        var quanBtn = binding.quanBtn;
        quanBtn.setOnClickListener(view -> setFullScreen());
        setVisibility(VISIBLE);
    }

    private boolean isVisible(Integer visibility) {
        // A null field counts as not visible, which also avoids unboxing a null Integer.
        return visibility != null && visibility == VISIBLE;
    }

    private View removeLastButton(ArrayList<View> buttons) {
        if (buttons.isEmpty()) return null;
        return buttons.remove(buttons.size() - 1);
    }

    /**
     * Unregisters first so callbacks are never added twice to the same fields. A single callback
     * instance is shared by all eight button-related fields, and any of them changing rebuilds the
     * whole middle row.
     */
    private void registerCtrlBarButtonCallbacks() {
        unregisterCtrlBarButtonCallbacks();
        ctrlBarButtonChangedCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                refreshMiddleButtons(PlayerMp4CtrlBarTopPortrait.this);
            }
        };
        viewModel.btn3EyeMode.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.btn3eyeVisibility.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.mapVisibility.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.mapSwitchover.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.btnPlayBtnVisibility.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.isPlayStatus.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.cloudDownloadVisibility.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.isCloudDownloadLoading.addOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        canShowChangedCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Only copies the flag; the bar's current visibility is left unchanged.
                setCanShow(PlayerMp4CtrlBarTopPortrait.this, viewModel.canShowCtrlBarTopPortrait.get());
            }
        };
        viewModel.canShowCtrlBarTopPortrait.addOnPropertyChangedCallback(canShowChangedCallback);
    }

    /**
     * 设置横竖屏
     */
    private void setFullScreen() {
        var isPor = ScreenUtils.isPortrait();
        if (isPor) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void unregisterCtrlBarButtonCallbacks() {
        // Both callbacks are removed from the current viewModel, so setData must call this before
        // replacing viewModel or the old model keeps references to this view.
        if (viewModel == null || ctrlBarButtonChangedCallback == null) return;
        viewModel.btn3EyeMode.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.btn3eyeVisibility.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.mapVisibility.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.mapSwitchover.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.btnPlayBtnVisibility.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.isPlayStatus.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.cloudDownloadVisibility.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        viewModel.isCloudDownloadLoading.removeOnPropertyChangedCallback(ctrlBarButtonChangedCallback);
        if (canShowChangedCallback != null)
            viewModel.canShowCtrlBarTopPortrait.removeOnPropertyChangedCallback(canShowChangedCallback);
        canShowChangedCallback = null;
        ctrlBarButtonChangedCallback = null;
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
        registerRxBus();
        // Before setData has run there is no view model, so callbacks are added only once one
        // exists; setData registers them itself in that case.
        if (viewModel != null) registerCtrlBarButtonCallbacks();
    }


    public void onChange() {
        if (ScreenUtils.isPortrait()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterCtrlBarButtonCallbacks();
        unregisterRxBus();
        // Drops a pending MSG_HIDE so the handler does not touch the view after it leaves the
        // window.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
    }

    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventGLViewActionUp.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
                    if (ScreenUtils.isPortrait()) {
                        setVisibility(getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }
                }));
    }

    public void setData(PlayerMp4ViewModel playCloudViewModel, LifecycleOwner owner) {
        // Removes callbacks from the previous view model, if any, before the field is overwritten.
        unregisterCtrlBarButtonCallbacks();
        this.viewModel = playCloudViewModel;
        binding.setViewModel(playCloudViewModel);
        binding.setLifecycleOwner(owner);
        // Calls setVisibility(VISIBLE), which starts the hide timer unless isCanShow is false.
        initView();
        initMiddleButtons();
        registerCtrlBarButtonCallbacks();
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE && !isCanShow) {
            return;
        }
        if (visibility == View.VISIBLE) {
            // Removing any pending hide first means every show restarts the full 5000 ms countdown
            // instead of stacking several hide messages.
            uiHandler.removeMessages(MSG_HIDE);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
        }
        // The event is posted before the view's own visibility changes, and it is posted even when
        // the visibility is unchanged.
        RxBus.getDefault().post(new PlayerEventCtrlBarTopPortraitVisibility(visibility));
        super.setVisibility(visibility);
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            // Clearing disposes current subscriptions while keeping the container usable, since
            // registerRxBus adds to it again on the next attach.
            mCompositeDisposable.clear();
        }
    }
}
