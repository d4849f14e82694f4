/*
 * Wraps the device's motion skill list reply so it can travel over the bus; getData returns the
 * same object the constructor received.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.UBIA_IO_MotorGetSkillTypeListResp;

/**
 * The motion skills the device has.
 */
public class PlayerEventOnGetPetSkillList {
    private UBIA_IO_MotorGetSkillTypeListResp data;

    public PlayerEventOnGetPetSkillList(UBIA_IO_MotorGetSkillTypeListResp data) {
        this.data = data;
    }

    public UBIA_IO_MotorGetSkillTypeListResp getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetSkillList{" + "data=" + data + "}";
    }
}
