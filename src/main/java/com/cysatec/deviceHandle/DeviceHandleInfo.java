/*
 * Holds the mutable state of one device connection: login credentials, the uid and sid, the stream
 * index, connection flags, audio and video switches, PCM buffers and frame timestamps.
 * DeviceConnectManager fills it in startClient, reads it in its callbacks to filter by uid and
 * throttle login events, and clears it in stopClient. isConnected is set when a connect attempt
 * begins, while isConnectSuccess is set only once the device's info payload has been decoded.
 * Nearly every member is a plain getter or setter; setUid and setSid are the only ones that change
 * or copy what they are given.
 */
package com.cysatec.deviceHandle;

import cn.sylato.util.LogDecoderUtils;

import com.cysatec.bean.AdvancedSettings;
import com.blankj.utilcode.util.LogUtils;

import java.util.LinkedList;

import net.surina.soundtouch.SoundTouch;

public class DeviceHandleInfo {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    public DeviceHandleInfo() {

    }

    /**
     * Defaults to "admin". startClient sets only the password, so this default is used unless
     * setLoginId is called.
     */
    private String loginId = "admin";
    private String loginPwd;

    /**
     * Stays null until setUid is first called; after that it is never null, because setUid maps
     * null to "".
     */
    private String uid;
    /** p4p连接对应的流通道 */
    private int streamindex;
    /** 随机ID */
    private int randomID = 0;
    /**
     * Stored and returned unchanged; the code here never increments it.
     */
    private short seq;

    private boolean isAudioOn = true;
    private boolean isVideoOn = true;
    private boolean isVideoPause = false;
    public String firmwareVersion;
    private boolean isLiveAudioMute = true;//预览静音
    private boolean isPlaybackAudioMute = true;//回放静音

    private boolean clearDecoderCache;
    private int videoWidth;
    private int videoHeight;
    /**
     * Queue of decoded audio sample blocks. It is handed out by reference, so callers share and
     * modify the same list.
     */
    private LinkedList<short[]> audioReceiveLinkedList = new LinkedList<>();
    private boolean isTalkOn = false;
    /**
     * Fixed buffers of 20480 and 2048 bytes; pcmBufferWritePosition tracks how far pcmBuffer has
     * been filled.
     */
    private byte pcmBuffer[] = new byte[320 * 64];
    private byte pcm2AACBuffer[] = new byte[2048];
    private int pcmBufferWritePosition = 0;
    /**
     * leftPcmBuf and leftPcmLen together describe leftover PCM bytes. They are set separately, so
     * callers must keep the two consistent.
     */
    private byte leftPcmBuf[];
    private int leftPcmLen;
    private boolean isShowVideo = false;
    /**
     * 960 bytes by default and replaceable through setPcmBuf; getPcmBuf returns this same array,
     * not a copy.
     */
    private byte pcmBuf[] = new byte[320 * 3];
    private SoundTouch soundTouch;
    private int soundTouchType = 0;
    /**
     * isConnected goes true when startClient begins an attempt and false in stopClient.
     * isConnectSuccess goes true only once the login payload has been decoded.
     */
    private boolean isConnected = false;
    private boolean isConnectSuccess = false;
    /** 是否已经收到第一帧数据  */
    private boolean isOnFirstFrame = false;

    /** 是否已经收到0通道第一帧关键帧 */
    private boolean hasReceiveIFrame0 = false;
    private boolean hasReceiveIFrame1 = false;
    private boolean hasReceiveIFrame2 = false;

    /** 音频开始时间戳 */
    private long startAudioTimestamp = 0;
    /** 音频写入时长 */
    private long writeaudioduration = 0;
    /** 是否正在开始录像 */
    private boolean isStartRecode = false;

    private boolean isPlaybackMp4;
    private boolean isCorrectFrameData;
    private boolean videoTypeH265;//true:H265 false：H264
    private int camIndex;
    private boolean isBox;
    private boolean isPlaybackTF;
    private boolean isSeekingTF;
    private DeviceSeekSendCallBackInterface seekSendCallBack;
    private int vrexttype;

    /**
     * Starts as a fresh instance. After setAdvancedSettings replaces it, the new object carries
     * the sid only once setSid runs again.
     */
    private AdvancedSettings advancedSettings = new AdvancedSettings();

    public void setAdvancedSettings(AdvancedSettings advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    public AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }

    /**
     * Millisecond timestamp of the most recent received data, 0 until something sets it.
     */
    private long lastReceiveDataTime = 0;//最近接收到数据的时间戳

    public int getDeviceWifiSignal() {
        return deviceWifiSignal;
    }

    public void setDeviceWifiSignal(int deviceWifiSignal) {
        this.deviceWifiSignal = deviceWifiSignal;
    }

    private int deviceWifiSignal;//设备wifi信号强度

    private int lastReceiveDataNumber = 0;

    private int timeline;

    private boolean isSeek = false;//本次播放是否进度条改变过
    public void setSoundTouch(SoundTouch soundTouch) {
        this.soundTouch = soundTouch;
    }


    public LinkedList<short[]> getAudioReceiveLinkedList() {
        return audioReceiveLinkedList;
    }

    public void setAudioReceiveLinkedList(LinkedList<short[]> audioReceiveLinkedList) {
        this.audioReceiveLinkedList = audioReceiveLinkedList;
    }

    public int getSoundTouchType() {
        return soundTouchType;
    }

    public void setSoundTouchType(int soundTouchType) {
        this.soundTouchType = soundTouchType;
    }

    public short getSeq() {
        return seq;
    }

    public SoundTouch getSoundTouch() {
        return soundTouch;
    }

    public void setBox(boolean box) {
        isBox = box;
    }


    public int getStreamIndex() {
        return streamindex;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Null is stored as "", so once this has run, the did.equals(getUid()) checks in
     * DeviceConnectManager never see a null uid.
     */
    public void setUid(String uid) {
        if (uid == null) {
            this.uid = "";
        } else {
            this.uid = uid;
        }
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }


    /**
     * Mirrors the sid into advancedSettings so code holding only the settings sees the same
     * session id. DeviceConnectManager.stopClient resets it to 0 through this method.
     */
    public void setSid(int sid) {
        LogUtils.dTag(TAG, "setSid() sid=" + sid);
        this.sid = sid;
        advancedSettings.sid = sid;
    }

    private int sid;

    public boolean isAudioOn() {
        return isAudioOn;
    }

    public void setAudioOn(boolean audioOn) {
        LogUtils.dTag(TAG, "setAudioOn() audioOn=" + audioOn);
        isAudioOn = audioOn;
    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    public void setVideoOn(boolean videoOn) {
        LogUtils.dTag(TAG, "setVideoOn() videoOn=" + videoOn);
        isVideoOn = videoOn;
    }

    public boolean isVideoPause() {
        return isVideoPause;
    }

    public void setVideoPause(boolean videoPause) {
        isVideoPause = videoPause;
    }

    public boolean isLiveAudioMute() {
        return isLiveAudioMute;
    }

    public void setLiveAudioMute(boolean liveAudioMute) {
        LogUtils.d(TAG, "setLiveAudioMute=" + liveAudioMute + ",uid=" + uid);
        isLiveAudioMute = liveAudioMute;
    }

    public boolean isPlaybackAudioMute() {
        return isPlaybackAudioMute;
    }

    public void setPlaybackAudioMute(boolean playbackAudioMute) {
        isPlaybackAudioMute = playbackAudioMute;
    }


    public void setVideoTypeH265(boolean videoTypeH265) {
        this.videoTypeH265 = videoTypeH265;
    }

    public boolean isVideoTypeH265() {
        return videoTypeH265;
    }


    public boolean isBox() {
        return isBox;
    }


    public boolean isPlaybackMp4() {
        return isPlaybackMp4;
    }

    public void setPlaybackMp4(boolean playbackMp4) {
        isPlaybackMp4 = playbackMp4;
    }

    public void setPlaybackTF(boolean playbackTF) {
        isPlaybackTF = playbackTF;
    }

    public boolean isCorrectFrameData() {
        return isCorrectFrameData;
    }

    public void setCorrectFrameData(boolean correctFrameData) {
        isCorrectFrameData = correctFrameData;
    }

    public boolean isTalkOn() {
        return isTalkOn;
    }

    public void setTalkOn(boolean talkOn) {
        isTalkOn = talkOn;
    }


    public byte[] getPcmBuf() {
        return pcmBuf;
    }

    public void setPcmBuf(byte[] pcmBuf) {
        this.pcmBuf = pcmBuf;
    }

    public void setStreamIndex(int streamindex) {
        this.streamindex = streamindex;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Unlike setConnectSuccess, this logs nothing, so only the success flag's changes appear in
     * the log.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getSid() {
        return sid;
    }

    public boolean isConnectSuccess() {
        return isConnectSuccess;
    }

    /**
     * Read by DeviceConnectManager.startClient to decide whether to start another connect thread.
     */
    public void setConnectSuccess(boolean connectSuccess) {
        LogUtils.dTag(TAG, "setConnectSuccess() connectSuccess=" + connectSuccess);
        this.isConnectSuccess = connectSuccess;
    }


    public void setRandomID(int randomID) {
        this.randomID = randomID;
    }

    public int getRandomID() {
        return randomID;
    }

    public void setSeq(short seq) {
        this.seq = seq;
    }

    public int getLeftPcmLen() {
        return leftPcmLen;
    }

    public byte[] getLeftPcmBuf() {
        return leftPcmBuf;
    }

    public void setLeftPcmBuf(byte[] leftPcmBuf) {
        this.leftPcmBuf = leftPcmBuf;
    }

    public void setLeftPcmLen(int leftPcmLen) {
        this.leftPcmLen = leftPcmLen;
    }


    public boolean isOnFirstFrame() {
        return isOnFirstFrame;
    }

    public void setIsOnFirstFrame(boolean onFirstFrame) {
        this.isOnFirstFrame = onFirstFrame;
    }

    private long startUtcMs = 0;//开始时间戳

    /**
     * Millisecond start timestamp, 0 until set.
     */
    public void setStartUtcMs (long startUtcMs){
        this.startUtcMs = startUtcMs;
    }
    public long getStartUtcMs (){
        return this.startUtcMs;
    }
    private int reconnectionNumber = 0;//重连次数

    /**
     * DeviceConnectManager posts a login event only when more than 1000 ms have passed since this
     * value, then stores the post time here.
     */
    private long lastLoginCallBackTime;

    public long getLastLoginCallBackTime() {
        return lastLoginCallBackTime;
    }

    public void setLastLoginCallBackTime(long lastLoginCallBackTime) {
        this.lastLoginCallBackTime = lastLoginCallBackTime;
    }

    //0-3通道 最近的时间戳
    private volatile long avFrameSensor0TimeStampLast = -1;
    /**
     * The per-sensor timestamps start at -1 and are volatile, so writes from one thread are seen
     * by readers on another without locking.
     */
    private volatile long avFrameSensor1TimeStampLast = -1;
    private volatile long avFrameSensor2TimeStampLast = -1;
    private volatile long avFrameSensor3TimeStampLast = -1;

    /**
     * Volatile for the same cross-thread visibility as the timestamps above.
     */
    private volatile boolean isReceivedTwoSensor = false;

    /**
     * Logs through LogDecoderUtils rather than LogUtils, so this value appears in that log output.
     */
    public void setReconnectionNumber(int reconnectionNumber) {
        LogDecoderUtils.dTag(TAG, "setReconnectionNumber() reconnectionNumber=" + reconnectionNumber);
        this.reconnectionNumber = reconnectionNumber;
    }

    public int getReconnectionNumber() {
        return reconnectionNumber;
    }
}
