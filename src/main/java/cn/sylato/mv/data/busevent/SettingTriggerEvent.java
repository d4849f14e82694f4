/*
 * Carries the chosen delay option as one int fixed at construction, which subscribers read through
 * getResult.
 */
package cn.sylato.mv.data.busevent;

/**
 * The trigger delay option chosen.
 */
public class SettingTriggerEvent {
    private int result;

    public SettingTriggerEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SettingTriggerEvent{" + "result=" + result + "}";
    }
}
