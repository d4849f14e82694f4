package cn.sylato.mv.data.busevent;

/**
 * The cloud storage trial of a device was used.
 */
public class PayCloudEventFree {
    private String uid;

    public PayCloudEventFree(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "PayCloudEventFree{" + "uid=" + uid + "}";
    }
}
