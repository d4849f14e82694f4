/*
 * Shows the elapsed recording time in a text view. While attached, the view subscribes to
 * PlayerEventUpdateRecordingView and turns each event's millisecond count into whole seconds
 * formatted by AVIOCTRLDEFs.secToTime. Any visibility change resets the text to 00:00. On rotation
 * it moves itself away from the top and right edges, by less in portrait than in landscape.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sylato.mv.data.busevent.PlayerEventUpdateRecordingView;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.sylato.IOTC.AVIOCTRLDEFs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 录制时间布局
 */
public class RecordingView extends RelativeLayout {

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public TextView recodeTimeTxt;
    /**
     * Created on first addSubscribe and cleared on detach so each attach registers one fresh
     * subscription.
     */
    private CompositeDisposable mCompositeDisposable;

    public RecordingView(Context context) {
        this(context, null);
    }

    public RecordingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.player_layout_recording_view, this);
        initView();
    }

    private void initView() {

        recodeTimeTxt = findViewById(R.id.recode_time_txt);

    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.dTag(TAG, "onVisibilityChanged " +
                "visibility=" +getVisibleText(visibility));

        // Both visible and hidden states reset the text, so a new recording starts from 00:00.
        if (visibility == View.VISIBLE) {
            updateTime("00:00");
        }
        else {
            updateTime("00:00");
        }
    }

    public void addSubscribe(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    /**
     * Used only for the log line; any value other than the three visibility constants gives null.
     */
    private String getVisibleText(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return "VISIBLE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.GONE:
                return "GONE";
        }
        return null;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRxBus();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LogUtils.dTag("onConfigurationChanged()");
        // Margins are set in pixels from dimension resources: 16dp in portrait, 24dp in landscape;
        // the cast needs a RelativeLayout parent.
        if (ScreenUtils.isPortrait()) {
            ((LayoutParams) getLayoutParams()).topMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_16);

            ((LayoutParams) getLayoutParams()).rightMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_16);
        }
        else {
            ((LayoutParams) getLayoutParams()).topMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_24);

            ((LayoutParams) getLayoutParams()).rightMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_24);
        }
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Clearing the subscriptions on detach stops updates to a view no longer in a window.
        unregisterRxBus();

    }


    public void registerRxBus() {
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventUpdateRecordingView.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                            long recordingTimeMs = event.getRecordingTimeMs();
                            // Integer division drops the partial second: 65,432 ms becomes 65 s
                            // before formatting.
                            String s  = AVIOCTRLDEFs.secToTime((int) (recordingTimeMs / 1000));
                            updateTime(s);
                        }
                )
        );
    }

    public void unregisterRxBus() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * Also called directly by the visibility handler with the 00:00 reset text.
     */
    public void updateTime(String text) {
        recodeTimeTxt.setText(text);
    }


}
