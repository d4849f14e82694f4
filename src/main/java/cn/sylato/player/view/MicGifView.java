/*
 * Wraps an animated microphone GIF that starts hidden and plays only while it is shown. The
 * constructor inflates the layout, sets the GIF resource and hides the view. Each visibility
 * change of this view or an ancestor shows and plays the GIF or hides and pauses it. Detaching
 * from the window also pauses it.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.sylato.player.R;

import com.blankj.utilcode.util.LogUtils;
import com.cunoraz.gifview.library.GifView;

public class MicGifView extends RelativeLayout {
    private final String TAG=this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    private RelativeLayout micGifRl;
    private GifView micGifView;
    public MicGifView(Context context) {
        this(context, null);
    }

    public MicGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout as children of this view, so initView can find them.
        View.inflate(context, R.layout.mic_gif_view, this);
        initView();
        // The view stays hidden until a caller makes it visible.
        setVisibility(GONE);
    }


    private void initView(){
        micGifRl = findViewById(R.id.mic_gif_rl);
        micGifView = findViewById(R.id.mic_GifView);
        micGifView.setGifResource(R.drawable.mic_gif);
    }

    public boolean isShowing() {
        // Checks only this view's own flag, so it can return true while an ancestor is hidden.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses so the animation stops once the view leaves the window.
        if(null!=micGifView){
            LogUtils.dTag(TAG,"MicGifView onDetachedFromWindow micGifView.pause();");
            micGifView.pause();
        }
    }


    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // changedView may be an ancestor, so hiding a parent also pauses the GIF.
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.dTag(TAG,"MicGifView visibility:" + visibility);
        if(visibility==VISIBLE){
            // Null checks guard a callback that arrives before initView has assigned the fields.
            if (micGifRl != null) {
                micGifRl.setVisibility( VISIBLE);
            }
            if(null!=micGifView){
                LogUtils.dTag(TAG,"MicGifView onVisibilityChanged micGifView.play();");
                micGifView.play();
            }
        }else {
            if (micGifRl != null) {
                micGifRl.setVisibility( GONE);
            }
            if(null!=micGifView){
                LogUtils.dTag(TAG,"MicGifView onVisibilityChanged micGifView.pause();");
                micGifView.pause();
            }
        }
    }
}
