package cn.sylato.bean;

/**
 * One stop of a camera's patrol (cruise): the preset it turns to, how many seconds it stays,
 * and whether the stop is in use (1).
 */
public class PtzCruisePresetInfo {
    private int ucPreset;
    private int ucDelaySec;
    private int ucEnable;

    public int getUcPreset() {
        return ucPreset;
    }

    public void setUcPreset(int ucPreset) {
        this.ucPreset = ucPreset;
    }

    public void setUcDelaySec(int ucDelaySec) {
        this.ucDelaySec = ucDelaySec;
    }

    public int getUcEnable() {
        return ucEnable;
    }

    public void setUcEnable(int ucEnable) {
        this.ucEnable = ucEnable;
    }

    @Override
    public String toString() {
        return "PtzCruisePresetInfo{ucPreset=" + ucPreset + ", ucDelaySec=" + ucDelaySec + ", ucEnable=" + ucEnable + "}";
    }
}
