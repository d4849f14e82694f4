package cn.sylato.mv.data.busevent;

/**
 * The pet light was switched on or off.
 */
public class PlayerEventPetLedOpenOrClose {
    private boolean open;

    public PlayerEventPetLedOpenOrClose(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public String toString() {
        return "PlayerEventPetLedOpenOrClose{" + "open=" + open + "}";
    }
}
