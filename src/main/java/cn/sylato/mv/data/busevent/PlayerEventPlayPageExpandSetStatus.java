/*
 * Carries a single flag fixed at construction; true asks the play page to become expanded and
 * false collapsed, and the class keeps no other state.
 */
package cn.sylato.mv.data.busevent;

/**
 * Set the expanded state of the play page.
 */
public class PlayerEventPlayPageExpandSetStatus {
    private boolean expendStatusOpen;

    public PlayerEventPlayPageExpandSetStatus(boolean expendStatusOpen) {
        this.expendStatusOpen = expendStatusOpen;
    }

    public boolean isExpendStatusOpen() {
        return expendStatusOpen;
    }

    @Override
    public String toString() {
        return "PlayerEventPlayPageExpandSetStatus{" + "expendStatusOpen=" + expendStatusOpen + "}";
    }
}
