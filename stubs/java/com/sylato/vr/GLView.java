package com.sylato.vr;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the VR (fisheye) renderer's view of the native vr library (com.sylato.vr.GLView):
 * a GL surface, and the listener its taps are reported to.
 */
public class GLView extends GLSurfaceView {

    /** A tap on the picture (which camera, gyro mode, point, view size, camera index, channel count) and a double tap. */
    public interface GLClickListener {
        void onGLViewClick(boolean isFrontCamera, boolean isGyrAngle, int x, int y, int width, int height, int nCameraIndex, int nChnNum);

        void onGLViewDoubleClick(GLView glView);
    }

    public GLView(Context context) {
        super(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
