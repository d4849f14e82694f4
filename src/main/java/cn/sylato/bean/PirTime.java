package cn.sylato.bean;

import java.util.List;

/**
 * One motion-detection (PIR) time window of a device's schedule, start to end in hours and
 * minutes; valid is 1 for a window in use.
 */
public class PirTime {
    public int startHour;
    public int startMin;
    public int endHour;
    public int endMin;
    public int valid;

    /**
     * A schedule task: its number, the weekdays it runs on (bit 0 Sunday to bit 6 Saturday),
     * whether it is switched on (valid 1) and its time windows.
     */
    public class Task {
        public int num;
        public int day;
        public int valid;
        public List<PirTime> timeList;
    }
}
