/*
 * Carries one AT-command reply for the eSIM card on the bus. Every value is set at construction,
 * and only status and the command text have getters.
 */
package cn.sylato.mv.data.busevent;

/**
 * The device's answer to one AT command sent for the eSIM card.
 */
public class BleSendRedTeaCardEvent {
    private int status;
    /**
     * append_total and append_id have no getter and appear only in toString.
     */
    private int append_total;
    private int append_id;
    private String atCmd;
    /**
     * requestId is public with no getter, so receivers read the field itself.
     */
    public int requestId;

    public BleSendRedTeaCardEvent(int status, int append_total, int append_id, String atCmd, int requestId) {
        this.status = status;
        this.append_total = append_total;
        this.append_id = append_id;
        this.atCmd = atCmd;
        this.requestId = requestId;
    }

    public int getStatus() {
        return status;
    }

    public String getAtCmd() {
        return atCmd;
    }

    @Override
    public String toString() {
        return "BleSendRedTeaCardEvent{" + "status=" + status + ", append_total=" + append_total + ", append_id=" + append_id + ", atCmd=" + atCmd + ", requestId=" + requestId + "}";
    }
}
