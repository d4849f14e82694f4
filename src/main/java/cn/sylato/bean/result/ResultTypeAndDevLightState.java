package cn.sylato.bean.result;

import java.util.List;

/**
 * What a support ticket can say: the problem types, and the states of the device's light with
 * the picture the app shows for each (set by position).
 */
public class ResultTypeAndDevLightState {
    private List<IssueType> issue_types;
    private List<DevLightState> dev_light_states;
    private int[] led_state;

    public List<IssueType> getIssue_types() {
        return issue_types;
    }

    public List<DevLightState> getDev_light_states() {
        return dev_light_states;
    }

    /** The pictures of the light states, one per position of the state list. */
    public int[] getLed_state() {
        return led_state;
    }

    public void setLed_state(int[] led_state) {
        this.led_state = led_state;
    }

    public static class IssueType {
        private String type_id;
        private String text_content;

        public String getType_id() {
            return type_id;
        }

        public String getText_content() {
            return text_content;
        }
    }

    public static class DevLightState {
        private String state_id;
        private String text_content;

        public String getState_id() {
            return state_id;
        }

        public String getText_content() {
            return text_content;
        }
    }
}
