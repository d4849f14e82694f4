package cn.sylato.mv.data.busevent;

/**
 * Whether a still image is shown instead of the video.
 */
public class PlayerEventShowImage {
    private boolean showing;

    public PlayerEventShowImage(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public String toString() {
        return "PlayerEventShowImage{" + "showing=" + showing + "}";
    }
}
