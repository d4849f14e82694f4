package com.sylato.util.bean;

/**
 * One skill a pet camera's motor can perform.
 */
public class UBIA_IO_MotorGetSkillTypeListInfo implements java.io.Serializable {
    public int skillType;

    public UBIA_IO_MotorGetSkillTypeListInfo(int skillType) {
        this.skillType = skillType;
    }
}
