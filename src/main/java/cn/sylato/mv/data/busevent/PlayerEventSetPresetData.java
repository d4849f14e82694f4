/*
 * Carries the preset positions as raw JSON text, unparsed here; the string is set once at
 * construction and returned by getJson.
 */
package cn.sylato.mv.data.busevent;

/**
 * The preset positions (JSON) the device sent.
 */
public class PlayerEventSetPresetData {
    private String json;

    public PlayerEventSetPresetData(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "PlayerEventSetPresetData{" + "json=" + json + "}";
    }
}
