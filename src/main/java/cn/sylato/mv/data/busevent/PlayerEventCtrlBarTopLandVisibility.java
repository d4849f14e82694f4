package cn.sylato.mv.data.busevent;

/**
 * The visibility the landscape top bar must take.
 */
public class PlayerEventCtrlBarTopLandVisibility {
    public int visibility;

    public PlayerEventCtrlBarTopLandVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        return "PlayerEventCtrlBarTopLandVisibility{" + "visibility=" + visibility + "}";
    }
}
