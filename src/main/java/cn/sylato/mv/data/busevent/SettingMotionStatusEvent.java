/*
 * Carries one int status fixed at construction and read through getStatus; the class holds no
 * other state.
 */
package cn.sylato.mv.data.busevent;

/**
 * The motion detection status the device reported.
 */
public class SettingMotionStatusEvent {
    private int status;

    public SettingMotionStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SettingMotionStatusEvent{" + "status=" + status + "}";
    }
}
