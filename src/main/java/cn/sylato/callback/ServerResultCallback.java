package cn.sylato.callback;

/**
 * The end of a server request: its result code and message.
 */
public interface ServerResultCallback {
    void onFinish(int code, String msg);
}
