/*
 * Connects to one device through the P4P client. run() fills an st_P4PClient from the shared
 * deviceHandleInfo and deviceInfo, sets the net mode, resolves a random ID and a session start
 * time, then calls p4p_client_start2. It stores the returned sid back into deviceHandleInfo.
 * getRandomID shares its result through UbiaApplication.randomIDMap, so later connections to the
 * same uid skip the fetch once a nonzero ID is known.
 */
package com.cysatec.deviceHandle;

import cn.sylato.UbiaApplication;
import cn.sylato.util.UbiaUtil;

import com.blankj.utilcode.util.LogUtils;
import com.sylato.p4p.UBICAPIs;
import com.sylato.p4p.st_P4PClient;

public class ThreadConnectV2 extends BaseThread {
    /**
     * Class simple name plus identity hash in hex, so log lines from concurrent connection threads
     * can be told apart.
     */
    private final String TAG;

    private final int viewId;
    private final int viewNum;
    private final boolean isAutoReconnect;
    private int randomID; 
    /**
     * Delegates with isAutoReconnect false, so run() always stamps a fresh start time.
     */
    public ThreadConnectV2(int viewId, int viewNum) {
        this(viewId, viewNum, false);
    }

    public ThreadConnectV2(int viewId, int viewNum, boolean isAutoReconnect) {
        this.TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
        this.viewId = viewId;
        this.viewNum = viewNum;
        this.isAutoReconnect = isAutoReconnect;
    }

    /**
     * Returns the cached random ID for this uid, or fetches one. A result of 0 is never cached,
     * so a later call fetches again; this call keeps the 0. On an exception randomID keeps its previous
     * value, which is 0 on a new instance.
     */
    public void getRandomID(String uid){
        try{
            // The result lands in the randomID field rather than a return value, and run() reads
            // that field when it calls p4p_client_start2.
            if(UbiaApplication.randomIDMap.get(uid)==null){
                randomID = UBICAPIs.p4p_client_randomID(uid);
                if(randomID==0){
                    LogUtils.dTag(TAG, "p4p_client_randomID returned 0 uid=" + uid);
                }else {
                    UbiaApplication.randomIDMap.put(uid, randomID);
                }
            }else{
                randomID = UbiaApplication.randomIDMap.get(uid);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // A null uid or login ID becomes an empty byte array and a null password becomes "admin",
        // so the copies below never see null.
        byte[] p4p_uid = deviceHandleInfo.getUid() == null ? "".getBytes() : deviceHandleInfo.getUid().getBytes();
        byte[] p4p_loginID = deviceHandleInfo.getLoginId() == null ? "".getBytes() : deviceHandleInfo.getLoginId().getBytes();
        byte[] p4p_pwd = deviceHandleInfo.getLoginPwd() == null ? "admin".getBytes() : deviceHandleInfo.getLoginPwd().getBytes();

        getRandomID(deviceHandleInfo.getUid());

        st_P4PClient client = new st_P4PClient();
        // Each byte array must fit in the matching client array, since System.arraycopy throws
        // IndexOutOfBoundsException otherwise; shorter values leave the remaining bytes untouched.
        System.arraycopy(p4p_uid, 0, client.devUID, 0, p4p_uid.length);
        System.arraycopy(p4p_loginID, 0, client.devLoginID, 0, p4p_loginID.length);
        System.arraycopy(p4p_pwd, 0, client.devLoginPwd, 0, p4p_pwd.length);
        client.devType = deviceHandleInfo.isBox() ? client.UT_DEV_TYPE_WBOX : client.UT_DEV_TYPE_BELL;
        // Net mode 1 is set when the phone is in AP mode and 0 otherwise, before the session
        // starts.
        if (UbiaUtil.isAPMode(UbiaApplication.context)) {
            UBICAPIs.p4p_mgmt_setnetmode(1);
        } else {
            UBICAPIs.p4p_mgmt_setnetmode(0);
        }

        int isDialogSupportAuto = DeviceUtil.isLiveQualityDialogSupportAuto(deviceInfo) ? 1 : 0;
        int streamIndex = deviceHandleInfo.getStreamIndex();
        // A stored index of 0xff is sent as 2; any other value is narrowed to a byte, so 1 stays
        // 1.
        client.streamindex = streamIndex == 0xff ? 2 : (byte) streamIndex;
        client.devCapability = (byte) isDialogSupportAuto;
        client.devDefaultStatus = (byte) isDialogSupportAuto;
        client.devMaxStreamindex = 2;
        client.zoneID = (byte) deviceInfo.zoneid;
        client.listenOn = deviceHandleInfo.isAudioOn() ? (byte) 1 : (byte) 0;
        client.videoOn = deviceHandleInfo.isVideoOn() ? (byte) 1 : (byte) 0;

        long startUtcMs;
        // On auto-reconnect a positive stored start time is reused, so the reconnect keeps the
        // original start; otherwise the current time is stored for later reconnects to reuse.
        if (isAutoReconnect && deviceHandleInfo.getStartUtcMs()>0) {
            startUtcMs = deviceHandleInfo.getStartUtcMs();
        } else {
            startUtcMs = System.currentTimeMillis();
            deviceHandleInfo.setStartUtcMs(startUtcMs);
        }
        LogUtils.dTag(TAG, "调用 p4p_client_start2() "
                + " sid=" + deviceHandleInfo.getSid()
                + " uid=" + deviceHandleInfo.getUid()
                + " pwd=***"
                + " devType=" + client.devType
                + " isApConnectMode=" + deviceInfo.isApConnectMode
                + " UbiaUtil.isAPMode=" + UbiaUtil.isAPMode(UbiaApplication.context)
                + " videoOn=" + client.videoOn
                + " listenOn=" + client.listenOn
                + " isAudioOn=" + deviceHandleInfo.isAudioOn()
                + " randomID=" + randomID
                + " viewId=" + viewId
                + " viewNum=" + viewNum
                + " streamindex=" + client.streamindex
                + " startUtcMs=" + startUtcMs
                + " isAutoReconnect=" + isAutoReconnect
        );

        // The returned sid is stored as is, with no check of its value.
        int sid = UBICAPIs.p4p_client_start2(client, randomID, viewId, viewNum, startUtcMs);

        deviceHandleInfo.setSid(sid);
        LogUtils.dTag(TAG, "调用p4p_client_start...完毕..sid=" + deviceHandleInfo.getSid());


    }
}
