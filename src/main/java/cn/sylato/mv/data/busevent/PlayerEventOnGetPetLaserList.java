/*
 * Wraps the device's laser mode list reply so it can travel over the bus; getData returns the same
 * object passed to the constructor.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.UBIA_IO_LaserLightListResp;

/**
 * The laser light modes the device has.
 */
public class PlayerEventOnGetPetLaserList {
    private UBIA_IO_LaserLightListResp data;

    public PlayerEventOnGetPetLaserList(UBIA_IO_LaserLightListResp data) {
        this.data = data;
    }

    public UBIA_IO_LaserLightListResp getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetLaserList{" + "data=" + data + "}";
    }
}
