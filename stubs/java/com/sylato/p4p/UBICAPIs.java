package com.sylato.p4p;

import com.cysatec.interfaceManager.DeviceStateCallbackInterface_Manager;
import com.cysatec.interfaceManager.IOCtrlCallbackInterface_Manager;
import com.cysatec.interfaceManager.P4P_clientFrameInfoCB_Interface_Manager;
import com.cysatec.interfaceManager.P4P_clientReplayProcessInfoCB_Interface_Manager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native P4P (P2P) client library's Java binding, com.sylato.p4p.UBICAPIs. It
 * links the app to {@link P4PCamera}s by UID instead of over the network, and calls the app's
 * callback registries the way the library's JNI callbacks do: login state and the device-info
 * block (DeviceStateCallbackInterface_Manager), IO-control replies
 * (IOCtrlCallbackInterface_Manager) and per-frame info, with the camera's signal in the
 * frame's SEI block, while video is on (P4P_clientFrameInfoCB_Interface_Manager). Callbacks run on one library thread, in order.
 * Results: 0 or more is success; negative values are the library's error codes.
 */
public class UBICAPIs {
    /**
     * Link states handed to DeviceStateCallbackInterface, as the app reads them: connecting,
     * logged in, wrong view password (-2005), timed out (6: the camera did not answer), closed.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_LOGIN_OK = 3;
    public static final int STATE_LOGIN_FAILED = -2005;
    public static final int STATE_SESSION_CLOSED = 7;
    public static final int ERR_INVALID_SID = -2003;
    public static final int ERR_TIMEOUT = 6;

    private static final ScheduledExecutorService CALLBACKS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "p4p-callback");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger NEXT_SID = new AtomicInteger(1);
    private static final AtomicInteger NEXT_RANDOM_ID = new AtomicInteger(0x1000);
    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();

    private static final class Session {
        final int sid;
        final P4PCamera camera;
        volatile ScheduledFuture<?> video;
        /** Where on its card the camera is playing (UTC ms); -1 while it sends live video. */
        volatile long cardAtMs = -1;

        Session(int sid, P4PCamera camera) {
            this.sid = sid;
            this.camera = camera;
        }
    }

    private static String cString(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    public static int p4p_client_randomID(String uid) {
        return NEXT_RANDOM_ID.getAndIncrement();
    }

    /** 1 while the phone is on the camera's own access point, 0 otherwise; cameras here are reached either way. */
    public static int p4p_mgmt_setnetmode(int mode) {
        return 0;
    }

    public static int p4p_mgmt_set_nettype(int type) {
        return 0;
    }

    public static int p4p_mgmt_set_user_info(String kuid, int kuidLength, String osVersion, int osVersionLength, int appType, long appVersion) {
        return 0;
    }

    /**
     * Starts a login to the camera named by client.devUID and returns its session id at once.
     * The outcome comes later on the callback thread: for a camera that is not reachable, state
     * ERR_TIMEOUT; for a wrong password, STATE_LOGIN_FAILED; otherwise STATE_LOGIN_OK and then
     * the camera's device-info block.
     */
    public static int p4p_client_start2(st_P4PClient client, int randomID, int viewId, int viewNum, long startUtcMs) {
        String uid = cString(client.devUID);
        String password = cString(client.devLoginPwd);
        int sid = NEXT_SID.getAndIncrement();
        P4PCamera camera = P4PCamera.find(uid);
        CALLBACKS.execute(() -> {
            DeviceStateCallbackInterface_Manager states = DeviceStateCallbackInterface_Manager.getInstance();
            states.DeviceStateCallbackInterface(uid, sid, STATE_CONNECTING, 0);
            if (camera == null) {
                states.DeviceStateCallbackInterface(uid, sid, ERR_TIMEOUT, ERR_TIMEOUT);
                return;
            }
            if (!camera.checkPassword(password)) {
                states.DeviceStateCallbackInterface(uid, sid, STATE_LOGIN_FAILED, 0);
                return;
            }
            Session session = new Session(sid, camera);
            SESSIONS.put(sid, session);
            states.DeviceStateCallbackInterface(uid, sid, STATE_LOGIN_OK, 0);
            states.DeviceInfoCallbackInterface(uid, camera.deviceInfoBlock());
            if (client.videoOn == 1) {
                startFrames(session, client.streamindex);
            }
        });
        return sid;
    }

    public static int p4p_client_stop(String uid, int sid) {
        Session session = SESSIONS.remove(sid);
        if (session == null) {
            return ERR_INVALID_SID;
        }
        stopFrames(session);
        return 0;
    }

    public static int p4p_client_startvideo(String uid, int sid, int channel, int streamIndex, int withAudio) {
        Session session = SESSIONS.get(sid);
        if (session == null) {
            return ERR_INVALID_SID;
        }
        session.cardAtMs = -1;
        CALLBACKS.execute(() -> startFrames(session, streamIndex));
        return 0;
    }

    public static int p4p_client_stopvideo(String uid, int sid, int channel, int streamIndex, int withAudio) {
        Session session = SESSIONS.get(sid);
        if (session == null) {
            return ERR_INVALID_SID;
        }
        stopFrames(session);
        return 0;
    }

    /** Whether the camera of this session is sending video now (what a player reading the session sees). */
    public static boolean isVideoOn(int sid) {
        Session session = SESSIONS.get(sid);
        return session != null && session.camera.isVideoOn();
    }

    /** Sends one IO-control request; the camera's replies come through IOCtrlCallbackInterface_Manager. */
    public static int p4p_client_send_ioctrl(int sid, int channel, int ioType, byte[] data, int dataLength) {
        Session session = SESSIONS.get(sid);
        if (session == null) {
            return ERR_INVALID_SID;
        }
        byte[] request = new byte[Math.max(0, Math.min(dataLength, data == null ? 0 : data.length))];
        if (data != null) {
            System.arraycopy(data, 0, request, 0, request.length);
        }
        CALLBACKS.execute(() -> {
            List<P4PCamera.Reply> replies = session.camera.handle(ioType, request);
            for (P4PCamera.Reply reply : replies) {
                IOCtrlCallbackInterface_Manager.getInstance().IOCtrlResultCallback(sid, channel, reply.type, reply.data, reply.data.length);
            }
        });
        return 0;
    }

    /** What a camera sends of its own accord (not as a reply), to each session linked to it. */
    static void cameraSends(P4PCamera camera, int ioType, byte[] data) {
        for (Session session : SESSIONS.values()) {
            if (session.camera == camera) {
                CALLBACKS.execute(() -> IOCtrlCallbackInterface_Manager.getInstance().IOCtrlResultCallback(session.sid, 0, ioType, data, data.length));
            }
        }
    }

    /**
     * Card-playback commands: 9 (play) and 7 (seek) stream the card recording that holds
     * stTimeDay (-1 when the card has none there), reporting the card time reached each second,
     * 1 pauses, 2 resumes, 0 stops.
     */
    public static int p4p_client_send_avcommand(int sid, int channel, stP4PAVCmd cmd) {
        Session session = SESSIONS.get(sid);
        if (session == null) {
            return ERR_INVALID_SID;
        }
        switch (cmd.command) {
            case 9:
            case 7:
                if (!session.camera.hasCardRecordingAt(cmd.stTimeDay)) {
                    return -1;
                }
                session.camera.playCardFrom(cmd.stTimeDay);
                session.cardAtMs = Integer.toUnsignedLong(cmd.stTimeDay) * 1000;
                stopFrames(session);
                startFrames(session, cmd.streamindex);
                break;
            case 2:
                startFrames(session, cmd.streamindex);
                break;
            case 0:
            case 1:
                stopFrames(session);
                break;
            default:
                break;
        }
        return 0;
    }

    /** Talk audio to the camera: heard while the session is up. */
    public static int p4p_client_send_audio(int sid, int channel, byte[] data, int dataLength, byte[] frameInfo, int frameInfoLength) {
        Session session = SESSIONS.get(sid);
        if (session == null) {
            return ERR_INVALID_SID;
        }
        session.camera.hearTalk(dataLength);
        return dataLength;
    }

    /** LAN search for cameras: the registered cameras are not on a LAN, so it finds none. */
    public static int p4p_client_startlansearch(int type, int count, int intervalMs) {
        return 0;
    }

    public static int p4p_client_stoplansearch() {
        return 0;
    }

    /**
     * Network check: each server asked for (bit i of answerType) is this world's one server, the
     * cloud server replacement; its slot gets the milliseconds a connection to it took (at least
     * 1), waiting at most protocol ms. A server not reached keeps 0.
     */
    public static void p4p_netcheck(int langCode, int answerType, int protocol, int[] checkResult) {
        String url = com.sylato.serverapi.ApiServiceBase.Companion.getGlobalBaseApi();
        for (int i = 0; url != null && i < checkResult.length; i++) {
            if ((answerType & (1 << i)) == 0) {
                continue;
            }
            long start = System.nanoTime();
            try (java.net.Socket socket = new java.net.Socket()) {
                java.net.URI server = java.net.URI.create(url);
                socket.connect(new java.net.InetSocketAddress(server.getHost(), server.getPort()), protocol);
                checkResult[i] = (int) Math.max(1, (System.nanoTime() - start) / 1_000_000);
            } catch (Exception notReached) {
                // stays 0
            }
        }
    }

    private static void startFrames(Session session, int streamIndex) {
        if (session.video != null) {
            return;
        }
        session.camera.setVideoOn(true);
        session.video = CALLBACKS.scheduleAtFixedRate(() -> {
            long frame = session.camera.nextFrame();
            byte[] frameInfo = new byte[16];
            frameInfo[1] = 1;
            frameInfo[2] = 1;
            frameInfo[3] = 100;
            int seconds = (int) (System.currentTimeMillis() / 1000);
            frameInfo[8] = (byte) seconds;
            frameInfo[9] = (byte) (seconds >>> 8);
            frameInfo[10] = (byte) (seconds >>> 16);
            frameInfo[11] = (byte) (seconds >>> 24);
            byte[] sei = session.camera.signalSei();
            P4P_clientFrameInfoCB_Interface_Manager.getInstance().clientFrameInfoCB(session.sid, 0, streamIndex,
                    frameInfo, frameInfo.length, sei, sei.length, null, 0);
            // playing its card: each second the library reports the card time reached (UTC seconds)
            long at = session.cardAtMs;
            if (at >= 0 && (session.cardAtMs = at + 100) / 1000 != at / 1000) {
                P4P_clientReplayProcessInfoCB_Interface_Manager.getInstance().clientReplayProcessInfoCB(session.sid, 0, (at + 100) / 1000, 0);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** The camera's links break (it lost its network): each of its sessions ends and its phone hears the session close (state 7). */
    static void closeSessionsOf(P4PCamera camera) {
        for (Session session : SESSIONS.values()) {
            if (session.camera == camera && SESSIONS.remove(session.sid) != null) {
                stopFrames(session);
                CALLBACKS.execute(() -> DeviceStateCallbackInterface_Manager.getInstance()
                        .DeviceStateCallbackInterface(camera.uid, session.sid, STATE_SESSION_CLOSED, 0));
            }
        }
    }

    private static void stopFrames(Session session) {
        ScheduledFuture<?> video = session.video;
        if (video != null) {
            video.cancel(false);
            session.video = null;
        }
        session.camera.setVideoOn(false);
    }
}
