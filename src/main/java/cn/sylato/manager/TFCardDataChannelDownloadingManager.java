package cn.sylato.manager;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.sylato.bean.EventResult;

/**
 * The memory-card recordings being downloaded over the device's data channel right now, shared
 * by the screens that start and show those downloads.
 */
public class TFCardDataChannelDownloadingManager {
    private static final String TAG = "TFCardDataChannelDownloadingManager";
    private static final TFCardDataChannelDownloadingManager INSTANCE = new TFCardDataChannelDownloadingManager();

    private final List<EventResult> list = new CopyOnWriteArrayList<>();

    public static TFCardDataChannelDownloadingManager getInstance() {
        return INSTANCE;
    }

    public List<EventResult> getList() {
        return list;
    }

    public void add(EventResult event) {
        if (event != null && !list.contains(event)) {
            list.add(event);
        }
    }

    /** Forgets the download of the recording that starts at stTime (seconds). */
    public void removeVideoDownloadingFromDataChannel(int stTime) {
        for (EventResult event : list) {
            if (event.getStTime() == stTime) {
                list.remove(event);
            }
        }
    }

    /** Forgets every download; reason says which screen or action stopped them, for the log. */
    public void clearList(String reason) {
        LogUtils.dTag(TAG, "clearList size=" + list.size() + ", reason=" + reason);
        list.clear();
    }
}
