package com.sylato.p4p;

/**
 * Stand-in for the P2P SDK's card-playback command (com.sylato.p4p.stP4PAVCmd of the native P4P
 * library): 0 stop, 1 pause, 2 resume, 7 seek, 9 play from stTimeDay.
 */
public class stP4PAVCmd {
    public byte command;
    public byte streamindex;
    public byte withAudio;
    public byte playrecord;
    public byte param;
    public byte optionflag;
    public short reqseq;
    public int stTimeDay;
}
