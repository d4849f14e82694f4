package cn.sylato.device.ui;

/**
 * One row of the device settings list: the setting's name and the note shown under it.
 */
public class SettingItem {
    public final String settingName;
    private final String settingNode;

    public SettingItem(String settingName, String settingNode) {
        this.settingName = settingName;
        this.settingNode = settingNode;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingNode() {
        return settingNode;
    }
}
