package cn.sylato.mv.data.busevent;

/**
 * A device was deleted; msg is the tip to show.
 */
public class DeleteDeviceEvent {
    public String msg;

    public DeleteDeviceEvent(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DeleteDeviceEvent{" + "msg=" + msg + "}";
    }
}
