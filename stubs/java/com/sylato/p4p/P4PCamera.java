package com.sylato.p4p;

import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.Packet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a camera on the P2P network (the device the native P4P library talks to). A camera
 * is reachable by its UID once registered, either by {@link #register} or through the system
 * property {@code p4p.cameras} ("UID:password,UID2:password[:type[:features]]"). It checks the login password,
 * sends its device-info block on login, keeps the settings it is given and answers each
 * IO-control request with the reply type (request type plus one), and counts the video frames it
 * sends while video is on. A camera powered on with the 4G factory password (iotCam31) is a 4G
 * camera: it holds a SIM card and reports its ICCID in the device-info block and the setup reply.
 */
public class P4PCamera {
    private static final Map<String, P4PCamera> CAMERAS = new ConcurrentHashMap<>();
    private static final int RECORD_INTERVAL = 1800;
    private static final int RECORDS_PER_PACKET = 100;
    private static final int SEGMENT = 1200;
    /** A pet tracker's work modes as its cloud names them (2 and 4 save power). */
    private static final String[] PET_MODES = {"0_standard", "1_standard_sitting", "2_power_saving_sitting", "3_standard_walking", "4_power_saving_walking"};

    static {
        String list = System.getProperty("p4p.cameras", "");
        for (String entry : list.split(",")) {
            // UID:password, or UID:password:type (the device type it reports, e.g. 25 a pet tracker),
            // or UID:password:type:features (what else it can do, see setFeatures)
            String[] parts = entry.trim().split(":", 4);
            if (parts[0].length() > 0) {
                P4PCamera camera = register(parts[0], parts.length > 1 ? parts[1] : "admin");
                if (parts.length > 2 && parts[2].length() > 0) {
                    camera.setDeviceType(Integer.parseInt(parts[2]));
                }
                if (parts.length > 3) {
                    camera.setFeatures(parts[3]);
                    camera.reportOnline();
                }
            }
        }
    }

    /** A reply to hand back: its IO type and payload. */
    public static final class Reply {
        public final int type;
        public final byte[] data;

        Reply(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public final String uid;
    private String password;
    private String name = "";
    /** The block GET_ADVANCESETTINGS returns; offsets as IOTypeRespHelper reads them. */
    private final byte[] settings = new byte[320];
    /** The block sent on login; offsets as DeviceConnectManager reads them. */
    private final byte[] deviceInfo = new byte[360];
    private final byte[] presets = new byte[384];
    private final byte[] cruise = new byte[68];
    private final byte[][] schedule = new byte[4][36];
    private final List<String> childCameras = new ArrayList<>();
    private int sdStatus = 0;
    /** What else it can do (setFeatures); a factory reset keeps it. */
    private String features = "";
    private byte[] snapshot;
    /** The card file the last download request named. */
    private byte[] cardFile;
    private int lensZoom = 10;
    /** The APN of the user's SIM card that the last SIM switch gave. */
    public volatile String simApn;
    /** The motion-detection zone: a bit per cell of a 22 by 18 grid, all cells at first. */
    private final byte[] zone = new byte[288];
    private int ptzSpeed;
    private volatile boolean videoOn;
    /** Pet cameras: ambient light on (1), mode (1 single colour, 2 breathing, 3 running), colour or pattern. */
    private final int[] petLed = {0, 1, 1};
    /** Pet cameras: the motor skill running now (0 none). */
    private int petSkill;
    /** The calibration state the camera answers when asked (step 0). */
    private int calibrationNext = 7;
    /** Pet trackers: work mode, fence on (1) and alarm mode, fence centre (GPS) and radius in metres. */
    private int petMode = 1;
    private int fenceOn;
    private int fenceAlarm;
    private double fenceLatitude;
    private double fenceLongitude;
    private double fenceRadius;
    private String petTrackId = "";
    /** Pet trackers: the last GPS fix (latitude, longitude), none until one is given. */
    private double[] petPosition;
    private volatile long framesSent;
    /** The last turn asked for: 0 stopped, 1 up, 2 down, 3 right, 6 left (as the direction pad sends). */
    private volatile int ptzDirection;
    private volatile int ptzCommands;
    /** The preset the camera last turned to (-1 none) and the talk audio it has heard, in bytes. */
    private volatile int presetCalled = -1;
    private volatile long talkBytes;

    /** The SIM card's ICCID of a 4G camera (one that ships with the 4G factory password), else empty. */
    public final String iccid;

    private P4PCamera(String uid, String password) {
        this.uid = uid;
        this.password = password;
        iccid = "iotCam31".equals(password) ? "8986" + String.format("%016d", uid.hashCode() & 0x7fffffffL) : "";
        resetSettings();
    }

    public static P4PCamera register(String uid, String password) {
        P4PCamera camera = new P4PCamera(uid, password);
        CAMERAS.put(uid, camera);
        // Powered on, it links to its cloud at once and keeps the link (see keepCloudLink).
        camera.reportOnline();
        return camera;
    }

    /** How often (seconds) a powered-on camera tells its cloud it is still linked. */
    static final int CLOUD_LINK_SECONDS = 20;

    static {
        // A powered-on camera keeps its cloud link: each camera reports itself online every
        // CLOUD_LINK_SECONDS (a cloud that started after the camera hears it then).
        java.util.concurrent.ScheduledExecutorService link = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "camera cloud link");
            t.setDaemon(true);
            return t;
        });
        link.scheduleWithFixedDelay(() -> {
            for (P4PCamera camera : CAMERAS.values()) {
                camera.reportOnline();
            }
        }, CLOUD_LINK_SECONDS, CLOUD_LINK_SECONDS, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * The camera tells its cloud (system property cloud.server.url) that it is online and what it
     * is, a relay router with the cameras that joined it, then its battery and signal (a pet tracker's
     * also its mode and fence, told at once when they change); no cloud set or none answering leaves it unheard.
     */
    private void reportOnline() {
        String cloud = System.getProperty("cloud.server.url");
        if (cloud != null) {
            try {
                // what it is, as its cloud lists it: model, lens type, functions and extended functions
                byte[] info = deviceInfoBlock();
                postToCloud(cloud, uid, "online", "{\"children\":" + new com.google.gson.Gson().toJson(childCameras.toArray())
                        + ",\"model_num\":\"" + (Packet.byteArrayToShort_Little(info, 4) & 0xffff)
                        + "\",\"device_type\":" + info[331]
                        + ",\"dev_func\":" + (Packet.byteArrayToInt_Little(info, 96) & 0xffffffffL)
                        + ",\"dev_func_ex\":[" + (Packet.byteArrayToInt_Little(info, 88) & 0xffffffffL) + "]"
                        // its device type and network: 4g over its own SIM card, else wifi
                        + ",\"dev_type\":" + (info[25] & 0xff) + ",\"net_type\":\"" + (iccid.isEmpty() ? "wifi" : "4g") + "\"}",
                        // the login password the owner gave the camera at its cloud (the live page's DeviceUpdate)
                        answer -> {
                            if (answer.startsWith("{")) {
                                com.google.gson.JsonObject given = com.google.gson.JsonParser.parseString(answer).getAsJsonObject();
                                if (given.has("login_pwd") && !given.get("login_pwd").getAsString().isEmpty()) {
                                    password = given.get("login_pwd").getAsString();
                                }
                            }
                        });
                reportState(cloud, stateReported[0], stateReported[1] == 1, stateReported[2]);
            } catch (java.io.IOException e) {
                // no cloud there: the camera is not heard
            }
        }
    }

    public static P4PCamera find(String uid) {
        return uid == null ? null : CAMERAS.get(uid);
    }

    /**
     * What a camera does after reading the pairing QR code and joining the Wi-Fi: it sends its UID
     * to the phone's pairing socket (the address and port in the QR code).
     */
    public void announcePairing(java.net.InetAddress address, int port) throws java.io.IOException {
        byte[] payload = uid.getBytes(StandardCharsets.UTF_8);
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            socket.send(new java.net.DatagramPacket(payload, payload.length, address, port));
        }
    }


    /**
     * What a camera hears of the phone's pairing sound (16-bit mono PCM at 44.1 kHz, 50 ms tones as
     * voice.encoder.VoicePlayer plays them): the tone symbols (0-f, r repeats the one before) back
     * to the text they carry, the same text as the pairing QR code's; "" until a whole message
     * (start tone to end tone) was heard.
     */
    public static String hear(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        java.nio.ByteBuffer.wrap(pcm).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        int tone = 44100 / 20;
        StringBuilder symbols = new StringBuilder();
        boolean started = false;
        boolean ended = false;
        for (int t = 0; (t + 1) * tone <= samples.length && !ended; t++) {
            int crossings = 0;
            for (int i = t * tone + 1; i < (t + 1) * tone; i++) {
                if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                    crossings++;
                }
            }
            int index = Math.round((crossings * 10 - 4000) / 150f);
            if (index == 0) {
                started = true;
            } else if (index == 18 && started) {
                ended = true;
            } else if (started) {
                char digit = index == 17 ? symbols.charAt(symbols.length() - 1) : Character.forDigit(index - 1, 16);
                symbols.append(digit);
            }
        }
        if (!ended) {
            return "";
        }
        byte[] bytes = new byte[symbols.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(symbols.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * What a camera does with the pairing QR code it read (the phone's text: the Wi-Fi name and
     * password, each after a length char, the phone's port and address in hex, then the zone char
     * and the 5-character add code): once on the Wi-Fi it binds itself with the add code to the
     * account that asked for it (POST /camera/{uid}/bind at its cloud). Gives the cloud's HTTP
     * status, 0 for a code without an add code.
     */
    public int readPairingCode(String code, String cloudBaseUrl) throws java.io.IOException {
        int at = 1 + code.charAt(0) - 0x30;
        at += 1 + code.charAt(at) - 0x30;
        at += 12;
        if (code.length() < at + 6) {
            return 0;
        }
        // with its login password, as a Bluetooth camera tells it (the app logs in to it with it)
        // and what it can do (its functions, as in its login block)
        return postToCloud(cloudBaseUrl, "bind", "{\"token\":\"" + code.substring(at + 1, at + 6) + "\",\"login_pwd\":\"" + password
                + "\",\"dev_func\":" + (Packet.byteArrayToInt_Little(deviceInfoBlock(), 96) & 0xffffffffL) + "}");
    }

    public synchronized boolean checkPassword(String loginPassword) {
        return password.equals(loginPassword);
    }




    /** The ambient light: on (1), mode, colour or pattern. */
    public synchronized int[] petLed() {
        return petLed.clone();
    }

    /** The pet tracker's fence: on, alarm mode, latitude, longitude, radius in metres. */
    public synchronized double[] petFence() {
        return new double[]{fenceOn, fenceAlarm, fenceLatitude, fenceLongitude, fenceRadius};
    }

    /** The device type the camera reports on login (25 or 58: a pet tracker) and tells its cloud. */
    public synchronized void setDeviceType(int type) {
        deviceInfo[25] = (byte) type;
        reportOnline();
    }

    /**
     * What the camera reports it can do besides the usual, names joined by '+': ptz (it turns, at
     * a speed it keeps), schedule (detection schedules), audio (volumes), person (person detection
     * and tracking), zone (detection zones), time (time zone and format), sim (it runs on its own
     * card and takes the user's SIM card), aov (it has the AOV work modes), twolens (a second lens:
     * its lens type 4, which it also tells its cloud), zoom (a zoom and focus lens), gps (it has a
     * GNSS receiver; its fix comes with each video frame), timeline (its card records all day: function bit 19,
     * the app shows the card's recordings on a timeline).
     */
    public synchronized void setFeatures(String features) {
        this.features = features;
        for (String feature : features.split("\\+")) {
            switch (feature) {
                case "ptz": deviceInfo[96] |= 0x04; deviceInfo[328] = 1; break;
                case "schedule": deviceInfo[97] |= 0x02; break;
                case "audio": deviceInfo[98] |= 0x10; break;
                case "person": deviceInfo[98] |= 0x60; break;
                case "zone": deviceInfo[88] |= 0x02; break;
                case "time": deviceInfo[90] |= 0x04; break;
                case "sim": deviceInfo[351] = 1; break;
                case "aov": deviceInfo[90] |= 0x80; break;
                case "twolens": deviceInfo[331] = 4; break;
                case "zoom": deviceInfo[88] |= 0x04; break;
                case "gps": deviceInfo[99] |= 0x20; break;
                case "timeline": deviceInfo[98] |= 0x08; break;
                default: throw new IllegalArgumentException("camera feature " + feature);
            }
        }
    }

    /**
     * A pet tracker's battery runs low: it goes to the power-saving kind of its mode (sitting 1 to
     * 2, walking 3 to 4) and tells the app (state 1, low) on each link.
     */
    public void reportLowBattery() {
        synchronized (this) {
            if (petMode == 1 || petMode == 3) {
                petMode++;
            }
        }
        reportOnline();
        UBICAPIs.cameraSends(this, 8752, new byte[]{1});
    }

    /** Where the pet tracker's GPS puts it. */
    public synchronized void setPetPosition(double latitude, double longitude) {
        petPosition = new double[]{latitude, longitude};
    }

    /** The pet tracker's work mode. */
    public synchronized int petMode() {
        return petMode;
    }

    private static double readDouble(byte[] src, int offset) {
        long bits = 0;
        for (int i = 7; i >= 0; i--) {
            bits = (bits << 8) | (src[offset + i] & 0xffL);
        }
        return Double.longBitsToDouble(bits);
    }

    /** The motor skill running now (0 none). */
    public synchronized int petSkill() {
        return petSkill;
    }

    /** The lens zoom last set (10: none). */
    public synchronized int lensZoom() {
        return lensZoom;
    }

    /** The pan-and-tilt speed last set (a PTZ command of level 0 carries it). */
    public synchronized int ptzSpeed() {
        return ptzSpeed;
    }

    /**
     * The SEI block each video frame carries: a 4G camera (its device type a 4G model) its signal
     * level (4 of 1 to 6), whether its GPS has a fix, 2 reserved, the fix's latitude and longitude
     * (millionths of a degree; 0 without a fix); a Wi-Fi camera its
     * signal as RSSI in dBm (-55), 4 bytes little-endian.
     */
    synchronized byte[] signalSei() {
        if (com.cysatec.deviceHandle.DeviceUtil.is4GDevice(deviceInfo[25])) {
            byte[] sei = new byte[12];
            sei[0] = 4;
            if (petPosition != null) {
                sei[1] = 1; // its GPS has a fix there
                System.arraycopy(Packet.intToByteArray_Little((int) Math.round(petPosition[0] * 1e6)), 0, sei, 4, 4);
                System.arraycopy(Packet.intToByteArray_Little((int) Math.round(petPosition[1] * 1e6)), 0, sei, 8, 4);
            }
            return sei;
        }
        return Packet.intToByteArray_Little(-55);
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    /** The camera's network drops for a moment: its open links close; a new link can be made at once. */
    public void dropLinks() {
        UBICAPIs.closeSessionsOf(this);
    }

    /** The camera is unplugged: its links close, it no longer answers or keeps its cloud link. */
    public void powerOff() {
        CAMERAS.remove(uid, this);
        dropLinks();
    }

    void setVideoOn(boolean on) {
        videoOn = on;
    }

    long nextFrame() {
        return ++framesSent;
    }

    /** How many video frames the camera has sent since it was registered. */
    public long framesSent() {
        return framesSent;
    }

    public int ptzDirection() {
        return ptzDirection;
    }

    /** How many turn commands (stops included) the camera has been sent. */
    public int ptzCommands() {
        return ptzCommands;
    }

    public int presetCalled() {
        return presetCalled;
    }

    /** The name of the preset kept at this index, null when there is none. */
    public synchronized String preset(int index) {
        return presets[index * 24 + 1] == 0 ? null : readString(presets, index * 24 + 2, 22);
    }

    void hearTalk(int bytes) {
        talkBytes += bytes;
    }

    public long talkBytesHeard() {
        return talkBytes;
    }


    private void resetSettings() {
        Arrays.fill(settings, (byte) 0);
        putString(settings, 0, 16, "IPC");
        putString(settings, 16, 16, "P4P-CAM");
        System.arraycopy(Packet.intToByteArray_Little(0x01010203), 0, settings, 32, 4);
        System.arraycopy(Packet.intToByteArray_Little(32 * 1024), 0, settings, 40, 4);
        System.arraycopy(Packet.intToByteArray_Little(16 * 1024), 0, settings, 44, 4);
        settings[48] = '~';
        settings[49] = 1;
        settings[52] = 3;
        settings[56] = 3;
        settings[58] = 8;
        settings[59] = 8;
        settings[79] = 1;
        settings[280] = 1;
        Arrays.fill(zone, 0, 22 * 18 / 8, (byte) 0xff);
        zone[22 * 18 / 8] = 0x0f;

        Arrays.fill(deviceInfo, (byte) 0);
        deviceInfo[1] = 2;
        System.arraycopy(Packet.shortToByteArray_Little((short) 23), 0, deviceInfo, 4, 2);
        byte[] mac = {0x02, 0x50, 0x34, 0x50, 0x00, 0x01};
        System.arraycopy(mac, 0, deviceInfo, 10, 6);
        deviceInfo[25] = 4;
        deviceInfo[99] |= 0x08; // function bit 27: it keeps presets and cruises (a pan-and-tilt camera)
        deviceInfo[97] |= 0x20; // function bit 13: the app may download its card recordings
        putString(deviceInfo, 26, 24, iccid); // its SIM card (reset keeps it); the setup reply repeats it
        putString(deviceInfo, 50, 16, "P4P-CAM");
        putString(deviceInfo, 66, 16, "P4P");
        System.arraycopy(Packet.intToByteArray_Little(0x01010203), 0, deviceInfo, 308, 4);
        System.arraycopy(Packet.intToByteArray_Little(0x0100007F), 0, deviceInfo, 324, 4);
        deviceInfo[330] = 0; // a card is in (TfCardIn: 0 in, 1 none); its recordings are hasCardRecordingAt
        if (!features.isEmpty()) {
            setFeatures(features);
        }
    }

    /** The block sent on login, with the current settings folded in. */
    public synchronized byte[] deviceInfoBlock() {
        return deviceInfo.clone();
    }

    /** Answers one IO-control request; the list is empty for requests that get no reply. */
    public synchronized List<Reply> handle(int type, byte[] request) {
        byte[] req = request == null ? new byte[8] : Arrays.copyOf(request, Math.max(request.length, 8));
        List<Reply> replies = new ArrayList<>();
        switch (type) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ:
                replies.add(new Reply(type + 1, settings.clone()));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VALUE_REQ: {
                int item = Packet.byteArrayToShort_Little(req, 6) & 0xffff;
                int value = Packet.byteArrayToShort_Little(req, 8);
                System.out.println("[camera " + uid + "] takes setting " + item + " = " + value);
                if (item >= 1000) {
                    deviceInfo[item - 1000] = (byte) value;
                } else if (item == AVIOCTRLDEFs.SET_VALUE_DELAY_TIME) {
                    System.arraycopy(Packet.shortToByteArray_Little((short) value), 0, settings, item, 2);
                } else if (item < settings.length) {
                    settings[item] = (byte) value;
                }
                replies.add(ack(type, req));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ:
                settings[56] = req[6];
                settings[276] = req[7];
                settings[282] = req[8];
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_AUDIO_VOL_REQ:
                settings[59] = req[6];
                settings[58] = req[7];
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FIRMWARE_UPDATE_REQ:
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_MODULE_UPDATE_REQ: {
                // The camera fetches the file the request names (version, type, MD5 length, URL
                // length, size, MD5, URL) and flashes it only if its MD5 matches: download
                // reports at 50 % and done, then it restarts (its links drop) on the new version.
                String url = readString(req, 8 + 44, req[8 + 6] & 0xff);
                String md5 = readString(req, 8 + 12, req[8 + 5] & 0xff);
                if (!md5.equalsIgnoreCase(md5Of(fetch(url)))) {
                    break;
                }
                for (int progress : new int[]{50, 100}) {
                    byte[] report = new byte[8];
                    System.arraycopy(Packet.intToByteArray_Little(progress), 0, report, 4, 4);
                    replies.add(new Reply(type + 1, report));
                }
                int version = Packet.byteArrayToInt_Little(req, 8);
                if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_MODULE_UPDATE_REQ) {
                    System.arraycopy(Packet.intToByteArray_Little(version), 0, deviceInfo, 312, 4);
                } else {
                    // The model (first part) stays; the last three parts are the new ones.
                    System.arraycopy(Packet.intToByteArray_Little(version), 0, deviceInfo, 308, 3);
                    System.arraycopy(Packet.intToByteArray_Little(version), 0, settings, 32, 3);
                }
                UBICAPIs.closeSessionsOf(this);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LIGHT_REQ:
                deviceInfo[22] = req[6];
                deviceInfo[341] = req[6];
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ:
                settings[69] = (byte) (Packet.byteArrayToInt_Little(req, 8) / 60);
                settings[73] = req[12];
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_RELAY_SETUP_REQ:
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETUP_DEVICE_REQ: {
                String newName = readString(req, 8, 32);
                String newPassword = readString(req, 40, 32);
                String oldPassword = readString(req, 112, 32);
                byte[] reply = new byte[89];
                if (oldPassword.length() > 0 && !oldPassword.equals(password)) {
                    reply[5] = 1;
                } else {
                    name = newName;
                    if (newPassword.length() > 0) {
                        password = newPassword;
                    }
                    System.arraycopy(deviceInfo, 26, reply, 8, 24);
                    putString(reply, 74, 15, "860000000000001");
                }
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SD_STATUS_REQ:
                replies.add(new Reply(type + 1, new byte[]{0, (byte) sdStatus}));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMAT_SD_REQ: {
                System.arraycopy(Packet.intToByteArray_Little(Packet.byteArrayToInt_Little(settings, 40)), 0, settings, 44, 4);
                deviceInfo[343] = 0;
                deviceInfo[348] = 0;
                byte[] reply = new byte[8];
                reply[5] = 100;
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_IGNORE_FORMAT_REQ:
                deviceInfo[343] = 0;
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ:
                resetSettings();
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_VALID_TIME_REQ: {
                int index = req[8];
                if (index >= 0 && index < 4 && req.length >= 44) {
                    System.arraycopy(req, 8, schedule[index], 0, 36);
                }
                replies.add(ack(type, req));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ: {
                byte[] reply = new byte[152];
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(schedule[i], 0, reply, 8 + i * 36, 36);
                }
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_GET_REQ:
                replies.add(new Reply(type + 1, presets.clone()));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_SET_REQ: {
                int index = req[8];
                if (index >= 0 && index < 16) {
                    int at = index * 24;
                    Arrays.fill(presets, at, at + 24, (byte) 0);
                    presets[at] = (byte) index;
                    if (req[9] == 0) {
                        presets[at + 1] = 1;
                        System.arraycopy(req, 10, presets, at + 2, Math.min(22, req.length - 10));
                    }
                }
                replies.add(ack(type, req));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_CALL_REQ:
                presetCalled = Packet.byteArrayToInt_Little(req, 8);
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CRUISE_GET_REQ:
                replies.add(new Reply(type + 1, cruise.clone()));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CRUISE_SET_REQ:
                System.arraycopy(req, 8, cruise, 0, Math.min(cruise.length, req.length - 8));
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND_REQ:
                // The turn runs until a stop (0) comes.
                ptzDirection = Packet.byteArrayToInt_Little(req, 8);
                ptzCommands++;
                if (ptzDirection == 0 && req.length >= 16) {
                    ptzSpeed = Packet.byteArrayToInt_Little(req, 12);
                    deviceInfo[328] = (byte) ptzSpeed; // reported on the next login
                }
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOVE_DET_RECT_REQ:
                System.arraycopy(req, 8, zone, 0, Math.min(zone.length, req.length - 8));
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOVE_DET_RECT_REQ: {
                // the zone bits, then the picture size (2 + 2) and the grid's columns and rows (4 + 4)
                byte[] reply = Arrays.copyOf(zone, 300);
                System.arraycopy(Packet.shortToByteArray_Little((short) 1920), 0, reply, 288, 2);
                System.arraycopy(Packet.shortToByteArray_Little((short) 1080), 0, reply, 290, 2);
                System.arraycopy(Packet.intToByteArray_Little(22), 0, reply, 292, 4);
                System.arraycopy(Packet.intToByteArray_Little(18), 0, reply, 296, 4);
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LENS_ZOOM_REQ:
                lensZoom = Packet.byteArrayToInt_Little(req, 8);
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SWITCH_SIM_REQ: {
                // The user's card becomes the one in use (profile 0); whether it comes first is
                // kept with the settings.
                simApn = readString(req, 12, 32);
                System.out.println("[camera " + uid + "] switches to the user's SIM card: APN \"" + simApn
                        + "\", the user's card first " + req[4]);
                settings[303] = req[4];
                deviceInfo[351] = 0;
                byte[] reply = new byte[200];
                reply[195] = 0;
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LENS_ZOOM_REQ:
                replies.add(new Reply(type + 1, Packet.intToByteArray_Little(lensZoom)));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_RELAY_ADD_DEVICE_REQ: {
                String child = readString(req, 8, 32);
                if (!childCameras.contains(child)) {
                    childCameras.add(child);
                    new Thread(this::reportOnline).start();
                }
                replies.add(ack(type, req));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_RELAY_REMOVE_DEVICE_REQ: {
                boolean removed = childCameras.remove(readString(req, 8, 32));
                byte[] reply = ack(type, req).data;
                reply[5] = (byte) (removed ? 0 : 1);
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_RELAY_GET_DEVICE_LIST_REQ: {
                // Count at 4, then up to 8 cameras of 24 bytes: UID (20), type, reserved, state (2).
                int count = Math.min(8, childCameras.size());
                byte[] reply = new byte[8 + 8 * 24];
                reply[4] = (byte) count;
                for (int i = 0; i < count; i++) {
                    putString(reply, 8 + i * 24, 20, childCameras.get(i));
                    System.arraycopy(Packet.shortToByteArray_Little((short) 1), 0, reply, 8 + i * 24 + 22, 2);
                }
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECORD_LIST_REQ:
                replies.addAll(recordList(type + 1, Packet.byteArrayToInt_Little(req, 8), Packet.byteArrayToInt_Little(req, 12)));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SNAP_PIC_REQ: {
                snapshot = takePicture();
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(snapshot);
                byte[] name = ("snap_" + Packet.byteArrayToInt_Little(req, 8) + ".jpg").getBytes(StandardCharsets.UTF_8);
                byte[] reply = new byte[16 + name.length];
                reply[4] = 1;
                System.arraycopy(Packet.shortToByteArray_Little((short) name.length), 0, reply, 6, 2);
                System.arraycopy(Packet.intToByteArray_Little(snapshot.length), 0, reply, 8, 4);
                System.arraycopy(Packet.intToByteArray_Little((int) crc.getValue()), 0, reply, 12, 4);
                System.arraycopy(name, 0, reply, 16, name.length);
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DOWNLOAD_FILE_REQ: {
                // file type, start (UTC s), length, event, status; the reply names the card file:
                // path and name lengths, checksum kind (1 MD5), size, MD5 (16), name (32),
                // offset (4), segment size (2), link kind, segment
                int fileType = Packet.byteArrayToInt_Little(req, 8);
                int start = Packet.byteArrayToInt_Little(req, 12);
                byte[] file = hasCardRecordingAt(start) ? cardFile(fileType, req) : new byte[0];
                cardFile = file;
                byte[] name = (Integer.toUnsignedString(start) + (fileType == 1 ? ".jpg" : fileType == 2 ? "_big.jpg" : ".mp4")).getBytes(StandardCharsets.UTF_8);
                byte[] reply = new byte[52];
                reply[6] = (byte) name.length;
                reply[7] = 1;
                System.arraycopy(Packet.intToByteArray_Little(file.length), 0, reply, 8, 4);
                try {
                    System.arraycopy(java.security.MessageDigest.getInstance("MD5").digest(file), 0, reply, 12, 16);
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
                System.arraycopy(name, 0, reply, 28, name.length);
                System.arraycopy(Packet.shortToByteArray_Little((short) SEGMENT), 0, reply, 48, 2);
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FILE_DATA_REQ: {
                // file type, then (card files) start, segment count, offset, length; each segment:
                // start (2 at 5), file type (at 10), segment index (2 at 14), offset (4), length (4), data
                int fileType = Packet.byteArrayToInt_Little(req, 8);
                byte[] file = fileType == 8 ? snapshot : cardFile;
                if (file != null) {
                    int from = fileType == 8 ? 0 : Math.max(0, Packet.byteArrayToInt_Little(req, 20));
                    for (int offset = from; offset < file.length; offset += SEGMENT) {
                        int length = Math.min(SEGMENT, file.length - offset);
                        byte[] reply = new byte[24 + length];
                        if (fileType != 8) {
                            System.arraycopy(req, 12, reply, 5, 2);
                        }
                        reply[10] = (byte) fileType;
                        System.arraycopy(Packet.shortToByteArray_Little((short) (offset / SEGMENT)), 0, reply, 14, 2);
                        System.arraycopy(Packet.intToByteArray_Little(offset), 0, reply, 16, 4);
                        System.arraycopy(Packet.intToByteArray_Little(length), 0, reply, 20, 4);
                        System.arraycopy(file, offset, reply, 24, length);
                        replies.add(new Reply(type + 1, reply));
                    }
                } else {
                    replies.add(ack(type, req));
                }
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LED_LIST_REQ: {
                // supported, on, then single / breathing / running (supported, selected, colour),
                // six colours, three running patterns
                byte[] reply = {1, (byte) petLed[0], 1, 0, 0, 1, 0, 0, 1, 0, 0, 6, 1, 2, 3, 4, 5, 6, 3, 1, 2, 3};
                reply[2 + (petLed[1] - 1) * 3 + 1] = 1;
                reply[2 + (petLed[1] - 1) * 3 + 2] = (byte) petLed[2];
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_LED_CTRL_REQ: {
                int on = Packet.byteArrayToInt_Little(req, 8);
                petLed[0] = on;
                if (on == 1) {
                    petLed[1] = Packet.byteArrayToInt_Little(req, 12);
                    petLed[2] = Packet.byteArrayToInt_Little(req, 16);
                }
                replies.add(new Reply(type + 1, new byte[]{0, (byte) petLed[0], (byte) petLed[1], (byte) petLed[2]}));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CALIBRATION_REQ: {
                // calibration; the status block: result, state, step differences and maxima. The focus
                // lens: step 6 starts it (state 6, running), asked again (step 0) it is done (7).
                // The pan and tilt: step 1 starts it (state 1, running), asked again it has found
                // its ends (2: done for one lens; a second lens then takes 2 -> 3, 4 -> 5 done);
                // step 5 (the app notes it done) is answered with state 0 (idle).
                int step = Packet.byteArrayToInt_Little(req, 8);
                byte[] status = new byte[24];
                status[4] = (byte) (step == 0 ? calibrationNext : step == 2 || step == 4 ? step + 1 : step == 5 ? 0 : step);
                calibrationNext = step == 6 ? 7 : step == 1 ? 2 : calibrationNext;
                replies.add(new Reply(type + 1, status));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_SKILL_LIST_REQ:
                // list status 1: it has skills to offer (the pet car panel shows its skill button then)
                replies.add(new Reply(type + 1, new byte[]{1, (byte) petSkill, 4, 1, 2, 3, 4}));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_SKILL_CTRL_REQ: {
                int start = Packet.byteArrayToInt_Little(req, 8);
                petSkill = start == 1 ? Packet.byteArrayToInt_Little(req, 12) : 0;
                replies.add(new Reply(type + 1, new byte[]{0, (byte) Packet.byteArrayToInt_Little(req, 20), (byte) petSkill}));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_MODE_SET_REQ:
                petMode = Packet.byteArrayToInt_Little(req, 8);
                if (petMode != 1 && petMode != 2) {
                    // the fence guards the pet only while it sits (modes 1 and 2): standard mode
                    // and a walk take it off
                    fenceOn = 0;
                }
                if (req.length >= 84) {
                    petTrackId = readString(req, 20, 64);
                }
                reportOnline();
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_MODE_GET_REQ: {
                // mode at 5, fence on at 6, photo position at 7, track id at 8
                byte[] reply = new byte[20];
                reply[5] = (byte) petMode;
                reply[6] = (byte) fenceOn;
                putString(reply, 8, 12, petTrackId);
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_RECORDER_GPS_REQ: {
                // count at 5, then from 8 one 32-byte point each: latitude, longitude (doubles),
                // time (4), flag 1 (a GPS fix); the reply has room for four points (the pages take
                // a reply of one point's length as empty)
                byte[] reply = new byte[8 + 32 * 4];
                if (petPosition != null) {
                    reply[5] = 1;
                    System.arraycopy(Packet.double2Bytes(petPosition[0]), 0, reply, 8, 8);
                    System.arraycopy(Packet.double2Bytes(petPosition[1]), 0, reply, 16, 8);
                    System.arraycopy(Packet.intToByteArray_Little((int) (System.currentTimeMillis() / 1000)), 0, reply, 24, 4);
                    reply[28] = 1;
                }
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_GNSS_INFO_REQ: {
                // 12-byte head, the 300-byte GNSS block, then 1 when the receiver has a fix
                byte[] reply = new byte[12 + 300 + 1];
                if (petPosition != null) {
                    putString(reply, 12 + 13, 15, String.valueOf(Math.abs(petPosition[0])));
                    putString(reply, 12 + 28, 3, petPosition[0] < 0 ? "S" : "N");
                    putString(reply, 12 + 31, 15, String.valueOf(Math.abs(petPosition[1])));
                    putString(reply, 12 + 46, 3, petPosition[1] < 0 ? "W" : "E");
                    reply[reply.length - 1] = 1;
                }
                replies.add(new Reply(type + 1, reply));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_FENCE_SET_REQ:
                if (req.length >= 40) {
                    fenceOn = Packet.byteArrayToInt_Little(req, 8);
                    fenceAlarm = Packet.byteArrayToInt_Little(req, 12);
                    fenceLatitude = readDouble(req, 16);
                    fenceLongitude = readDouble(req, 24);
                    fenceRadius = readDouble(req, 32);
                }
                reportOnline();
                replies.add(ack(type, req));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PET_FENCE_GET_REQ: {
                // on at 5, alarm mode at 6, centre and radius as little-endian doubles at 8, 16, 24,
                // photo position (32, 33), work mode at 34, track id at 36
                byte[] reply = new byte[48];
                reply[5] = (byte) fenceOn;
                reply[6] = (byte) fenceAlarm;
                System.arraycopy(Packet.double2Bytes(fenceLatitude), 0, reply, 8, 8);
                System.arraycopy(Packet.double2Bytes(fenceLongitude), 0, reply, 16, 8);
                System.arraycopy(Packet.double2Bytes(fenceRadius), 0, reply, 24, 8);
                reply[34] = (byte) petMode;
                putString(reply, 36, 12, petTrackId);
                replies.add(new Reply(type + 1, reply));
                break;
            }
            default:
                replies.add(ack(type, req));
                break;
        }
        return replies;
    }

    /** The card time (UTC seconds) the last play or seek command asked for; 0 before any. */
    private volatile int cardPlayTime;

    void playCardFrom(int utc) {
        cardPlayTime = utc;
    }

    public int cardPlayTime() {
        return cardPlayTime;
    }

    /** Whether the card holds a recording running at utc (seconds): each lasts a minute. */
    public boolean hasCardRecordingAt(int utc) {
        return Integer.toUnsignedLong(utc) % RECORD_INTERVAL < 60 || cardEvents.contains(utc);
    }

    /** Start times (UTC s) of the motion events the camera also recorded on its card. */
    private final List<Integer> cardEvents = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The card holds a one-minute motion recording at every full and half hour. The list of those
     * from start up to end (UTC seconds; one at end is the next day's) goes out in packets of up to RECORDS_PER_PACKET: channel
     * (4), reserved, packet index, packet index, count, total (2), reserved (2), then 8 bytes a
     * recording: start (4), length in seconds (2), event type, status.
     */
    private List<Reply> recordList(int replyType, int start, int end) {
        List<Integer> starts = new ArrayList<>();
        for (long t = ((long) start + RECORD_INTERVAL - 1) / RECORD_INTERVAL * RECORD_INTERVAL; t < end && starts.size() < 0xffff; t += RECORD_INTERVAL) {
            starts.add((int) t);
        }
        for (int t : cardEvents) {
            if (Integer.toUnsignedLong(t) >= Integer.toUnsignedLong(start) && Integer.toUnsignedLong(t) <= Integer.toUnsignedLong(end) && !starts.contains(t)) {
                starts.add(t);
            }
        }
        starts.sort(java.util.Comparator.comparingLong(Integer::toUnsignedLong));
        List<Reply> replies = new ArrayList<>();
        int packets = Math.max(1, (starts.size() + RECORDS_PER_PACKET - 1) / RECORDS_PER_PACKET);
        for (int p = 0; p < packets; p++) {
            int from = p * RECORDS_PER_PACKET;
            int count = Math.min(RECORDS_PER_PACKET, starts.size() - from);
            byte[] reply = new byte[12 + count * 8];
            reply[5] = (byte) p;
            reply[6] = (byte) p;
            reply[7] = (byte) count;
            System.arraycopy(Packet.shortToByteArray_Little((short) starts.size()), 0, reply, 8, 2);
            for (int i = 0; i < count; i++) {
                int at = 12 + i * 8;
                System.arraycopy(Packet.intToByteArray_Little(starts.get(from + i)), 0, reply, at, 4);
                System.arraycopy(Packet.shortToByteArray_Little((short) 60), 0, reply, at + 4, 2);
                reply[at + 6] = 1;
            }
            replies.add(new Reply(replyType, reply));
        }
        return replies;
    }

    /**
     * The camera records a motion event on its card and, with a cloud plan, uploads it to its cloud (the
     * server at cloudBaseUrl): its picture and its video (here one picture a second of the
     * recording, one after another). Gives the server's HTTP status: 200 kept, 403 no cloud
     * service, 404 unknown device.
     */
    public int uploadRecording(String cloudBaseUrl, int startUtc, int seconds) throws java.io.IOException {
        cardEvents.add(startUtc); // its card keeps the event too
        byte[] picture = takePicture();
        java.io.ByteArrayOutputStream video = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < seconds; i++) {
            framesSent++;
            video.write(takePicture());
        }
        double[] at = petPosition;
        String body = "{\"et_utc\":" + startUtc + ",\"seconds\":" + seconds
                + (at == null ? "" : ",\"latitude\":\"" + at[0] + "\",\"longitude\":\"" + at[1] + "\"")
                + ",\"jpg\":\"" + java.util.Base64.getEncoder().encodeToString(picture)
                + "\",\"mp4\":\"" + java.util.Base64.getEncoder().encodeToString(video.toByteArray()) + "\"}";
        return postToCloud(cloudBaseUrl, "recording", body);
    }

    /** The battery, charging (1) and signal level last reported: full, as its frames say, and 4, as its SEI says. */
    private volatile int[] stateReported = {100, 0, 4};

    /** The camera reports its battery (percent, charging or not) and signal level to its cloud. */
    public int reportState(String cloudBaseUrl, int battery, boolean charging, int signal) throws java.io.IOException {
        stateReported = new int[]{battery, charging ? 1 : 0, signal};
        String body = "{\"battery\":" + battery + ",\"battery_flag\":" + charging + ",\"signal\":" + signal + petState() + "}";
        return postToCloud(cloudBaseUrl, "state", body);
    }

    /** A pet tracker's part of its state report: its work mode and its fence (none for other cameras). */
    private synchronized String petState() {
        if (deviceInfo[25] != 25 || petMode < 0 || petMode >= PET_MODES.length) {
            return "";
        }
        return ",\"pet_monitor_work_mode\":\"" + PET_MODES[petMode] + "\",\"fence_info\":{\"is_enabled\":" + (fenceOn == 1)
                + ",\"circle\":{\"latitude\":\"" + fenceLatitude + "\",\"longitude\":\"" + fenceLongitude + "\",\"radius_m\":\"" + fenceRadius + "\"}}";
    }

    /**
     * A pet tracker on a walk sends its GPS fix at utc (seconds) to its cloud as a point of the walk
     * the app started (the track id of the last mode set). Gives the server's HTTP status.
     */
    public int uploadTrackPoint(String cloudBaseUrl, int utc) throws java.io.IOException {
        double[] at = petPosition;
        String body = "{\"track_id\":\"" + petTrackId + "\",\"t\":" + utc + ",\"lat\":\"" + at[0]
                + "\",\"lon\":\"" + at[1] + "\",\"source\":\"device_gps\",\"out_of_fence\":" + outsideFence(at) + "}";
        return postToCloud(cloudBaseUrl, "track", body);
    }

    private int postToCloud(String cloudBaseUrl, String what, String body) throws java.io.IOException {
        return postToCloud(cloudBaseUrl, uid, what, body);
    }

    /** Posts the JSON body to the device's cloud at /camera/{uid}/{what}; gives the HTTP status. */
    public static int postToCloud(String cloudBaseUrl, String uid, String what, String body) throws java.io.IOException {
        return postToCloud(cloudBaseUrl, uid, what, body, answer -> { });
    }

    /** Posts as above; the cloud's answer to an accepted post goes to answer. */
    private static int postToCloud(String cloudBaseUrl, String uid, String what, String body,
                                   java.util.function.Consumer<String> answer) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloudBaseUrl + "/camera/" + uid + "/" + what).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        if (status == 200) {
            try (java.io.InputStream in = c.getInputStream()) {
                answer.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        c.disconnect();
        return status;
    }

    /** Whether the fence is on and the point lies farther from its centre than its radius. */
    private synchronized boolean outsideFence(double[] at) {
        double dLat = Math.toRadians(at[0] - fenceLatitude);
        double dLon = Math.toRadians(at[1] - fenceLongitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(fenceLatitude)) * Math.cos(Math.toRadians(at[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return fenceOn == 1 && 2 * 6371000 * Math.asin(Math.sqrt(h)) > fenceRadius;
    }

    /**
     * A card recording's file: a picture (thumbnail or big picture) of it, or its video (one
     * picture a second of its length, one after another).
     */
    private byte[] cardFile(int fileType, byte[] req) {
        if (fileType == 1 || fileType == 2) {
            return takePicture();
        }
        java.io.ByteArrayOutputStream video = new java.io.ByteArrayOutputStream();
        int seconds = Math.max(1, Math.min(60, Packet.byteArrayToInt_Little(req, 16)));
        for (int i = 0; i < seconds; i++) {
            byte[] picture = takePicture();
            video.write(picture, 0, picture.length);
        }
        return video.toByteArray();
    }

    /** A JPEG of the camera's view: a grey gradient stamped with the frame count. */
    private byte[] takePicture() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 320; x++) {
                int v = (x + y + (int) framesSent) & 0xff;
                image.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The request echoed back under the reply type, result byte 0 (done). */
    private static Reply ack(int type, byte[] req) {
        byte[] reply = req.clone();
        reply[5] = 0;
        return new Reply(type + 1, reply);
    }

    private static void putString(byte[] dst, int offset, int size, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, dst, offset, Math.min(bytes.length, size));
    }

    /** The file at url, or null when it can't be had. */
    private static byte[] fetch(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static String md5Of(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readString(byte[] src, int offset, int size) {
        if (offset >= src.length) {
            return "";
        }
        int end = offset;
        int limit = Math.min(src.length, offset + size);
        while (end < limit && src[end] != 0) {
            end++;
        }
        return new String(src, offset, end - offset, StandardCharsets.UTF_8);
    }
}
