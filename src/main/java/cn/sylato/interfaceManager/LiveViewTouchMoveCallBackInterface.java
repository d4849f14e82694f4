package cn.sylato.interfaceManager;

/**
 * Gestures on the live video view: brightness and volume slides, zoom, end of touch.
 */
public interface LiveViewTouchMoveCallBackInterface {
    void onShowBrightness();

    void onShowVolume();

    void onSetBrightness(float brightness);

    void onSetVolume(int volume);

    void onGLViewScale(float zoomFactor);

    void onGLViewScale(boolean isZoomIn);

    void onGLViewScaleStop();

    void onGLViewActionUp();
}
