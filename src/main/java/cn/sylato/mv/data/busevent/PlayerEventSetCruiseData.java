/*
 * Carries the cruise settings as raw JSON text, unparsed here; the string is set once at
 * construction and returned by getJson.
 */
package cn.sylato.mv.data.busevent;

/**
 * The cruise settings (JSON) the device sent.
 */
public class PlayerEventSetCruiseData {
    private String json;

    public PlayerEventSetCruiseData(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "PlayerEventSetCruiseData{" + "json=" + json + "}";
    }
}
