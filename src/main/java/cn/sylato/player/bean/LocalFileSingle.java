package cn.sylato.player.bean;

/**
 * One snapshot or recording saved on the phone, as the local files list shows it.
 */
public class LocalFileSingle {
    private final String fullPath;
    private final String fileName;
    private final String date;
    private final String timeDesc;
    private final String localSingleFileType;
    /**
     * The time taken from the file name, in a form that sorts in time order.
     */
    private final String timeOriginForSort;

    public LocalFileSingle(String fullPath, String fileName, String date, String timeDesc,
                           String localSingleFileType, String timeOriginForSort) {
        this.fullPath = fullPath;
        this.fileName = fileName;
        this.date = date;
        this.timeDesc = timeDesc;
        this.localSingleFileType = localSingleFileType;
        this.timeOriginForSort = timeOriginForSort;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public String getLocalSingleFileType() {
        return localSingleFileType;
    }

    public String getTimeOriginForSort() {
        return timeOriginForSort;
    }

    @Override
    public String toString() {
        return "LocalFileSingle{fullPath=" + fullPath + ", date=" + date + ", timeDesc=" + timeDesc
                + ", type=" + localSingleFileType + "}";
    }
}
