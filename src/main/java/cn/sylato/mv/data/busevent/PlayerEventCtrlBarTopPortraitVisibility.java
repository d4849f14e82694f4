package cn.sylato.mv.data.busevent;

/**
 * The visibility the portrait top bar must take.
 */
public class PlayerEventCtrlBarTopPortraitVisibility {
    public int visibility;

    public PlayerEventCtrlBarTopPortraitVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        return "PlayerEventCtrlBarTopPortraitVisibility{" + "visibility=" + visibility + "}";
    }
}
