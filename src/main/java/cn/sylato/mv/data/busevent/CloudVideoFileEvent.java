package cn.sylato.mv.data.busevent;

import cn.sylato.bean.FileInfo;

/**
 * Posted on RxBus about a cloud video file: its action (download to cache or to the gallery
 * succeeded or failed, a download asked from the player or the list) and the file it is about.
 */
public class CloudVideoFileEvent {
    private final String action;
    private FileInfo file;

    public CloudVideoFileEvent(String action) {
        this.action = action;
    }

    public CloudVideoFileEvent(String action, FileInfo file) {
        this.action = action;
        this.file = file;
    }

    public String getAction() {
        return action;
    }

    public FileInfo getFile() {
        return file;
    }
}
