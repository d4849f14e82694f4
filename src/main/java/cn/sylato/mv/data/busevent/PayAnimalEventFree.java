package cn.sylato.mv.data.busevent;

/**
 * The animal detection trial of a device was used.
 */
public class PayAnimalEventFree {
    private String uid;

    public PayAnimalEventFree(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "PayAnimalEventFree{" + "uid=" + uid + "}";
    }
}
