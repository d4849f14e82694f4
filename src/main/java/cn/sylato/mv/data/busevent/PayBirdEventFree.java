package cn.sylato.mv.data.busevent;

/**
 * The bird detection trial of a device was used.
 */
public class PayBirdEventFree {
    private String uid;

    public PayBirdEventFree(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "PayBirdEventFree{" + "uid=" + uid + "}";
    }
}
