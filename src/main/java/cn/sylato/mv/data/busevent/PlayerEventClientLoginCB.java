/*
 * Carries one device login result on the bus: the device id, two function byte arrays and the
 * ICCID, all fixed at construction.
 */
package cn.sylato.mv.data.busevent;

/**
 * A device login finished: its function flags and ICCID.
 */
public class PlayerEventClientLoginCB {
    private String did;
    /**
     * Both arrays are stored and returned as given, not copied, so a change by any holder shows to
     * all of them.
     */
    private byte[] function;
    private byte[] ex_function_1;
    private String iccid;

    public PlayerEventClientLoginCB(String did, byte[] function, byte[] ex_function_1, String iccid) {
        this.did = did;
        this.function = function;
        this.ex_function_1 = ex_function_1;
        this.iccid = iccid;
    }

    public String getDid() {
        return did;
    }

    public byte[] getFunction() {
        return function;
    }

    public byte[] getEx_function_1() {
        return ex_function_1;
    }

    public String getIccid() {
        return iccid;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte, and prints "null" for a missing array.
        return "PlayerEventClientLoginCB{" + "did=" + did + ", function=" + java.util.Arrays.toString(function) + ", ex_function_1=" + java.util.Arrays.toString(ex_function_1) + ", iccid=" + iccid + "}";
    }
}
