package cn.sylato.widget;

/**
 * What a cloud-video list is told while it saves videos to the album: the download progress of
 * the row at index (100 done, -1 failed).
 */
public interface ICloudVideoAdapterListener {
    void updateDownloadState(int index, int progress);
}
