/*
 * Carries the elapsed recording time as a long fixed at construction; for example 65000 ms is 1
 * minute 5 seconds.
 */
package cn.sylato.mv.data.busevent;

/**
 * The time recorded so far, in ms.
 */
public class PlayerEventUpdateRecordingView {
    private long recordingTimeMs;

    public PlayerEventUpdateRecordingView(long recordingTimeMs) {
        this.recordingTimeMs = recordingTimeMs;
    }

    public long getRecordingTimeMs() {
        return recordingTimeMs;
    }

    @Override
    public String toString() {
        return "PlayerEventUpdateRecordingView{" + "recordingTimeMs=" + recordingTimeMs + "}";
    }
}
