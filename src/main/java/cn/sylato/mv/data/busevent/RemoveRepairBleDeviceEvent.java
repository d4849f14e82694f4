/*
 * Carries an int act fixed at construction and a public uid field, which the constructor sets but
 * any holder can later reassign.
 */
package cn.sylato.mv.data.busevent;

/**
 * Remove a BLE device from the repair list.
 */
public class RemoveRepairBleDeviceEvent {
    private int act;
    public String uid;

    public RemoveRepairBleDeviceEvent(int act, String uid) {
        this.act = act;
        this.uid = uid;
    }

    public int getAct() {
        return act;
    }

    @Override
    public String toString() {
        return "RemoveRepairBleDeviceEvent{" + "act=" + act + ", uid=" + uid + "}";
    }
}
