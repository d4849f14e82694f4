package cn.sylato.mv.data.busevent;

/**
 * Stop the playback of the device's card recording.
 */
public class PlayerEventStopRecord {
    private String devUid;

    public PlayerEventStopRecord(String devUid) {
        this.devUid = devUid;
    }

    @Override
    public String toString() {
        return "PlayerEventStopRecord{" + "devUid=" + devUid + "}";
    }
}
