package cn.sylato.mv.data.busevent;

/**
 * Posted when the first video frame is shown; uid names the device when known.
 */
public class PlayerEventOnFirstFrame {
    public String uid;

    public PlayerEventOnFirstFrame() {
    }

    @Override
    public String toString() {
        return "PlayerEventOnFirstFrame{" + "uid=" + uid + "}";
    }
}
