/*
 * Decodes a skill control reply from its first three bytes; null or shorter data leaves all three
 * fields at 0.
 */
package com.sylato.util.bean;

/**
 * Reply to a skill start/stop: result (0 done), motor sequence, skill type.
 */
public class SMsgAVMotorSkillControlCmdResp {
    public int result;
    public int MotorSeq;
    public int skillType;

    public SMsgAVMotorSkillControlCmdResp(byte[] data) {
        if (data != null && data.length >= 3) {
            // No 0xff mask, so byte values above 127 come out negative.
            result = data[0];
            MotorSeq = data[1];
            skillType = data[2];
        }
    }

    @Override
    public String toString() {
        return "SMsgAVMotorSkillControlCmdResp{result=" + result + ", MotorSeq=" + MotorSeq + ", skillType=" + skillType + "}";
    }
}
