/*
 * Implements the landscape top control bar for MP4 playback. It hides itself five seconds after
 * every request to show it, and it announces every visibility change on the bus as
 * PlayerEventCtrlBarTopLandVisibility, which PhotoViewPagerContainer uses to show or hide its
 * buttons. The binding is inflated in the three-argument constructor, and setData must then bind
 * the view model and call initView, which wires the back and full-screen buttons to toggle the
 * activity's orientation. While attached, GL-view touch-up events toggle the bar in landscape.
 */
package cn.sylato.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.mv.data.busevent.PlayerEventCtrlBarTopLandVisibility;
import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutPlaycloudCtrlBarTopLandBinding;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;

import com.cysatec.Device;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PlayerMp4CtrlBarTopLand extends FrameLayout {
    /**
     * This is the message code that the handler treats as a request to hide the bar.
     */
    protected static final int MSG_HIDE = 100;
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private PlayerLayoutPlaycloudCtrlBarTopLandBinding binding;
    private Device device;
    private CompositeDisposable mCompositeDisposable;

    /**
     * The handler uses the looper of the thread that built the view. The auto-hide goes through
     * setVisibility(GONE), so it too posts a bus event.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_HIDE) {
                setVisibility(GONE);
            }
            return true;
        }
    });

    public PlayerMp4CtrlBarTopLand(@NonNull Context context) {
        this(context, null);
    }

    public PlayerMp4CtrlBarTopLand(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerMp4CtrlBarTopLand(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LifecycleOwner) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_playcloud_ctrl_bar_top_land, this, true);
        }
    }

    /**
     * This constructor does not inflate the layout, so binding stays null and setData cannot be
     * used.
     */
    public PlayerMp4CtrlBarTopLand(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView() {
        // Both the back button and the full-screen button toggle orientation, and the full-screen
        // and 2eye buttons start hidden.
        binding.landIvBack.setOnClickListener(v -> setFullScreen());

        binding.landQuanBtn.setOnClickListener(v -> setFullScreen());
        binding.landQuanBtn.setVisibility(GONE);
        binding.btn2eyeShowMode.setVisibility(GONE);
    }

    private void setFullScreen() {
        // In portrait it requests landscape, and in any other orientation it requests portrait.
        // The context must be an Activity for the cast.
        if (ScreenUtils.isPortrait()) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
        registerRxBus();
    }

    public void onChange() {
        // Shows the bar only in landscape and hides it in portrait.
        if (ScreenUtils.isPortrait()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();

        if (uiHandler != null) {
            // Drops a pending auto-hide so that no GONE, and no bus event, is sent after detach.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventGLViewActionUp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventGLViewActionUp -> {
                    if (ScreenUtils.isLandscape()) {
                        // VISIBLE becomes INVISIBLE, and INVISIBLE or GONE becomes VISIBLE. For
                        // example, a tap after the five-second auto-hide shows the bar again and
                        // restarts the timer.
                        setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                    }
                }));
    }

    public void setData(PlayerMp4ViewModel viewModel, LifecycleOwner mLifecycleOwner) {
        // This must run once before the buttons work, because initView is called only from here.
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(mLifecycleOwner);
        initView();
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            // Removing before sending restarts the 5000 ms countdown, so repeated shows extend the
            // timer instead of stacking hide messages.
            uiHandler.removeMessages(MSG_HIDE);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE, 5000L);
        }

        // The event is posted on every call, even when the value is unchanged, before super
        // applies it.
        RxBus.getDefault().post(new PlayerEventCtrlBarTopLandVisibility(visibility));
        super.setVisibility(visibility);
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }
}
