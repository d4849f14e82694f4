/*
 * Carries one flag set at construction; true asks subscribers to open the expanded view and false
 * to close it, and no setter changes it later.
 */
package cn.sylato.mv.data.busevent;

/**
 * Open or close the expanded player view.
 */
public class PlayerEventExpandStatusOpen {
    private boolean expendStatusOpen;

    public PlayerEventExpandStatusOpen(boolean expendStatusOpen) {
        this.expendStatusOpen = expendStatusOpen;
    }

    public boolean isExpendStatusOpen() {
        return expendStatusOpen;
    }

    @Override
    public String toString() {
        return "PlayerEventExpandStatusOpen{" + "expendStatusOpen=" + expendStatusOpen + "}";
    }
}
