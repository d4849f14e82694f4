/*
 * Reports two separate flags fixed at construction: needShow decides whether the expand button
 * appears at all, and expendStatusOpen which state it shows.
 */
package cn.sylato.mv.data.busevent;

/**
 * Whether the play page shows its expand button, and whether it is expanded.
 */
public class PlayerEventPlayPageExpandStatus {
    private boolean needShow;
    private boolean expendStatusOpen;

    /**
     * The flags are independent, so needShow false with expendStatusOpen true is a pair the
     * constructor accepts.
     */
    public PlayerEventPlayPageExpandStatus(boolean needShow, boolean expendStatusOpen) {
        this.needShow = needShow;
        this.expendStatusOpen = expendStatusOpen;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public boolean isExpendStatusOpen() {
        return expendStatusOpen;
    }

    @Override
    public String toString() {
        return "PlayerEventPlayPageExpandStatus{" + "needShow=" + needShow + ", expendStatusOpen=" + expendStatusOpen + "}";
    }
}
