/*
 * Carries one IO-control reply on the bus: session id, channel, command code, payload and its
 * length. All are fixed at construction.
 */
package cn.sylato.mv.data.busevent;

/**
 * An IO-control reply from a device.
 */
public class IoCtrlEvent {
    private int sid;
    private int channel;
    private int command;
    private byte[] data;
    /**
     * len is kept apart from data.length, and nothing here checks that the two agree.
     */
    private int len;

    public IoCtrlEvent(int sid, int channel, int command, byte[] data, int len) {
        this.sid = sid;
        this.channel = channel;
        this.command = command;
        this.data = data;
        this.len = len;
    }

    public int getSid() {
        return sid;
    }

    public int getChannel() {
        return channel;
    }

    public int getCommand() {
        return command;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }

    @Override
    public String toString() {
        return "IoCtrlEvent{" + "sid=" + sid + ", channel=" + channel + ", command=" + command + ", data=" + java.util.Arrays.toString(data) + ", len=" + len + "}";
    }
}
