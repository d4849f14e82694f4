package cn.sylato.mv.data.busevent;

/**
 * The video list is empty; forceShow shows the empty view even when it would be hidden.
 */
public class PlayerEventVideoListEmpty {
    private boolean forceShow;

    public PlayerEventVideoListEmpty(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    @Override
    public String toString() {
        return "PlayerEventVideoListEmpty{" + "forceShow=" + forceShow + "}";
    }
}
