package cn.sylato.bean.json;

/**
 * The cloud video list reply (v2), and the event a video is related to.
 */
public class CloudSaveListJsonBeanV2Result {
    /** The recordings of the asked devices in the asked time, and whether that is all of them. */
    public java.util.List<com.sylato.serverapi.type.UbiaApiType_CloudListV2Item> list;
    public boolean is_all;

    /** The event a cloud video belongs to: its id (e), time (t) and type. */
    public static class CloudSaveListJsonBeanV2RelateEvent {
        private String e;
        private String t;
        private String type;

        public String getE() {
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
