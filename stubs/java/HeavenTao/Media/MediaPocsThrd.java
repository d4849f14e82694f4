// Stand-in for the HeavenTao audio/video processing library (HeavenTao.*, native, not served here):
// the media thread. It calls UserInit, then every audio frame period hands the user a captured
// input frame (silence: there is no capture device here) and asks the user for the output frame
// (which is counted, not played), until RqirExit; then UserDstoy. The processing settings (AEC,
// noise suppression, ...) are kept but not applied.
package HeavenTao.Media;

import android.content.Context;
import android.os.SystemClock;

import HeavenTao.Data.HTInt;
import HeavenTao.Data.HTLong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs a paced audio loop for a subclass that supplies the User* callbacks. Buffer sizes are
 * worked out once, right after UserInit, from the sample rate and frame length in force then, so
 * SetAdoInpt or SetAdoOtpt calls made after that point do not resize them: 16000 Hz and 20 ms give
 * 320 samples. Input and output each run only when SetIsUseAdoVdoInptOtpt switched them on. Every
 * video argument is null or 0. Frames keep to a fixed schedule, so a late frame is followed at
 * once by the next one. The interrupt from RqirExit cuts a sleep short and ends the loop.
 */
public abstract class MediaPocsThrd extends Thread {
    public static class AdoInptOtptDvcInfo {
        public final String m_Name;

        public AdoInptOtptDvcInfo(String name) {
            m_Name = name;
        }
    }

    public static class VdoInptDvcInfo {
    }

    public static class Dvc {
        public int m_IsMute;
    }

    public static class AdoOtpt {
        public final Dvc m_DvcPt = new Dvc();
        public int m_SmplRate = 16000;
        public long m_FrmLenMsec = 20;
        public final List<Integer> m_StrmIdxs = new ArrayList<>();
    }

    public static class AdoInpt {
        public final Dvc m_DvcPt = new Dvc();
        public int m_SmplRate = 16000;
        public long m_FrmLenMsec = 20;
    }

    public final Context m_Cntx;
    public final byte[] m_UsrID;
    public final AdoInpt m_AdoInptPt = new AdoInpt();
    public final AdoOtpt m_AdoOtptPt = new AdoOtpt();
    private final AdoInptOtptDvcInfo defaultDvc = new AdoInptOtptDvcInfo("default");
    private AdoInptOtptDvcInfo useDvc = defaultDvc;
    private int isUseAdoInpt;
    private int isUseAdoOtpt;
    private volatile boolean exitRequested;
    private long outputFrameCount;

    public MediaPocsThrd(Context a_Cntx, byte[] a_UsrID) {
        super("MediaPocsThrd");
        m_Cntx = a_Cntx;
        m_UsrID = a_UsrID;
    }

    public abstract void UserInit();

    public abstract void UserPocs();

    public abstract void UserDstoy();

    public abstract int UserMsg(int a_MsgNum, Object[] a_Para);

    public abstract void UserDvcChg(AdoInptOtptDvcInfo a_AdoInptOtptDvcInfo, VdoInptDvcInfo a_VdoInptDvcInfo);

    public abstract void UserReadAdoVdoInptFrm(short[] a_OrigLiveAdoInptFrm, short[] a_AdoInptFrm, long a_AdoInptFrmSz,
                                               int p_VdoDvcNum, byte[] a_VdoInptFrm, long a_LenVdoInptFrmInByt,
                                               int a_VdoInptRsltNum, byte[] a_VdoInptRsltFrm, int a_WVdo, int a_HVdo,
                                               long a_BasVdoTmStmp, byte[] a_BasVdoTmStmpInByt, int a_FrmRat, int a_BitRat,
                                               long a_LenBasVdoTmStmpInByt, byte[] a_H26XKEYFrmInd, long a_HasH26XKEYFrmInd);

    public abstract void UserWriteAdoOtptFrm(int p_ChnnlIndx, short[] a_AdoOtptFrm, int a_AdoOtptFrmTyp, byte[] a_Strm,
                                             long a_LenAdoOtptFrmInByt, HTLong a_AdoOtptTmStmpInMSec);

    public abstract void UserGetAdoOtptFrm(int p_Num, short[] a_AdoOtptFrm, long a_AdoOtptFrmSz, byte[] a_Strm,
                                           long a_LenAdoOtptFrmInByt);

    public abstract void UserWriteVdoOtptFrm(int p_DvcNum, byte[] a_VdoOtptFrm, HTInt a_WVdo, HTInt a_HVdo, byte[] a_TmStmp,
                                             long a_TmStmpSz, HTLong a_WVdoOtptFrmSz);

    public abstract void UserGetVdoOtptFrm(int p_Num, byte[] a_VdoOtptFrm1420, int a_WVdo, int a_HVdo, byte[] a_Strm,
                                           long a_LenVdoOtptFrmInByt);

    public List<AdoInptOtptDvcInfo> GetAllAdoInptOtptDvcInfo() {
        return Collections.singletonList(defaultDvc);
    }

    public int SetAdoInptOtptUseDvc(int a_IsBlockWait, AdoInptOtptDvcInfo a_DvcInfo, int a_IsUse) {
        useDvc = a_DvcInfo != null ? a_DvcInfo : defaultDvc;
        return 0;
    }

    public int SetAdoInpt(int a_IsBlockWait, int a_SmplRate, long a_FrmLenMsec, int a_IsStereo) {
        m_AdoInptPt.m_SmplRate = a_SmplRate;
        m_AdoInptPt.m_FrmLenMsec = a_FrmLenMsec;
        return 0;
    }

    public int SetAdoOtpt(int a_IsBlockWait, int a_SmplRate, long a_FrmLenMsec) {
        m_AdoOtptPt.m_SmplRate = a_SmplRate;
        m_AdoOtptPt.m_FrmLenMsec = a_FrmLenMsec;
        return 0;
    }

    public int AdoInptSetUseSpeexWebRtcAec(int a_IsBlockWait, int a_WorkMode, int a_SpeexAecFilterLenMsec,
                                           int a_SpeexAecIsUseRec, float a_SpeexAecEchoMutp, float a_SpeexAecEchoCntu,
                                           int a_SpeexAecEchoSupes, int a_SpeexAecEchoSupesAct,
                                           int a_WebRtcAecmIsUseCNGMode, int a_WebRtcAecmEchoMode, int a_WebRtcAecmDelay,
                                           int a_WebRtcAecEchoMode, int a_WebRtcAecDelay,
                                           int a_WebRtcAecIsUseDelayAgstcMode, int a_WebRtcAecIsUseExtdFilterMode,
                                           int a_WebRtcAecIsUseRefinedFilterAdaptAecMode,
                                           int a_WebRtcAecIsUseAdaptAdjDelay, int a_IsUseSameRoomAec,
                                           int a_SameRoomEchoMinDelay, int a_Reserved) {
        return 0;
    }

    public int AdoInptSetIsUseSpeexPrpocs(int a_IsBlockWait, int a_IsUseSpeexPrpocs, int a_IsUseVad, int a_VadProbStart,
                                          int a_VadProbCntu, int a_IsUseAgc, int a_AgcLevel, int a_AgcIncrement,
                                          int a_AgcDecrement, int a_AgcMaxGain) {
        return 0;
    }

    public int AdoInptSetUseWebRtcNs(int a_IsBlockWait, int a_PolicyMode) {
        return 0;
    }

    public int AdoInptSetUsePcm(int a_IsBlockWait) {
        return 0;
    }

    public int AdoOtptAddStrm(int a_IsBlockWait, int a_StrmIdx) {
        m_AdoOtptPt.m_StrmIdxs.add(a_StrmIdx);
        return 0;
    }

    public int AdoOtptSetStrmUsePcm(int a_IsBlockWait, int a_StrmIdx) {
        return 0;
    }

    public int AdoOtptSetStrmIsUse(int a_IsBlockWait, int a_StrmIdx, int a_IsUse) {
        return 0;
    }

    public int AdoOtptSetIsMute(int a_IsBlockWait, int a_IsMute) {
        m_AdoOtptPt.m_DvcPt.m_IsMute = a_IsMute;
        return 0;
    }

    public int SetIsUseAdoVdoInptOtpt(int a_IsBlockWait, int a_IsUseAdoInpt, int a_IsUseAdoOtpt, int a_IsUseVdoInpt,
                                      int a_IsUseVdoOtpt) {
        isUseAdoInpt = a_IsUseAdoInpt;
        isUseAdoOtpt = a_IsUseAdoOtpt;
        return 0;
    }

    /** Asks the thread to end; with a_IsBlockWait 1 (and called from another thread) waits for it. */
    public int RqirExit(int a_ExitFlag, int a_IsBlockWait) {
        exitRequested = true;
        interrupt();
        if (a_IsBlockWait == 1 && Thread.currentThread() != this && isAlive()) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    @Override
    public void run() {
        UserInit();
        long frameMs = Math.max(1, m_AdoInptPt.m_FrmLenMsec);
        int inSamples = (int) (m_AdoInptPt.m_SmplRate * m_AdoInptPt.m_FrmLenMsec / 1000);
        int outSamples = (int) (m_AdoOtptPt.m_SmplRate * m_AdoOtptPt.m_FrmLenMsec / 1000);
        short[] orig = new short[inSamples];
        short[] input = new short[inSamples];
        short[] output = new short[outSamples];
        HTLong outTime = new HTLong();
        long next = SystemClock.uptimeMillis();
        while (!exitRequested) {
            if (isUseAdoInpt != 0) {
                UserReadAdoVdoInptFrm(orig, input, inSamples, 0, null, 0, 0, null, 0, 0, 0, null, 0, 0, 0, null, 0);
            }
            if (isUseAdoOtpt != 0) {
                outTime.m_Val = SystemClock.uptimeMillis();
                UserWriteAdoOtptFrm(0, output, 0, null, 0, outTime);
                outputFrameCount++;
            }
            UserPocs();
            next += frameMs;
            long wait = next - SystemClock.uptimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        UserDstoy();
    }
}
