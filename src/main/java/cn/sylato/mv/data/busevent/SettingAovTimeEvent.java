package cn.sylato.mv.data.busevent;

/**
 * The time option chosen in the AOV settings.
 */
public class SettingAovTimeEvent {
    private int result;

    public SettingAovTimeEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SettingAovTimeEvent{" + "result=" + result + "}";
    }
}
