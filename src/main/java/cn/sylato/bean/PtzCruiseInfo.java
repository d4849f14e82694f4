package cn.sylato.bean;

import java.util.List;

/**
 * A camera's patrol: whether it runs (ucEnable 1) and its 16 stops, as the device reports them.
 */
public class PtzCruiseInfo {
    private int ucEnable;
    private List<PtzCruisePresetInfo> ptzCruisePresetInfo;

    public int getUcEnable() {
        return ucEnable;
    }

    public void setUcEnable(int ucEnable) {
        this.ucEnable = ucEnable;
    }

    public List<PtzCruisePresetInfo> getPtzCruisePresetInfo() {
        return ptzCruisePresetInfo;
    }

    public void setPtzCruisePresetInfo(List<PtzCruisePresetInfo> ptzCruisePresetInfo) {
        this.ptzCruisePresetInfo = ptzCruisePresetInfo;
    }
}
