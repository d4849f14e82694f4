/*
 * Landscape overlay that toggles on screen taps and hides itself 5 s after being shown, unless
 * PTZ, monitor or talk mode is on. Taps arrive as PlayerEventGLViewActionUp on RxBus. The three
 * mode flags come from the view model's observable fields through property callbacks, which store
 * the flag and then force the bar visible. The setVisibility override starts or cancels the
 * MSG_HIDE timer on uiHandler. The bus subscription and the callbacks are added on window attach
 * and removed on detach.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;

import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LandLeftBarAndRightBarView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private CompositeDisposable mCompositeDisposable;
    /**
     * These three flags are written only by the static setters, which the view-model callbacks
     * call.
     */
    private boolean mIsLandMonitorOn;
    private boolean mIsLandPtzOn;
    private boolean mIsTalkOn;
    private LiveSingleFragmentViewModel mViewModel;
    private Observable.OnPropertyChangedCallback mPtzCallback;
    private Observable.OnPropertyChangedCallback mMonitorCallback;
    private Observable.OnPropertyChangedCallback mTalkCallback;
    /**
     * Stops the same callbacks from being added twice, since both onAttachedToWindow and
     * setViewModel call addViewModelCallbacks.
     */
    private boolean mCallbacksAdded;
    /**
     * A MSG_HIDE message hides the bar. Returning true marks every message as handled.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    setVisibility(GONE);
                    break;
            }
            return true;
        }
    });

    public LandLeftBarAndRightBarView(Context context) {
        this(context, null);
    }

    public LandLeftBarAndRightBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandLeftBarAndRightBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        addViewModelCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
        removeViewModelCallbacks();
        // Drops any pending hide so it cannot run after the view has left the window.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventGLViewActionUp.class).observeOn(AndroidSchedulers.mainThread()).subscribe(playerEventTap -> {
            if (ScreenUtils.isLandscape()) {
                // Taps toggle the bar only while no mode is active, so a tap never hides controls
                // that are in use.
                if (!mIsLandPtzOn && !mIsLandMonitorOn && !mIsTalkOn) {
                    setVisibility(getVisibility() == View.VISIBLE ? View.GONE : VISIBLE);
                }
            }
        }));
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    public void setViewModel(LiveSingleFragmentViewModel viewModel, LifecycleOwner owner) {
        // Detaches the callbacks from the previous view model before the field and callbacks are
        // replaced.
        removeViewModelCallbacks();
        mViewModel = viewModel;
        mPtzCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The flag is stored before setVisibility(VISIBLE), so the override sees the new
                // state. Turning PTZ on clears all pending messages; turning it off restarts the 5
                // s timer.
                setLandPtzOn(LandLeftBarAndRightBarView.this, viewModel.isLandPtzOn.get());
                setVisibility(View.VISIBLE);
            }
        };
        mMonitorCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                setLandMonitorOn(LandLeftBarAndRightBarView.this, viewModel.isLandMonitorOn.get());
                setVisibility(View.VISIBLE);
            }
        };
        mTalkCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                setTalkOn(LandLeftBarAndRightBarView.this, viewModel.isTalk.get());
                setVisibility(View.VISIBLE);
            }
        };
        // Callbacks are added even if the view is not attached yet, because addViewModelCallbacks
        // checks only the view model and the added flag.
        addViewModelCallbacks();
    }

    private void addViewModelCallbacks() {
        if (mViewModel == null || mCallbacksAdded) {
            return;
        }
        mViewModel.isLandPtzOn.addOnPropertyChangedCallback(mPtzCallback);
        mViewModel.isLandMonitorOn.addOnPropertyChangedCallback(mMonitorCallback);
        mViewModel.isTalk.addOnPropertyChangedCallback(mTalkCallback);
        mCallbacksAdded = true;
    }

    private void removeViewModelCallbacks() {
        if (mViewModel == null || !mCallbacksAdded) {
            return;
        }
        mViewModel.isLandPtzOn.removeOnPropertyChangedCallback(mPtzCallback);
        mViewModel.isLandMonitorOn.removeOnPropertyChangedCallback(mMonitorCallback);
        mViewModel.isTalk.removeOnPropertyChangedCallback(mTalkCallback);
        mCallbacksAdded = false;
    }


    protected static final int MSG_HIDE = 100;

    /**
     * Only VISIBLE touches the timer. GONE leaves any pending message, which then sets GONE again.
     * Removing MSG_HIDE before sending means repeated shows restart the 5000 ms countdown instead
     * of queuing several hides.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (mIsLandPtzOn || mIsLandMonitorOn || mIsTalkOn) {
                uiHandler.removeCallbacksAndMessages(null);
            } else {
                uiHandler.removeMessages(MSG_HIDE);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE, 5 * 1000);
            }
        }
    }

    /**
     * Sets only the flag; visibility and the timer change on the next setVisibility call.
     */
    public static void setLandPtzOn(LandLeftBarAndRightBarView landLeftBarAndRightBarView, boolean isLandPtzOn) {
        landLeftBarAndRightBarView.mIsLandPtzOn = isLandPtzOn;
    }

    public static void setLandMonitorOn(LandLeftBarAndRightBarView landLeftBarAndRightBarView, boolean isLandMonitorOn) {
        landLeftBarAndRightBarView.mIsLandMonitorOn = isLandMonitorOn;
    }

    public static void setTalkOn(LandLeftBarAndRightBarView landLeftBarAndRightBarView, boolean isTalkOn) {
        landLeftBarAndRightBarView.mIsTalkOn = isTalkOn;
    }


}
