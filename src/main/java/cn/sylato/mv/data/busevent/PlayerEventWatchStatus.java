/*
 * Carries one flag fixed at construction and read through isOpen; the class holds no other state.
 */
package cn.sylato.mv.data.busevent;

/**
 * Whether the guard (watch) position is on.
 */
public class PlayerEventWatchStatus {
    private boolean open;

    public PlayerEventWatchStatus(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public String toString() {
        return "PlayerEventWatchStatus{" + "open=" + open + "}";
    }
}
