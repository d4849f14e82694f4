package cn.sylato.mv.data.busevent;

/**
 * Show (1) or hide (0) the map of the player.
 */
public class PlayerMapEvent {
    private int action;

    public PlayerMapEvent() {
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "PlayerMapEvent{" + "action=" + action + "}";
    }
}
