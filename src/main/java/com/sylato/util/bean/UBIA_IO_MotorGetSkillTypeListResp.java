package com.sylato.util.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A pet camera's skills: list status (0 valid), the skill running now (0 none), count, then one
 * skill type byte each.
 */
public class UBIA_IO_MotorGetSkillTypeListResp implements java.io.Serializable {
    public int listStatus;
    public int currentSkillType;
    public List<UBIA_IO_MotorGetSkillTypeListInfo> tSkillList = new ArrayList<>();

    public UBIA_IO_MotorGetSkillTypeListResp(byte[] data) {
        if (data == null || data.length < 3) {
            return;
        }
        listStatus = data[0];
        currentSkillType = data[1];
        int count = data[2] & 0xff;
        for (int i = 0; i < count && 3 + i < data.length; i++) {
            tSkillList.add(new UBIA_IO_MotorGetSkillTypeListInfo(data[3 + i]));
        }
    }

    @Override
    public String toString() {
        return "UBIA_IO_MotorGetSkillTypeListResp{listStatus=" + listStatus + ", currentSkillType=" + currentSkillType + ", skills=" + tSkillList.size() + "}";
    }
}
