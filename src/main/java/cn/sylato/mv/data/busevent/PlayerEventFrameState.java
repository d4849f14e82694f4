/*
 * Wraps one int action fixed at construction; subscribers read it through getAction and compare it
 * with the two codes.
 */
package cn.sylato.mv.data.busevent;

/**
 * Playback started (0) or ended (1).
 */
public class PlayerEventFrameState {
    private int action;

    public PlayerEventFrameState(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "PlayerEventFrameState{" + "action=" + action + "}";
    }
}
