/*
 * Bundles what a card playback page needs to start at one event; every value is fixed at
 * construction and read through getters.
 */
package cn.sylato.mv.data.busevent;

import java.util.List;
import cn.sylato.bean.EventResult;

/**
 * Open card playback at this event: its index, start time, day and the event list.
 */
public class PlayerEventJumpToTFActivity {
    /**
     * Index into eventFileList of the event to open; for example 2 selects the third entry.
     */
    private int pos;
    private int playStartTimestamp;
    private long fileDate;
    private List<EventResult> eventFileList;

    public PlayerEventJumpToTFActivity(int pos, int playStartTimestamp, long fileDate, List<EventResult> eventFileList) {
        this.pos = pos;
        this.playStartTimestamp = playStartTimestamp;
        this.fileDate = fileDate;
        // Keeps the caller's list reference, so later changes to that list show through
        // getEventFileList.
        this.eventFileList = eventFileList;
    }

    public int getPos() {
        return pos;
    }

    public int getPlayStartTimestamp() {
        return playStartTimestamp;
    }

    public long getFileDate() {
        return fileDate;
    }

    public List<EventResult> getEventFileList() {
        return eventFileList;
    }

    @Override
    public String toString() {
        return "PlayerEventJumpToTFActivity{" + "pos=" + pos + ", playStartTimestamp=" + playStartTimestamp + ", fileDate=" + fileDate + ", eventFileList=" + eventFileList + "}";
    }
}
