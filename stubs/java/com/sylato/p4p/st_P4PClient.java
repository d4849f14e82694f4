package com.sylato.p4p;

/**
 * Stand-in for the P2P SDK's login block (com.sylato.p4p.st_P4PClient of the native P4P library):
 * the camera's UID, login id and password in fixed-size arrays, and the stream options the
 * client asks for.
 */
public class st_P4PClient {
    public final byte UT_DEV_TYPE_BELL = 0;
    public final byte UT_DEV_TYPE_WBOX = 1;

    public byte[] devUID = new byte[64];
    public byte[] devLoginID = new byte[64];
    public byte[] devLoginPwd = new byte[64];
    public byte devType;
    public byte streamindex;
    public byte devCapability;
    public byte devDefaultStatus;
    public byte devMaxStreamindex;
    public byte zoneID;
    public byte listenOn;
    public byte videoOn;
}
