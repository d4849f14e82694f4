package cn.sylato.interfaceManager;

/**
 * Holds the one live page that receives the video view's gestures.
 */
public class LiveViewTouchMoveCallBackInterface_Manager {
    private static final LiveViewTouchMoveCallBackInterface_Manager INSTANCE = new LiveViewTouchMoveCallBackInterface_Manager();
    private LiveViewTouchMoveCallBackInterface mCallback;

    public static LiveViewTouchMoveCallBackInterface_Manager getInstance() {
        return INSTANCE;
    }

    public void setmCallback(LiveViewTouchMoveCallBackInterface callback) {
        mCallback = callback;
    }
}
