/*
 * Carries one flag fixed at construction and read through getShowPermission; true means a dialog
 * is up and false that it is gone.
 */
package cn.sylato.mv.data.busevent;

/**
 * Whether a permission dialog is showing.
 */
public class PlayerEventShowPermissionEvent {
    private boolean showPermission;

    public PlayerEventShowPermissionEvent(boolean showPermission) {
        this.showPermission = showPermission;
    }

    public boolean getShowPermission() {
        return showPermission;
    }

    @Override
    public String toString() {
        return "PlayerEventShowPermissionEvent{" + "showPermission=" + showPermission + "}";
    }
}
