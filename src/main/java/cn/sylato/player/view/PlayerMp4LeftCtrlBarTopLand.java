/*
 * Top-left landscape control bar that hides itself five seconds after being shown. Every
 * setVisibility call posts the new visibility on RxBus, and the bottom bar mirrors it in
 * landscape. In landscape, a PlayerEventGLViewActionUp event toggles the bar. The hide timer runs
 * on uiHandler and is cancelled on detach together with the bus subscription.
 */
package cn.sylato.player.view;

import android.content.Context;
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
import cn.sylato.player.databinding.PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;

import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 横屏左上角控制栏，显示后5秒自动隐藏
 */
public class PlayerMp4LeftCtrlBarTopLand extends FrameLayout {
    /**
     * Only the three-argument constructor chain creates this, and only for a LifecycleOwner
     * context; setData relies on it.
     */
    private PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding binding;
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private CompositeDisposable mCompositeDisposable;

    protected static final int MSG_HIDE = 100;

    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs the
     * view; MSG_HIDE sets the bar GONE.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    setVisibility(GONE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public PlayerMp4LeftCtrlBarTopLand(Context context) {
        this(context, null);
    }

    public PlayerMp4LeftCtrlBarTopLand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerMp4LeftCtrlBarTopLand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a LifecycleOwner context inflates the bound layout here; the four-argument
        // constructor never inflates it.
        if (context instanceof LifecycleOwner) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_playcloud_ctrl_bar_top_land_left, this, true);
        }
    }

    public PlayerMp4LeftCtrlBarTopLand(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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

    /**
     * Showing the bar in landscape also starts the five-second hide timer through setVisibility.
     */
    public void onChange() {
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
        // Drops any pending hide so it can't fire after detach.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void registerRxBus() {
        //横屏时点击画面 切换显示/隐藏
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventGLViewActionUp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventGLViewActionUp>() {
                    @Override
                    public void accept(PlayerEventGLViewActionUp tag) {
                        if (ScreenUtils.isLandscape()) {
                            // Toggles between VISIBLE and INVISIBLE; after the auto-hide has set
                            // GONE, a tap makes it VISIBLE again.
                            setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                        }
                    }
                })
        );
    }

    /**
     * binding must exist, so the view must have been built with a LifecycleOwner context.
     */
    public void setData(PlayerMp4ViewModel viewModel, LifecycleOwner lifecycleOwner) {
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            // Removing first restarts the countdown, so repeated shows keep the bar up for 5000 ms
            // after the latest one instead of hiding on an earlier timer.
            uiHandler.removeMessages(MSG_HIDE);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
        }
        // Posted for every value, including repeats, and before the change is applied, so
        // listeners such as the bottom bar follow each call.
        RxBus.getDefault().post(new PlayerEventCtrlBarTopLandVisibility(visibility));
        super.setVisibility(visibility);
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }
}
