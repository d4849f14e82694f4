/*
 * Wraps the device's ambient light reply so bus subscribers receive it; the reference is set once
 * in the constructor and getResponse returns it as is.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.UBIA_IO_GetAmbientLedTypeResp;

/**
 * The device answered an ambient light command.
 */
public class PlayerEventOnGetPetLedCtrlResp {
    private UBIA_IO_GetAmbientLedTypeResp response;

    public PlayerEventOnGetPetLedCtrlResp(UBIA_IO_GetAmbientLedTypeResp response) {
        this.response = response;
    }

    public UBIA_IO_GetAmbientLedTypeResp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetLedCtrlResp{" + "response=" + response + "}";
    }
}
