/*
 * Carries the chosen option as one int fixed at construction, which subscribers read through
 * getResult.
 */
package cn.sylato.mv.data.busevent;

/**
 * The positioning frequency option chosen.
 */
public class SettingPfEvent {
    private int result;

    public SettingPfEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SettingPfEvent{" + "result=" + result + "}";
    }
}
