/*
 * Wraps the status code of a device's reset reply. It is set once in the constructor and has no
 * setter.
 */
package cn.sylato.mv.data.busevent;

/**
 * The device's answer to a reset command.
 */
public class BleSendResetEvent {
    private int status;

    public BleSendResetEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BleSendResetEvent{" + "status=" + status + "}";
    }
}
