/*
 * Holds one cloud recording as plain private fields behind getter and setter pairs, where no
 * setter changes more than its own field. The cloud location fields tell where the file lies, the
 * local fields and the two status codes record what has been cached or saved, and the AI fields
 * carry what was recognised. Three fields are transient, so a Java-serialized copy keeps
 * everything except the related event, the thumbnail bitmap and the OssService, which come back
 * null. toString shows only six fields.
 */
package cn.sylato.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

import cn.sylato.bean.json.CloudSaveListJsonBeanV2Result;
import cn.sylato.oss.OssService;

/**
 * One recorded file of a camera in the cloud: where it lies in the cloud (path, image urls, bucket,
 * end point, provider), what the AI saw in it, the device it came from, and its local state
 * (syncState 0 not cached, 1 cached at fileLocatPath; downloadDCIMStatus 0 none, 1 saving to the
 * album, 2 saved).
 */
public class FileInfo implements Serializable {
    private String uid;
    private int positionInMyDevice;
    /**
     * An int kept beside the long timestamp; the class stores both as set and derives neither from
     * the other.
     */
    private int etUtc;
    private long timestamp;
    private String fileName;
    private String displayName;
    private String fileCloudPath;
    private String fileCloudHdImageUrl;
    private String cloud_image_url;
    /**
     * One of three local locations (path, uri, temp path); each is set by its own setter and none
     * is filled from another here.
     */
    private String fileLocatPath;
    private String fileLocatUri;
    private String fileLocatTempPath;
    private String itemId;
    /**
     * The cloud location comes as separate parts (bucket, end_point, provider, cloud path); this
     * class keeps them apart and builds no address from them.
     */
    private String bucket;
    private String end_point;
    private int cp;
    private String provider;
    private int cloud;
    private boolean isCloudAvailable;
    private int status;
    /**
     * Text duration and the int fileTimeLength are separate values; setting one leaves the other
     * unchanged.
     */
    private String duration;
    private int fileTimeLength;
    /**
     * java.util.Date is Serializable, so the record time survives Java serialization, unlike the
     * transient fields.
     */
    private java.util.Date recordTime;
    private String deviceName;
    private int gnss;
    private int incar;
    private int deviceType;
    private int split_view;
    private int vrexttype;
    private int timeDiff;
    private String llm_title;
    private String llm_summary;
    private String aiFlagString;
    private boolean isBird;
    private boolean isAnimal;
    private String birdName;
    private String birdWikiUrl;
    private String birdTag;
    private String confidence_level;
    /**
     * A numeric confidence next to the text confidence_level; neither is computed from the other
     * here.
     */
    private double confidence;
    /**
     * Transient: a serialized copy comes back with relateEvent null, and it has to be set again.
     */
    private transient CloudSaveListJsonBeanV2Result.CloudSaveListJsonBeanV2RelateEvent relateEvent;
    /**
     * 0 on a new instance, which by the states above means not cached; setting 1 does not itself
     * fill fileLocatPath, which is set separately.
     */
    private int syncState;
    /**
     * Also 0 for a new instance, meaning not saved to the album.
     */
    private int downloadDCIMStatus;
    /**
     * A plain int; the class puts no bound on it.
     */
    private int downloadProgress;
    private boolean playing;
    /**
     * play and playing are two separate flags, both false at first, each changed only through its
     * own setter.
     */
    private boolean play;
    private int index;
    /**
     * Transient, so the bitmap is not written when the object is serialized.
     */
    private transient Bitmap thumbnailImg;
    /**
     * Transient as well; a deserialized FileInfo has oss null until setOss is called.
     */
    private transient OssService oss;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPositionInMyDevice() {
        return positionInMyDevice;
    }

    public void setPositionInMyDevice(int positionInMyDevice) {
        this.positionInMyDevice = positionInMyDevice;
    }

    public int getEtUtc() {
        return etUtc;
    }

    public void setEtUtc(int etUtc) {
        this.etUtc = etUtc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFileCloudPath() {
        return fileCloudPath;
    }

    public void setFileCloudPath(String fileCloudPath) {
        this.fileCloudPath = fileCloudPath;
    }

    public String getFileCloudHdImageUrl() {
        return fileCloudHdImageUrl;
    }

    public void setFileCloudHdImageUrl(String fileCloudHdImageUrl) {
        this.fileCloudHdImageUrl = fileCloudHdImageUrl;
    }

    public String getCloud_image_url() {
        return cloud_image_url;
    }

    public void setCloud_image_url(String cloud_image_url) {
        this.cloud_image_url = cloud_image_url;
    }

    public String getFileLocatPath() {
        return fileLocatPath;
    }

    public void setFileLocatPath(String fileLocatPath) {
        this.fileLocatPath = fileLocatPath;
    }

    public String getFileLocatUri() {
        return fileLocatUri;
    }

    public void setFileLocatUri(String fileLocatUri) {
        this.fileLocatUri = fileLocatUri;
    }

    public String getFileLocatTempPath() {
        return fileLocatTempPath;
    }

    public void setFileLocatTempPath(String fileLocatTempPath) {
        this.fileLocatTempPath = fileLocatTempPath;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEnd_point() {
        return end_point;
    }

    public void setEnd_point(String end_point) {
        this.end_point = end_point;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getCloud() {
        return cloud;
    }

    public void setCloud(int cloud) {
        this.cloud = cloud;
    }

    public boolean isCloudAvailable() {
        return isCloudAvailable;
    }

    public void setIsCloudAvailable(boolean isCloudAvailable) {
        this.isCloudAvailable = isCloudAvailable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFileTimeLength() {
        return fileTimeLength;
    }

    public void setFileTimeLength(int fileTimeLength) {
        this.fileTimeLength = fileTimeLength;
    }

    public java.util.Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(java.util.Date recordTime) {
        this.recordTime = recordTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getGnss() {
        return gnss;
    }

    public void setGnss(int gnss) {
        this.gnss = gnss;
    }

    public int getIncar() {
        return incar;
    }

    public void setIncar(int incar) {
        this.incar = incar;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSplit_view() {
        return split_view;
    }

    public void setSplit_view(int split_view) {
        this.split_view = split_view;
    }

    public int getVrexttype() {
        return vrexttype;
    }

    public void setVrexttype(int vrexttype) {
        this.vrexttype = vrexttype;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    public String getLlm_title() {
        return llm_title;
    }

    public void setLlm_title(String llm_title) {
        this.llm_title = llm_title;
    }

    public String getLlm_summary() {
        return llm_summary;
    }

    public void setLlm_summary(String llm_summary) {
        this.llm_summary = llm_summary;
    }

    public String getAiFlagString() {
        return aiFlagString;
    }

    public void setAiFlagString(String aiFlagString) {
        this.aiFlagString = aiFlagString;
    }

    public boolean isBird() {
        return isBird;
    }

    /**
     * isBird and isAnimal are independent flags; setting one does not clear the other.
     */
    public void setIsBird(boolean isBird) {
        this.isBird = isBird;
    }

    public boolean isAnimal() {
        return isAnimal;
    }

    public void setIsAnimal(boolean isAnimal) {
        this.isAnimal = isAnimal;
    }

    public String getBirdName() {
        return birdName;
    }

    public void setBirdName(String birdName) {
        this.birdName = birdName;
    }

    public String getBirdWikiUrl() {
        return birdWikiUrl;
    }

    public void setBirdWikiUrl(String birdWikiUrl) {
        this.birdWikiUrl = birdWikiUrl;
    }

    public String getBirdTag() {
        return birdTag;
    }

    public void setBirdTag(String birdTag) {
        this.birdTag = birdTag;
    }

    public String getConfidence_level() {
        return confidence_level;
    }

    public void setConfidence_level(String confidence_level) {
        this.confidence_level = confidence_level;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    /**
     * Returns the related event as set; null on a new instance and on any deserialized copy.
     */
    public CloudSaveListJsonBeanV2Result.CloudSaveListJsonBeanV2RelateEvent getRelateEvent() {
        return relateEvent;
    }

    public void setRelateEvent(CloudSaveListJsonBeanV2Result.CloudSaveListJsonBeanV2RelateEvent relateEvent) {
        this.relateEvent = relateEvent;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Takes any int; the class does not limit it to 0 and 1.
     */
    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public int getDownloadDCIMStatus() {
        return downloadDCIMStatus;
    }

    /**
     * Same as setSyncState: no check against the 0, 1, 2 states.
     */
    public void setDownloadDCIMStatus(int downloadDCIMStatus) {
        this.downloadDCIMStatus = downloadDCIMStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // index is stored as given; nothing here ties it to positionInMyDevice.
        this.index = index;
    }

    public Bitmap getThumbnailImg() {
        return thumbnailImg;
    }

    public void setThumbnailImg(Bitmap thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    /**
     * Returns the service object held, which is null for a new instance or after deserialization.
     */
    public OssService getOss() {
        return oss;
    }

    public void setOss(OssService oss) {
        this.oss = oss;
    }

    @Override
    public String toString() {
        // Prints only uid, fileName, status, syncState, fileLocatPath and downloadDCIMStatus;
        // unset strings show as null.
        return "FileInfo{uid=" + uid + ", fileName=" + fileName + ", status=" + status + ", syncState=" + syncState
                + ", fileLocatPath=" + fileLocatPath + ", downloadDCIMStatus=" + downloadDCIMStatus + "}";
    }
}
