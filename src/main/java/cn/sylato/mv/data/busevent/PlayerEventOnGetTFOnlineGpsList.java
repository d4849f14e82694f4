package cn.sylato.mv.data.busevent;

import java.util.List;
import com.sylato.util.bean.UBIA_IO_RECORD_GPS_ITEM;

/**
 * The GPS track of a card recording is complete for this device (the items, when sent along).
 */
public class PlayerEventOnGetTFOnlineGpsList {
    private String devUID;
    private List<UBIA_IO_RECORD_GPS_ITEM> items;

    public PlayerEventOnGetTFOnlineGpsList(String devUID, List<UBIA_IO_RECORD_GPS_ITEM> items) {
        this.devUID = devUID;
        this.items = items;
    }

    public String getDevUID() {
        return devUID;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetTFOnlineGpsList{" + "devUID=" + devUID + ", items=" + items + "}";
    }
}
