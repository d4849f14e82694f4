/*
 * Holds one card recording: getters and setters give field access, getEndTime derives the end
 * second from start plus length, and the Parcelable part writes the non-transient fields in a
 * fixed order that createFromParcel reads back in the same order. Thumbnail, list position and raw
 * bytes are transient and are not parceled, so a copy received through a parcel or Java
 * serialization has them unset.
 */
package cn.sylato.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A recording on a device's memory card as the event list shows it: when it starts and how
 * long it lasts, the event that caused it and the file kind, where it sits on the card, and
 * the app's state for it (thumbnail, download into the cache or the album, playing).
 */
public class EventResult implements Serializable, Parcelable {
    /**
     * Values for fileType; this class stores whatever int is set and does not check it against
     * these.
     */
    public static final int FILE_TYPE_VIDEO = 0;
    public static final int FILE_TYPE_THUMBNAIL = 1;
    public static final int FILE_TYPE_BIG_PICTURE = 2;
    public static final int FILE_TYPE_VIDEO_SUPER_HD = 3;
    /** The 8-megapixel snapshot (file type 8 of the device's file requests). */
    public static final int FILE_TYPE_8MP_PIC = 8;

    /** Downloaded into the app's cache (to play). */
    public static final int DOWNLOAD_TYPE_CACHE = 0;
    /** Downloaded into the phone's album. */
    public static final int DOWNLOAD_TYPE_DCIM = 1;

    /**
     * Start of the recording, in the same unit as length, since getEndTime adds the two.
     */
    private int stTime;
    private int length;
    private int offset;
    private int size;
    private int index;
    private int srcEvent;
    private int srcStatus;
    private String eventType;
    private String status;
    private int fileType;
    /**
     * Holds DOWNLOAD_TYPE_CACHE or DOWNLOAD_TYPE_DCIM by the constants above; it is 0 by default,
     * which is the cache value.
     */
    private int downloadType;
    private int downloadProgress;
    private int downloadSpeed;
    private String thumbnailName;
    private String fileLocalPath;
    private String fileName;
    private String devName;
    private String displayTime;
    private boolean play;
    private boolean playing;
    private boolean downloading;
    private boolean downloadFinish;
    private boolean existSystemDCIM;
    private boolean isNeedDrivingCarModeClickToast;
    /**
     * Transient, so Java serialization also skips it; a copy arrives with it null.
     */
    private transient Bitmap thumbnail;
    /**
     * False on a new instance; unlike thumbnail it is parceled, so a copy still knows the query
     * was made.
     */
    private boolean queriedDownload;

    public int getStTime() {
        return stTime;
    }

    public void setStTime(int stTime) {
        this.stTime = stTime;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * index has no getter here, yet it is still parceled as the fifth int.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getSrcEvent() {
        return srcEvent;
    }

    public void setSrcEvent(int srcEvent) {
        this.srcEvent = srcEvent;
    }

    public int getSrcStatus() {
        return srcStatus;
    }

    public void setSrcStatus(int srcStatus) {
        this.srcStatus = srcStatus;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public boolean isExistSystemDCIM() {
        return existSystemDCIM;
    }

    public void setExistSystemDCIM(boolean existSystemDCIM) {
        this.existSystemDCIM = existSystemDCIM;
    }

    /**
     * Like the other flags it is parceled, as the sixth boolean.
     */
    public void setIsNeedDrivingCarModeClickToast(boolean isNeedDrivingCarModeClickToast) {
        this.isNeedDrivingCarModeClickToast = isNeedDrivingCarModeClickToast;
    }

    /** When the recording ends: its start plus its length, in seconds. */
    public int getEndTime() {
        // Example: stTime 3600 and length 90 give 3690. Plain int addition, so a sum past
        // Integer.MAX_VALUE wraps to a negative number.
        return stTime + length;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** Whether the app already asked the device whether this file is downloaded. */
    public boolean hasQueriedDownload() {
        return queriedDownload;
    }

    public void setHasQueriedDownload(boolean queriedDownload) {
        this.queriedDownload = queriedDownload;
    }

    /** The recording's fields travel in a parcel (the playback page gets the list); the thumbnail stays behind. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: 11 ints, then 7 strings, then 7 booleans as ints;
        // createFromParcel reads in exactly this order, so adding, removing or moving a field must
        // be done in both places or every later value lands in the wrong field.
        dest.writeInt(stTime);
        dest.writeInt(length);
        dest.writeInt(offset);
        dest.writeInt(size);
        dest.writeInt(index);
        dest.writeInt(srcEvent);
        dest.writeInt(srcStatus);
        dest.writeInt(fileType);
        dest.writeInt(downloadType);
        dest.writeInt(downloadProgress);
        dest.writeInt(downloadSpeed);
        // writeString accepts null and readString gives null back, so unset strings survive the
        // trip.
        dest.writeString(eventType);
        dest.writeString(status);
        dest.writeString(thumbnailName);
        dest.writeString(fileLocalPath);
        dest.writeString(fileName);
        dest.writeString(devName);
        dest.writeString(displayTime);
        // Each boolean travels as 1 or 0 and is read back as true for any nonzero int.
        dest.writeInt(play ? 1 : 0);
        dest.writeInt(playing ? 1 : 0);
        dest.writeInt(downloading ? 1 : 0);
        dest.writeInt(downloadFinish ? 1 : 0);
        dest.writeInt(existSystemDCIM ? 1 : 0);
        dest.writeInt(isNeedDrivingCarModeClickToast ? 1 : 0);
        dest.writeInt(queriedDownload ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which matches since only ints and strings
        // are written.
        return 0;
    }

    /**
     * Android rebuilds parcelled instances through a public static field that must be named
     * CREATOR; renaming it breaks unparcelling.
     */
    public static final Creator<EventResult> CREATOR = new Creator<EventResult>() {
        @Override
        public EventResult createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so position and data, which are not in the
            // parcel, keep their defaults of 0 and null.
            EventResult result = new EventResult();
            result.stTime = in.readInt();
            result.length = in.readInt();
            result.offset = in.readInt();
            result.size = in.readInt();
            result.index = in.readInt();
            result.srcEvent = in.readInt();
            result.srcStatus = in.readInt();
            result.fileType = in.readInt();
            result.downloadType = in.readInt();
            result.downloadProgress = in.readInt();
            result.downloadSpeed = in.readInt();
            result.eventType = in.readString();
            result.status = in.readString();
            result.thumbnailName = in.readString();
            result.fileLocalPath = in.readString();
            result.fileName = in.readString();
            result.devName = in.readString();
            result.displayTime = in.readString();
            result.play = in.readInt() != 0;
            result.playing = in.readInt() != 0;
            result.downloading = in.readInt() != 0;
            result.downloadFinish = in.readInt() != 0;
            result.existSystemDCIM = in.readInt() != 0;
            result.isNeedDrivingCarModeClickToast = in.readInt() != 0;
            result.queriedDownload = in.readInt() != 0;
            return result;
        }

        @Override
        public EventResult[] newArray(int size) {
            // Lets the framework allocate a typed array of the given size, all entries null.
            return new EventResult[size];
        }
    };

    /** Its place in the card list shown. */
    private transient int position;

    /**
     * Transient and not parceled, so a received copy reports 0 until setPosition is called again.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The bytes of the file as the camera sent them (a thumbnail or picture). */
    private transient byte[] data;

    /**
     * Returns the array held, not a copy; changes made through it show in this object.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the caller's array itself, so later changes by the caller show here; like position it
     * is neither serialized nor parceled.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
