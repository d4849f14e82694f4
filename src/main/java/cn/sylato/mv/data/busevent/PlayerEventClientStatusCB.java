/*
 * Carries one connection status report on the bus: device id, session id, state and capability.
 * Each is fixed at construction and read through its own getter, with no setters.
 */
package cn.sylato.mv.data.busevent;

/**
 * A device connection status report.
 */
public class PlayerEventClientStatusCB {
    private String did;
    private int sid;
    private int state;
    private int capability;

    public PlayerEventClientStatusCB(String did, int sid, int state, int capability) {
        this.did = did;
        this.sid = sid;
        this.state = state;
        this.capability = capability;
    }

    public String getDid() {
        return did;
    }

    public int getSid() {
        return sid;
    }

    public int getState() {
        return state;
    }

    public int getCapability() {
        return capability;
    }

    @Override
    public String toString() {
        return "PlayerEventClientStatusCB{" + "did=" + did + ", sid=" + sid + ", state=" + state + ", capability=" + capability + "}";
    }
}
