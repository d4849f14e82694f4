package cn.sylato.mv.data.busevent;

/**
 * The result of a firmware update; module is true for a module update.
 */
public class SettingOtaResultEvent {
    private int result;
    private boolean module;

    public SettingOtaResultEvent(int result, boolean module) {
        this.result = result;
        this.module = module;
    }

    @Override
    public String toString() {
        return "SettingOtaResultEvent{" + "result=" + result + ", module=" + module + "}";
    }
}
