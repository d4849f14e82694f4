/*
 * Shows a loading overlay, an animated GIF with a status line, for one device. Text changes and
 * visibility changes take effect only after setDevice has supplied a device with deviceInfo, so
 * setDevice must be called before the overlay can be shown or updated. While attached, the view
 * subscribes to client-status events on the bus and forwards each one to
 * DeviceStateCallbackToUiInterface. That method, like DeviceLoginCallbackToUiInterface, changes
 * the text only when the event's did equals the device's uid.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutPlayLoadingViewRelayBinding;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PlayLoadingRelayView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Device device;
    private PlayerLayoutPlayLoadingViewRelayBinding binding;
    private CompositeDisposable mCompositeDisposable;

    public PlayLoadingRelayView(@NonNull Context context) {
        this(context, null);
    }

    public PlayLoadingRelayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayLoadingRelayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated only for a LifecycleOwner context. Otherwise binding stays null,
        // and onAttachedToWindow and setText use it without a check.
        if (context instanceof LifecycleOwner) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_play_loading_view_relay, this, true);
        }
    }

    /**
     * 请稍等，正在请求视频
     */
    public void DeviceLoginCallbackToUiInterface(String did) {
        // Callbacks for other devices are ignored. The text changes only when a device with
        // deviceInfo is set and its uid matches did.
        if (device != null && device.deviceInfo != null && StringUtils.equals(device.getUid(), did)) {
            LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()  nickName=" + device.deviceInfo.nickName + " PlayLoadingView setText() " + "【Requesting the video】");
            setText(R.string.comm_refresh_loading);
        }
    }

    /**
     * 正在建立加密通道
     */
    public void DeviceStateCallbackToUiInterface(String did, int sid, int state) {
        // Only state 3 changes the text, and only for the matching device. Every other state is
        // ignored, and sid is not consulted.
        if (state == 3) {
            if (device != null && device.deviceInfo != null && StringUtils.equals(device.getUid(), did)) {
                LogUtils.dTag(TAG, "DeviceStateCallbackToUiInterface()  nickName=" + device.deviceInfo.nickName + " state=" + state + " PlayLoadingView setText() " + "【Establishing encrypted channel】");
                setText(R.string.player_loading_establishing_encrypted_channel);
            }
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
        // The GIF resource is set again on every attach, before the bus subscription is made.
        binding.gifView.setGifResource(R.drawable.player_pb_play_loading);
        registerRxBus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
    }

    public void registerRxBus() {
        // Status events are moved to the main thread because the handler writes to the TextView.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientStatusCB -> {
                    DeviceStateCallbackToUiInterface(playerEventClientStatusCB.getDid(), playerEventClientStatusCB.getSid(), playerEventClientStatusCB.getState());
                }));
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setText(@StringRes int resId) {
        // Without a device that has deviceInfo, the call does nothing at all, so text set before
        // setDevice is lost.
        if (device != null && device.deviceInfo != null) {
            LogUtils.dTag(TAG, "setText()  nickName=" + device.deviceInfo.nickName + " text=" + ResourceUtil.getStr(resId));
            binding.tv.setText(resId);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility requests made before setDevice are dropped, and the view keeps the visibility
        // from its layout.
        if (device != null && device.deviceInfo != null) {
            LogUtils.dTag(TAG, "setVisibility()  nickName=" + device.deviceInfo.nickName + " visibility=" + visibility);
            super.setVisibility(visibility);
        }
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            // clear disposes the subscription but keeps the composite, so re-attaching registers
            // into it again.
            mCompositeDisposable.clear();
        }
    }
}
