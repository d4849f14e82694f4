// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// one message.
package io.openim.android.sdk.models;

/**
 * A plain holder of one message's fields, each stored and returned as given with no checks; the
 * sender's face URL can only be set and the custom element only read, and toString leaves out the
 * send time, the ext value and every element.
 */
public class Message {
    private String clientMsgID;
    private String sendID;
    private String groupID;
    private long sendTime;
    private int contentType;
    private int status;
    private String senderFaceUrl;
    private Object ext;
    private TextElem textElem;
    private PictureElem pictureElem;
    private VideoElem videoElem;
    private CustomElem customElem;

    public String getClientMsgID() {
        return clientMsgID;
    }

    public void setClientMsgID(String clientMsgID) {
        this.clientMsgID = clientMsgID;
    }

    public String getSendID() {
        return sendID;
    }

    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSenderFaceUrl(String senderFaceUrl) {
        this.senderFaceUrl = senderFaceUrl;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    public TextElem getTextElem() {
        return textElem;
    }

    public void setTextElem(TextElem textElem) {
        this.textElem = textElem;
    }

    public PictureElem getPictureElem() {
        return pictureElem;
    }

    public void setPictureElem(PictureElem pictureElem) {
        this.pictureElem = pictureElem;
    }

    public VideoElem getVideoElem() {
        return videoElem;
    }

    public void setVideoElem(VideoElem videoElem) {
        this.videoElem = videoElem;
    }

    public CustomElem getCustomElem() {
        return customElem;
    }

    @Override
    public String toString() {
        return "Message{clientMsgID=" + clientMsgID + ", sendID=" + sendID + ", groupID=" + groupID
                + ", contentType=" + contentType + ", status=" + status + "}";
    }
}
