/*
 * Shows a loading overlay, an animated GIF with a status line, for the live player, and updates
 * the text from direct calls or from client-status bus events. No device or did filtering is done
 * here. It also mirrors a front/rear camera flag from LiveSingleFragmentViewModel.isCameraFront
 * through a property callback, which setViewModel installs and which attach and detach add and
 * remove again. setVisibility uses that flag and the device's private_mode to force the view to
 * GONE.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutPlayLoadingViewBinding;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PlayLoadingView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Device device;
    private PlayerLayoutPlayLoadingViewBinding binding;
    private CompositeDisposable mCompositeDisposable;
    /**
     * The default of true keeps the private-mode hiding in setVisibility off until the view model
     * reports the rear camera.
     */
    private boolean isCameraFront = true; // 摄像头前后置默认true摄像头前置
    /**
     * The observable and its callback are both kept so the callback can be removed on detach and
     * added back on the next attach.
     */
    private Observable cameraFrontObservable;
    private Observable.OnPropertyChangedCallback cameraFrontCallback;

    public PlayLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public PlayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LifecycleOwner) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_play_loading_view, this, true);
        }
    }

    /**
     * This is a static setter on the given instance, and the property callback created in
     * setViewModel calls it.
     */
    public static void setCameraFront(PlayLoadingView playLoadingView, boolean cameraFront) {
        playLoadingView.isCameraFront = cameraFront;
    }

    /**
     * 请稍等，正在请求视频
     */
    public void DeviceLoginCallbackToUiInterface(String did) {
        // did is not checked, so every call sets the requesting-video text.
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() PlayLoadingView setText() " + "【Requesting the video】" + getContext().getClass().getSimpleName());
        setText(R.string.comm_refresh_loading);
    }

    /**
     * 正在建立加密通道
     */
    public void DeviceStateCallbackToUiInterface(String did, int sid, int state) {
        // Only state 3 changes the text. did and sid are not compared with this view's device, so
        // events for any device update this view.
        if (state == 3) {
            LogUtils.dTag(TAG, "DeviceStateCallbackToUiInterface() state=" + state + " PlayLoadingView setText() " + "【Establishing encrypted channel】" + getContext().getClass().getSimpleName());
            setText(R.string.player_loading_establishing_encrypted_channel);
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
        // binding is non-null only when the constructor received a LifecycleOwner context.
        binding.gifView.setGifResource(R.drawable.player_pb_play_loading);
        registerRxBus();
        if (cameraFrontObservable != null) {
            // Adds back the camera callback that onDetachedFromWindow removed.
            cameraFrontObservable.addOnPropertyChangedCallback(cameraFrontCallback);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
        if (cameraFrontObservable != null) {
            cameraFrontObservable.removeOnPropertyChangedCallback(cameraFrontCallback);
        }
    }

    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientStatusCB -> {
                    DeviceStateCallbackToUiInterface(playerEventClientStatusCB.getDid(), playerEventClientStatusCB.getSid(), playerEventClientStatusCB.getState());
                }));
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setText(int resId) {
        LogUtils.dTag(TAG, "setText() text=" + ResourceUtil.getStr(resId) + getContext().getClass().getSimpleName());
        binding.tv.setText(resId);
    }

    public void setText(String text) {
        LogUtils.dTag(TAG, "setText() text=" + text + getContext().getClass().getSimpleName());
        binding.tv.setText(text);
    }

    public void setViewModel(LiveSingleFragmentViewModel viewModel, LifecycleOwner mLifecycleOwner) {
        if (cameraFrontObservable != null) {
            // Removes the callback from any previous view model first so that the old observable
            // stops updating this view.
            cameraFrontObservable.removeOnPropertyChangedCallback(cameraFrontCallback);
        }
        cameraFrontCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // Reads the field's current value rather than using the callback arguments. The
                // flag changes only on later property changes, and the value at the time of
                // setViewModel is not copied.
                PlayLoadingView.setCameraFront(PlayLoadingView.this, (Boolean) viewModel.isCameraFront.get());
            }
        };
        cameraFrontObservable = viewModel.isCameraFront;
        cameraFrontObservable.addOnPropertyChangedCallback(cameraFrontCallback);
    }

    @Override
    public void setVisibility(int visibility) {
        // Rear camera in private mode: keep the loading view hidden
        if (!isCameraFront && device != null && device.deviceInfo != null && device.deviceInfo.private_mode == 1) {
            // The requested visibility is discarded, so a later VISIBLE takes effect only after
            // the flag or private_mode changes and setVisibility is called again. The GONE call is
            // skipped when the view is already GONE.
            if (getVisibility() != View.GONE) {
                super.setVisibility(View.GONE);
            }

            return;
        }

        super.setVisibility(visibility);
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            // clear disposes the status subscription but keeps the composite for the next
            // registerRxBus.
            mCompositeDisposable.clear();
        }
    }
}
