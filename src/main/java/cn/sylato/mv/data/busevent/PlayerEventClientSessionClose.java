/*
 * Carries the reason code of a closed device session on the bus. The code is set once and read
 * through its getter.
 */
package cn.sylato.mv.data.busevent;

/**
 * The device session closed, with the reason.
 */
public class PlayerEventClientSessionClose {
    private int reason;

    public PlayerEventClientSessionClose(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "PlayerEventClientSessionClose{" + "reason=" + reason + "}";
    }
}
