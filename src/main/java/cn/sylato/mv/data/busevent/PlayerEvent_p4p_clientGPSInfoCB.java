/*
 * Carries a raw GPS payload with its session id and length; only the byte array has a getter, and
 * toString prints every byte.
 */
package cn.sylato.mv.data.busevent;

/**
 * GPS data a device sent for its recording.
 */
public class PlayerEvent_p4p_clientGPSInfoCB {
    private int sid;
    private byte[] data;
    /**
     * Length as given by the sender, kept apart from the array itself.
     */
    private int len;

    public PlayerEvent_p4p_clientGPSInfoCB(int sid, byte[] data, int len) {
        this.sid = sid;
        this.data = data;
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PlayerEvent_p4p_clientGPSInfoCB{" + "sid=" + sid + ", data=" + java.util.Arrays.toString(data) + ", len=" + len + "}";
    }
}
