/*
 * Wraps the device's motion skill reply so bus subscribers receive it; the reference is set once
 * in the constructor and getResponse returns it as is.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.SMsgAVMotorSkillControlCmdResp;

/**
 * The device answered a motion skill command.
 */
public class PlayerEventOnGetPetSkillCtrlResp {
    private SMsgAVMotorSkillControlCmdResp response;

    public PlayerEventOnGetPetSkillCtrlResp(SMsgAVMotorSkillControlCmdResp response) {
        this.response = response;
    }

    public SMsgAVMotorSkillControlCmdResp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetSkillCtrlResp{" + "response=" + response + "}";
    }
}
