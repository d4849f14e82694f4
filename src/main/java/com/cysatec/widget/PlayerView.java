/*
 * Wraps a full-size TouchTextureView in a FrameLayout and turns its SurfaceTexture into a Surface
 * for whatever renders video into it. The SurfaceTextureListener callbacks create, resize and
 * release that Surface, forwarding each step to a single SurfaceReadyListener. The view also
 * carries a bound Device, a layout position id and a double-click listener for callers to read or
 * set. It also keeps a lazily created CompositeDisposable, which is cleared when the view leaves
 * the window.
 */
package com.cysatec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.vr.GLViewFloat2Click;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * The identity hash tells apart log lines from several players on screen at once.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    private TouchTextureView textureView;
    private Surface surface;
    private Device device; // 绑定的设备，如果有的话
    private int viewId = 0; // View在布局中的位置ID
    private SurfaceReadyListener listener;

    private CompositeDisposable mCompositeDisposable;

    public PlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LogUtils.dTag(TAG,"init() ");
        // 初始化TextureView
        textureView = new TouchTextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The texture view is created in the constructor, so getTextureView returns it from
        // construction onward.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 设置双击回调
     */
    public void setOnDoubleClickListen(GLViewFloat2Click.OnGLDoubleClickListener mListen) {
        this.mListen = mListen;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }


    public int getViewId() {
        return viewId;
    }

    public Device getDevice() {
        return device;
    }

    // 双击事件回调
    GLViewFloat2Click.OnGLDoubleClickListener mListen;

    public void addSubscribe(Disposable disposable) {
        // The composite is created on the first subscription; until then, unregisterRxBus has
        // nothing to clear.
        if(mCompositeDisposable==null){
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.dTag(TAG,"onAttachedToWindow()");
        registerRxBus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.dTag(TAG,"onDetachedFromWindow()");
        // clear() disposes the current subscriptions but keeps the composite usable, so
        // subscriptions added after reattaching are still tracked.
        unregisterRxBus();
    }

    public void registerRxBus() {

    }

    public void unregisterRxBus() {
        if(mCompositeDisposable!=null){
            mCompositeDisposable.clear();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int viewW = right - left;
            int viewH = bottom - top;
            // Logs only when the bounds changed and both sides are positive.
            if (viewW > 0 && viewH > 0) {
                LogUtils.dTag(TAG, "onLayout with size: " + viewW + "x" + viewH);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Matching the buffer size to the view size makes frames render at the view's resolution
        // rather than a default size.
        surface.setDefaultBufferSize(width, height);
        // This Surface is the one shared with the listener. It lives until
        // onSurfaceTextureDestroyed releases it.
        this.surface = new Surface(surface);
        if (listener != null) {
            listener.onSurfaceReady(this, this.surface);
        }
    }

    public void setOnSurfaceListener(SurfaceReadyListener listener) {
        this.listener = listener;
        // A listener set after the surface already exists is told at once, so callers get
        // onSurfaceReady whether they register before or after the texture becomes available.
        if (surface != null && listener != null) {
            listener.onSurfaceReady(this, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        surface.setDefaultBufferSize(width, height);
        if (listener != null && this.surface != null) {
            // The format argument is always passed as 0.
            listener.onSurfaceChanged(this, this.surface, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (this.surface != null) {
            // The listener is told before release so it can stop drawing into the Surface while it
            // is still valid. Nulling the field makes getSurface return null and stops later
            // listeners from receiving a released surface.
            if (listener != null) {
                listener.onSurfaceDestroyed(this, this.surface);
            }
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // Do nothing
    }

    public TouchTextureView getTextureView() {
        return textureView;
    }

    public Surface getSurface() {
        return surface;
    }

    public Bitmap getBitmap() {
        // TextureView returns null from getBitmap when its surface isn't available, so callers
        // must handle null either way.
        return textureView != null ? textureView.getBitmap() : null;
    }

    /**
     * Called in the order ready, zero or more changes, then destroyed, always with the Surface
     * this view created.
     */
    public interface SurfaceReadyListener {
        void onSurfaceReady(PlayerView playerView, Surface surface);
        void onSurfaceChanged(PlayerView playerView, Surface surface, int format, int width, int height);
        void onSurfaceDestroyed(PlayerView playerView, Surface surface);
    }

    public interface FloatingGlCallBackInterface {
        void onDoubleClick();
    }

    public void resetTextureViewTransform() {
    }
}
