package cn.sylato.player.bean;

/**
 * What a camera reports once its login has gone through: its UID and the function bytes that say
 * which controls (light, PTZ, talk, ...) it has. The live screens read it to set up their bars.
 */
public class DeviceLoginData {
    private final String did;
    private final byte[] function;

    public DeviceLoginData(String did, byte[] function) {
        this.did = did;
        this.function = function;
    }

    public String getDid() {
        return did;
    }

    public byte[] getFunction() {
        return function;
    }
}
