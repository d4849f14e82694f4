/*
 * Landscape overlay that flips between visible and gone on every PlayerEventGLViewActionUp event
 * from RxBus while the screen is landscape. Each time it is shown, it schedules its own hide after
 * 5 s through a MSG_HIDE message on uiHandler. The bus subscription exists only between window
 * attach and detach, and detach also drops any pending hide. Unlike the other bar views, it has no
 * mode flags, so nothing keeps it on screen.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mvvm.bus.RxBus;

import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class LandRelayLeftAndRightBarView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private CompositeDisposable mCompositeDisposable;
    /**
     * Handles MSG_HIDE by hiding the bar and reports every message as handled.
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

    public LandRelayLeftAndRightBarView(Context context) {
        this(context, null);
    }

    public LandRelayLeftAndRightBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandRelayLeftAndRightBarView(Context context, AttributeSet attrs, int defStyleAttr) {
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
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
        // Pending hides are removed so none run after detach.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventGLViewActionUp.class).observeOn(AndroidSchedulers.mainThread()).subscribe(playerEventTap -> {
            if (ScreenUtils.isLandscape()) {
                // Each tap inverts visibility. Showing goes through the override below and
                // restarts the hide timer.
                setVisibility(getVisibility() == View.VISIBLE ? View.GONE : VISIBLE);
            }
        }));
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }


    protected static final int MSG_HIDE = 100;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            uiHandler.removeMessages(MSG_HIDE);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE, 5 * 1000);

        }
    }
}
