/*
 * Hosts the landscape right-side control bar and shifts it left so it sits at the right edge of a
 * 16:9 video area inside its parent. The constructor inflates the layout through data binding only
 * when the context is a LifecycleOwner, then looks up the public child views. setViewModel later
 * hands the view model and lifecycle owner to that binding. Each size change re-runs
 * adjustRightMargin, which derives the margin from the parent's current size.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutLandRightBarRelayBinding;
import cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel;
import cn.sylato.util.ResourceUtil;

import com.blankj.utilcode.util.LogUtils;

/**
 * 画面全屏右边轨道控件
 */
public class LandRelayRightBarView extends RelativeLayout {
    /**
     * The identity hash in the tag tells apart log lines from several live instances.
     */
    private final String TAG=this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    private PlayerLayoutLandRightBarRelayBinding binding;

    public LandRelayRightBarView(Context context) {
        this(context, null);
    }

    public LandRelayRightBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandRelayRightBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With any other context nothing is inflated, so binding and the child fields stay null
        // and setViewModel must not be called.
        if(context instanceof LifecycleOwner) {
            binding =DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_land_right_bar_relay,this,true);
        }
        initView();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustRightMargin();
    }

    private void adjustRightMargin() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // Before the first layout getWidth() is 0, so the measured size is used as a fallback.
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        int parentHeight = parent.getHeight() > 0 ? parent.getHeight() : parent.getMeasuredHeight();
        int videoWidth;
        int rightBlackWidth;
        int rightMargin;
        int thisWidth = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        // Skipped until parent and bar both have a size, so an early call is a harmless no-op.
        if (parentWidth > 0 && parentHeight > 0 && thisWidth > 0) {
            //适配部分宽屏手机右边有黑边的场景，将本控件适配到视频区域右边
            videoWidth = (16 * parentHeight) / 9;//假设视频支持16:9
            // A parent narrower than 16:9 is filled edge to edge, which makes rightBlackWidth 0
            // and keeps the base margin.
            if (videoWidth > parentWidth) {
                videoWidth = parentWidth;
            }
            rightBlackWidth = (parentWidth - videoWidth) / 2;//视频右边黑边宽度
            rightMargin = (int) ResourceUtil.getDimen(R.dimen.dp_32);//视频右边间隔
            // The cast requires the parent to give this view margin-capable layout params.
            MarginLayoutParams mp = (MarginLayoutParams) getLayoutParams();
            // If the band is wide enough for the bar plus its margin, the bar stays in the band;
            // otherwise it moves in past the band to the video's edge, e.g. base margin plus 240.
            if (rightBlackWidth > 0 && rightBlackWidth < thisWidth + rightMargin) {
                //右边黑边宽度小于本view+右边间隔宽度时，将本控件平移
                rightMargin = rightMargin + rightBlackWidth;
            }
            LogUtils.dTag(TAG, "parentWidth=" + parentWidth + " parentHeight=" + parentHeight + " videoWidth=" + videoWidth + " rightBlackWidth=" + rightBlackWidth + " rightMargin=" + rightMargin);
            // Comparing first stops setLayoutParams from re-triggering layout, and with it
            // onSizeChanged, in an endless loop.
            if (mp.rightMargin != rightMargin) {
                mp.rightMargin = rightMargin;
                setLayoutParams(mp);
                // Posted so the relayout is requested after the current layout pass, which is
                // where onSizeChanged runs.
                post(this::requestLayout);
            }

        }

    }

    public LinearLayout landRightLl;
    public ImageView recLandImg;
    public ImageView micLandImg;
    public TextView qualityLandImg;

    private void initView() {
        landRightLl = findViewById(R.id.land_right_ll);
        recLandImg = findViewById(R.id.rec_land_img);
        micLandImg = findViewById(R.id.mic_land_img);
        qualityLandImg = findViewById(R.id.quality_land_img);
    }


    /**
     * Needs a non-null binding, that is, a view built with a LifecycleOwner context.
     */
    public void setViewModel(LiveFourDeviceFragmentViewModel viewModel, LifecycleOwner lifecycleOwner){
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(lifecycleOwner);
    }
}
