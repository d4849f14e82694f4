package cn.sylato.bean;

/**
 * A Wi-Fi network a device found in its scan: its SSID, signal strength, authentication mode
 * (the value the device takes back when it is told to join) and channel.
 */
public class WifiInfo {
    public String ssid;
    public int signal;
    public int authMode;
    public int channel;

    public WifiInfo(String ssid, int signal, int authMode, int channel) {
        this.ssid = ssid;
        this.signal = signal;
        this.authMode = authMode;
        this.channel = channel;
    }
}
