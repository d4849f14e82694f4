/*
 * Built empty and then filled through its two setters, so subscribers see 0 for any value not set
 * before the event is posted.
 */
package cn.sylato.mv.data.busevent;

/**
 * The played second, and the timeline timestamp in seconds.
 */
public class PlayerEventIFrameProgress {
    private int currentSecond;
    /**
     * Held as a long while the played second is an int, so timestamps beyond the int range still
     * fit.
     */
    private long currentTimelineTimestampSec;

    public PlayerEventIFrameProgress() {
    }

    public int getCurrentSecond() {
        return currentSecond;
    }

    public long getCurrentTimelineTimestampSec() {
        return currentTimelineTimestampSec;
    }

    public void setCurrentSecond(int currentSecond) {
        this.currentSecond = currentSecond;
    }

    public void setCurrentTimelineTimestampSec(long currentTimelineTimestampSec) {
        this.currentTimelineTimestampSec = currentTimelineTimestampSec;
    }

    @Override
    public String toString() {
        return "PlayerEventIFrameProgress{" + "currentSecond=" + currentSecond + ", currentTimelineTimestampSec=" + currentTimelineTimestampSec + "}";
    }
}
