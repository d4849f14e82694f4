/*
 * Wraps the device's ambient light mode list reply for the bus; getData returns the same object
 * that was passed to the constructor.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.UBIA_IO_GetAmbientLedListResp;

/**
 * The ambient light modes the device has.
 */
public class PlayerEventOnGetPetLedList {
    private UBIA_IO_GetAmbientLedListResp data;

    public PlayerEventOnGetPetLedList(UBIA_IO_GetAmbientLedListResp data) {
        this.data = data;
    }

    public UBIA_IO_GetAmbientLedListResp getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetLedList{" + "data=" + data + "}";
    }
}
