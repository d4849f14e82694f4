package cn.sylato.bean;

/**
 * A relay router's live state: online state (as the server sends it, a number in text),
 * battery and whether it charges, signal, and whether frequent motion detection is on.
 */
public class ZjDynamicInfo {
    private String device_uid;
    private String online_state;
    private int battery;
    private boolean is_battery_charging;
    private int signal;
    private boolean is_freq_pir;

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getOnline_state() {
        return online_state;
    }

    public void setOnline_state(String online_state) {
        this.online_state = online_state;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setIs_battery_charging(boolean is_battery_charging) {
        this.is_battery_charging = is_battery_charging;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setIs_freq_pir(boolean is_freq_pir) {
        this.is_freq_pir = is_freq_pir;
    }
}
