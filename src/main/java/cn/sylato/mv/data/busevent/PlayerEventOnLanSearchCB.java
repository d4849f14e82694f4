package cn.sylato.mv.data.busevent;

/**
 * A device was found on the local network.
 */
public class PlayerEventOnLanSearchCB {
    private String did;

    public PlayerEventOnLanSearchCB(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    @Override
    public String toString() {
        return "PlayerEventOnLanSearchCB{" + "did=" + did + "}";
    }
}
