package cn.sylato.mv.data.busevent;

/**
 * The battery option chosen in the AOV settings.
 */
public class SettingAovBatteryEvent {
    private int result;

    public SettingAovBatteryEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SettingAovBatteryEvent{" + "result=" + result + "}";
    }
}
