/*
 * Wraps the device's laser light reply so bus subscribers receive it; the reference is set once in
 * the constructor and getResponse returns it as is.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.UBIA_IO_LaserLightTypeResp;

/**
 * The device answered a laser light command.
 */
public class PlayerEventOnGetPetLaserCtrlResp {
    private UBIA_IO_LaserLightTypeResp response;

    public PlayerEventOnGetPetLaserCtrlResp(UBIA_IO_LaserLightTypeResp response) {
        this.response = response;
    }

    public UBIA_IO_LaserLightTypeResp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetLaserCtrlResp{" + "response=" + response + "}";
    }
}
