/*
 * Carries a playback snapshot: the constructor fixes play state, progress, cache, total length and
 * the end flag, while realEnd and the timeline timestamp stay false and 0 until their setters run.
 */
package cn.sylato.mv.data.busevent;

/**
 * The playback position: progress, cached and total time in ms.
 */
public class PlayerEventFramePosition {
    private boolean playing;
    private long progressMs;
    private long cacheMs;
    private long maxTimeMs;
    private boolean end;
    private boolean realEnd;
    private int timelineTimestampSec;

    /**
     * Progress, cache and total are all in milliseconds, while the timeline timestamp set
     * afterwards is in whole seconds.
     */
    public PlayerEventFramePosition(boolean playing, long progressMs, long cacheMs, long maxTimeMs, boolean end) {
        this.playing = playing;
        this.progressMs = progressMs;
        this.cacheMs = cacheMs;
        this.maxTimeMs = maxTimeMs;
        this.end = end;
    }

    public long getProgressMs() {
        return progressMs;
    }

    public long getCacheMs() {
        return cacheMs;
    }

    public long getMaxTimeMs() {
        return maxTimeMs;
    }

    public boolean isRealEnd() {
        return realEnd;
    }

    public int getTimelineTimestampSec() {
        return timelineTimestampSec;
    }

    /**
     * Takes an int that widens into the long field, so a value such as 5000 is stored as 5000L.
     */
    public void setCacheMs(int cacheMs) {
        this.cacheMs = cacheMs;
    }

    public void setRealEnd(boolean realEnd) {
        this.realEnd = realEnd;
    }

    public void setTimelineTimestampSec(int timelineTimestampSec) {
        this.timelineTimestampSec = timelineTimestampSec;
    }

    @Override
    public String toString() {
        return "PlayerEventFramePosition{" + "playing=" + playing + ", progressMs=" + progressMs + ", cacheMs=" + cacheMs + ", maxTimeMs=" + maxTimeMs + ", end=" + end + ", realEnd=" + realEnd + ", timelineTimestampSec=" + timelineTimestampSec + "}";
    }
}
