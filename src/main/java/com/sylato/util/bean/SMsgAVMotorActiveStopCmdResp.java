package com.sylato.util.bean;

/**
 * A pet camera's motor stopped: motor sequence, skill type, how long it ran (seconds).
 */
public class SMsgAVMotorActiveStopCmdResp {
    public byte MotorSeq;
    public byte skillType;
    public short ActiveTime;
}
