/*
 * Captures microphone audio through the MediaPocsThrd framework and sends it to the device while
 * talk is on. UserInit sets up 16 kHz, 30 ms input and output on the first audio device and
 * creates the SoundTouch instance. Each captured frame arrives in UserReadAdoVdoInptFrm and is
 * packed into 960 little-endian bytes. It can be pitch-shifted with a carry buffer kept in
 * deviceHandleInfo, then is G726-encoded and sent with p4p_client_send_audio on the session's sid.
 * UserWriteAdoOtptFrm feeds the framework output with echo frames that ThreadPlayAudio queues on
 * the same audioReceiveLinkedList.
 */
package com.cysatec.deviceHandle;

import HeavenTao.Data.HTInt;
import HeavenTao.Data.HTLong;
import HeavenTao.Media.MediaPocsThrd;

import android.content.Context;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;

import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.Packet;
import com.sylato.g726.G726Codec;
import com.sylato.p4p.UBICAPIs;

import java.util.Arrays;

import net.surina.soundtouch.SoundTouch;

/**
 * @ClassName: ThreadSendAudio
 */
public class ThreadSendAudio extends MediaPocsThrd {
    /**
     * Holds the sid, talk and mute flags, SoundTouch instance and pitch carry buffer.
     * setDeviceHandleInfo must run before UserInit and the callbacks, and the callbacks
     * dereference it without a null check.
     */
    protected DeviceHandleInfo deviceHandleInfo;
    protected DeviceInfo deviceInfo;

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());;
    public ThreadSendAudio(Context a_Cntx, byte[] a_UsrID) {
        super(a_Cntx, a_UsrID);
    }

    @Override
    public void UserDstoy() {

    }

    @Override
    public void UserWriteVdoOtptFrm(int p_DvcNum, byte[] a_VdoOtptFrm, HTInt a_WVdo, HTInt a_HVdo, byte[] a_TmStmp, long a_TmStmpSz, HTLong a_WVdoOtptFrmSz) {
        
     
    }

    @Override
    public void UserGetAdoOtptFrm(int p_Num, short[] a_AdoOtptFrm, long a_AdoOtptFrmSz, byte[] a_Strm, long a_LenAdoOtptFrmInByt) {
    }

    @Override
    public void UserGetVdoOtptFrm(int p_Num, byte[] a_VdoOtptFrm1420, int a_WVdo, int a_HVdo, byte[] a_Strm, long a_LenVdoOtptFrmInByt) {
    }

    @Override
    public void UserReadAdoVdoInptFrm(short[] a_OrigLiveAdoInptFrm, short[] a_AdoInptFrm, long a_AdoInptFrmSz, int p_VdoDvcNum, byte[] a_VdoInptFrm, long a_LenVdoInptFrmInByt, int a_VdoInptRsltNum, byte[] a_VdoInptRsltFrm, int a_WVdo, int a_HVdo, long a_BasVdoTmStmp, byte[] a_BasVdoTmStmpInByt, int a_FrmRat, int a_BitRat, long a_LenBasVdoTmStmpInByt, byte[] a_H26XKEYFrmInd, long a_HasH26XKEYFrmInd) {
        // Returns at once when talk is off, so no captured frame is encoded or sent.
        if(!deviceHandleInfo.isTalkOn()){
            return;
        }
        try {

            // 380 bytes receive the G726 output; 960 bytes hold one 30 ms frame of 480 samples at
            // two bytes each. A frame longer than 480 samples overflows pcmBuf, and the exception
            // is caught below, dropping the frame.
            byte[] encodedAudio = new byte[380];
            byte[] pcmBuf = new byte[960];
            for (int k = 0; k < a_AdoInptFrm.length; k++) {
                byte[] data = Packet.shortToByteArray_Little(a_AdoInptFrm[k]);
                System.arraycopy(data, 0, pcmBuf, k * 2, 2);
            }
            // The cast to int keeps only the low 32 bits of the millisecond clock.
            byte[] audioTime = AVIOCTRLDEFs.SFrameInfo.parseContent((short) 143, (byte) 2, (byte) 0, (byte) 0, (int) System.currentTimeMillis());
//            设置变调
            if (SharedPreferencesMaganger.isUseSoundTouch(UbiaApplication.context, new ActivityHelper(UbiaApplication.context).getConfig("USER_NAME")) && deviceHandleInfo.getSoundTouchType() != 0) {
                Arrays.fill(deviceHandleInfo.getPcmBuf(), (byte)0);
//                SoundTouch库方式
                byte[] processedPcm = new byte[pcmBuf.length * 3];
                int outLen = deviceHandleInfo.getSoundTouch().processSamples(processedPcm, 960, pcmBuf, 960);
                LogUtils.dTag(TAG, "outLen=" + outLen);
                for (int i = 0; i < outLen; i++) {
                    if (i == 100) {
                        break;
                    }
                    byte b = processedPcm[i];
                }

                // Leftover bytes from earlier calls go first and this call's output follows,
                // keeping the stream in order.
                byte[] newPcmData = new byte[outLen + deviceHandleInfo.getLeftPcmLen()];
                if (deviceHandleInfo.getLeftPcmLen() > 0) {
                    System.arraycopy(deviceHandleInfo.getLeftPcmBuf(), 0, newPcmData, 0, deviceHandleInfo.getLeftPcmLen());
                }
                if (outLen > 0) {
                    System.arraycopy(processedPcm, 0, newPcmData, deviceHandleInfo.getLeftPcmLen(), outLen);
                }
                // Below 960 bytes nothing is sent and the bytes wait as leftover for the next
                // frame: 300 left plus 500 output gives 800, all kept. When both are 0, nothing is
                // stored and the leftover length stays 0.
                if (newPcmData.length < 960) {
                    if (newPcmData.length != 0) {
                        deviceHandleInfo.setLeftPcmBuf(new byte[newPcmData.length]);
                        System.arraycopy(newPcmData, 0, deviceHandleInfo.getLeftPcmBuf(), 0, newPcmData.length);
                        deviceHandleInfo.setLeftPcmLen(newPcmData.length);
                    }
                    LogUtils.dTag(TAG, "数据不够,保存到剩下的");
                    return;
                } else {
                    // One 960-byte chunk is sent per call and the rest becomes the new leftover:
                    // 300 left plus 800 output gives 1100, so 960 are sent and 140 kept.
                    System.arraycopy(newPcmData, 0, deviceHandleInfo.getPcmBuf(), 0, 960);
                    deviceHandleInfo.setLeftPcmLen(newPcmData.length - 960);
                    deviceHandleInfo.setLeftPcmBuf(new byte[deviceHandleInfo.getLeftPcmLen()]);
                    System.arraycopy(newPcmData, 960, deviceHandleInfo.getLeftPcmBuf(), 0, deviceHandleInfo.getLeftPcmLen());
                    LogUtils.dTag(TAG, "OK! left:" + deviceHandleInfo.getLeftPcmLen());
                    byte[] pcmBufForLog = deviceHandleInfo.getPcmBuf();
                    
                    StringBuilder hexDump = new StringBuilder("PCM数据前64字节: ");
                    for (int i = 0; i < Math.min(64, pcmBufForLog.length); i++) {
                        byte b = pcmBufForLog[i];
                        // 格式化输出（两位十六进制，负数自动转正）
                        hexDump.append(String.format("%02X ", b));
                    }

                    LogUtils.dTag(TAG, "HavenTAO  isUseSoundTouch=true p4p_client_send_audio() sid=" + deviceHandleInfo.getSid() +
                            " pcm=" + hexDump.toString());
                    // Encodes DeviceUtil.audio_sample_size * 2 bytes of the pitch-shifted frame,
                    // and the returned length goes to the send unchecked.
                    int encodedLength = G726Codec.encode(deviceHandleInfo.getPcmBuf(), DeviceUtil.audio_sample_size * 2, encodedAudio, encodedAudio.length);

                    UBICAPIs.p4p_client_send_audio(deviceHandleInfo.getSid(), 0, encodedAudio, encodedLength, audioTime, 16);

                }
            } else {
                byte[] pcmBufForLog = pcmBuf;
                
                StringBuilder hexDump = new StringBuilder("PCM数据前64字节: ");
                for (int i = 0; i < Math.min(64, pcmBufForLog.length); i++) {
                    byte b = pcmBufForLog[i];
                    // 格式化输出（两位十六进制，负数自动转正）
                    hexDump.append(String.format("%02X ", b));
                }

                // Same encode and send as the pitch path but on the unprocessed frame, so the
                // carry buffer is not touched.
                int encodedLength = G726Codec.encode(pcmBuf, DeviceUtil.audio_sample_size * 2, encodedAudio, encodedAudio.length);
                
                StringBuilder encodedHexDump = new StringBuilder("aac数据前10字节: ");
                for (int i = 0; i < Math.min(10, encodedAudio.length); i++) {
                    byte b = encodedAudio[i];
                    encodedHexDump.append(String.format("%02X ", b));
                }
                LogUtils.dTag(TAG, "HavenTAO  isUseSoundTouch=false p4p_client_send_audio() sid=" + deviceHandleInfo.getSid() + " ret=" + encodedLength + " aacDataLog=" + encodedHexDump.toString() + " pcm=" + hexDump.toString() );
                UBICAPIs.p4p_client_send_audio(deviceHandleInfo.getSid(), 0, encodedAudio, encodedLength, audioTime, 16);
                
            }
        } catch (Exception e) {
            // Any exception drops this frame after logging its message, and the next frame is
            // handled normally.
            LogUtils.dTag(TAG, "Exception! e:" + e.getMessage());
        }
    }

    @Override
    public void UserDvcChg(AdoInptOtptDvcInfo a_AdoInptOtptDvcInfo, VdoInptDvcInfo a_VdoInptDvcInfo) {

    }

    @Override
    public void UserWriteAdoOtptFrm(int p_ChnnlIndx, short[] a_AdoOtptFrm, int a_AdoOtptFrmTyp, byte[] a_Strm, long a_LenAdoOtptFrmInByt, HTLong a_AdoOtptTmStmpInMSec) {
        // The framework output mute changes only when its current state differs, so the call
        // happens once per transition; while muted the frame is left untouched and no echo frame
        // is consumed.
        if(deviceHandleInfo.isLiveAudioMute()){
            if (m_AdoOtptPt.m_DvcPt.m_IsMute != 1)
                AdoOtptSetIsMute(0, 1);
            return;
        }else{
            if (m_AdoOtptPt.m_DvcPt.m_IsMute != 0)
                AdoOtptSetIsMute(0, 0);
        }
        try {
            // The size check runs outside the lock, while the frame is taken and removed under the
            // list's lock, the one ThreadPlayAudio uses when adding.
            if (deviceHandleInfo.getAudioReceiveLinkedList().size() > 0) {
                short[] data;
                synchronized (deviceHandleInfo.getAudioReceiveLinkedList()) {
                    data = deviceHandleInfo.getAudioReceiveLinkedList().getFirst();
                    deviceHandleInfo.getAudioReceiveLinkedList().removeFirst();
                }

                // A shorter echo frame is padded with zeros, so 300 samples in a 480-sample frame
                // leave samples 300 to 479 at zero. A longer echo frame makes arraycopy throw,
                // which is caught and printed.
                System.arraycopy(data, 0, a_AdoOtptFrm, 0, data.length);
                if (data.length < a_AdoOtptFrm.length) {
                    Arrays.fill(a_AdoOtptFrm, data.length, a_AdoOtptFrm.length, (short) 0);
                }

            } else {
                // With no echo frame queued, the output frame is silence.
                Arrays.fill(a_AdoOtptFrm, (short) 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setDeviceHandleInfo(DeviceHandleInfo device_handle_info) {

        this.deviceHandleInfo = device_handle_info;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }


    @Override
    public void UserInit() {
        // Uses the first device in the list, so the list must not be empty; the 16000 and 30L
        // arguments match the 960-byte frames built in UserReadAdoVdoInptFrm.
        SetAdoInptOtptUseDvc(0, GetAllAdoInptOtptDvcInfo().get(0), 1);
        SetAdoInpt(0, 16000, 30L, 0);
        AdoInptSetUseSpeexWebRtcAec(0, 3, 500, 1, 3.0f, 0.6f, -32768, -32768, 0, 4, 0, 2, 0, 1, 1, 0, 1, 0, 1, 420);
        SetAdoOtpt(0, 16000, 30L);
        // SoundTouch is created only if deviceHandleInfo was set before init, and changeSound then
        // reapplies the stored type.
        if (deviceHandleInfo != null) {
            deviceHandleInfo.setSoundTouch(new SoundTouch());
            changeSound(deviceHandleInfo.getSoundTouchType());
        }
        AdoInptSetIsUseSpeexPrpocs(0, 1, 1, 98, 98, 1, 32768, 32768, -32768, 32768);
        AdoInptSetUseWebRtcNs(0, 3);
        AdoInptSetUsePcm(0);
        AdoOtptAddStrm(0, 0);
        AdoOtptSetStrmUsePcm(0, 0);
        AdoOtptSetStrmIsUse(0, 0, 1);
        AdoOtptSetIsMute(0, 0);
        SetIsUseAdoVdoInptOtpt(0, 1, 1, 0, 0);
    }

    @Override
    public int UserMsg(int a_MsgNum, Object[] a_Para) {
        return 0;
    }

    @Override
    public void UserPocs() {

    }

    public void changeSound(int val) {
        // The type is stored for any value: 1 raises the pitch, 2 lowers it, and other values
        // leave the SoundTouch setting unchanged. For 1 or 2, getSoundTouch must be non-null,
        // which UserInit provides.
        deviceHandleInfo.setSoundTouchType(val);
        switch (val) {
            case 1:
                deviceHandleInfo.getSoundTouch().setPitchSemiTones(SoundTouch.PITCH_UP);
                break;
            case 2:
                deviceHandleInfo.getSoundTouch().setPitchSemiTones(SoundTouch.PITCH_DOWN);
                break;
        }
    }


    public void stopThread() {
        try {
            // Requests framework exit, then closes SoundTouch and clears the pitch carry state, so
            // a later session starts with no leftover bytes.
            RqirExit(1, 1);
            if (deviceHandleInfo.getSoundTouch() != null) {
                deviceHandleInfo.getSoundTouch().close();
            }
            deviceHandleInfo.setLeftPcmLen(0);
            if (deviceHandleInfo.getLeftPcmBuf() != null) {
                Arrays.fill(deviceHandleInfo.getLeftPcmBuf(), (byte) 0);
            }
            LogUtils.iTag(TAG, "stopThread()  === ThreadSendAudio exit   ===");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
