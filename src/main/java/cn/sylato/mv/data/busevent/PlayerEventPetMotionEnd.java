package cn.sylato.mv.data.busevent;

import com.sylato.util.bean.SMsgAVMotorActiveStopCmdResp;

/**
 * The device finished a motion skill: its sequence number and the stop reply.
 */
public class PlayerEventPetMotionEnd {
    public SMsgAVMotorActiveStopCmdResp data;
    public int motorSeq;

    public PlayerEventPetMotionEnd(SMsgAVMotorActiveStopCmdResp data) {
        this.data = data;
        this.motorSeq = data.MotorSeq;
    }

    @Override
    public String toString() {
        return "PlayerEventPetMotionEnd{" + "data=" + data + ", motorSeq=" + motorSeq + "}";
    }
}
