/*
 * Stand-in: the Bluetooth LE side of a camera or relay router, which can't be had here. It
 * advertises the F1 frame the app scans for, offers the provisioning GATT service (0000ff20: ff21
 * written and read, ff22 notifying) and answers each frame the app writes with the frame the app
 * then reads back: its device info, the result of the Wi-Fi credentials (sent plain, 0xf2, or
 * signed and XOR-encrypted with its password, 0xd1), the bind result, the relay router's UID, the Wi-Fi networks a relay sees, and
 * for a red-card camera its modem's IMEI, the switch to its eSIM, its eSIM's country and the AT+CSIM commands passed to its eSIM card. It
 * joins only a Wi-Fi it can see (any, if none is listed) with that Wi-Fi's password, and once on a
 * network binds itself with the add code at its cloud; a camera set to refuse links drops each
 * connection.
 */
package stubs.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.sylato.p4p.P4PCamera;
import com.torleren.card.EuiccCard;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BleCamera {
    public static final UUID SERVICE = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_OUT = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_NOTIFY = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MAGIC = 2121109855;

    public final String uid;
    public final String password;
    public final int deviceType;
    public final boolean is4G;
    public final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic dataOut = new BluetoothGattCharacteristic(DATA_OUT,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
    public final BluetoothGattCharacteristic dataNotify = new BluetoothGattCharacteristic(DATA_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    /** Wi-Fi networks in range, name to password; empty: any network joins. */
    public final Map<String, String> networksInRange = new HashMap<>();
    public volatile boolean refuseConnections;
    /** A relay router (type 100) tells in its device info whether its network cable is in. */
    public volatile boolean cablePlugged = true;
    public volatile String wifiSsid;
    public volatile String wifiPassword;
    public volatile String bindToken;
    public volatile String routerUid;
    /** Its cloud took its bind: it then advertises itself as bound (with what keeps it off its Wi-Fi). */
    public volatile boolean bound;
    public final String imei = "860000000000001";
    /** The eSIM card a red-card camera carries (see {@link #insertCard}). */
    public volatile EuiccCard card;
    private volatile String eid;
    /** The network state it advertises (0 online; 23 its eSIM's service number expired, see BleAddStatePolicy). */
    public volatile int netStatus;
    /** The card slot in use, as its 4G device info tells it: 0 the SIM card, 1 the eSIM. */
    public volatile int simIndex;
    /** The country its eSIM's network is set to (the code the app sends), -1 none set. */
    public volatile int country = -1;
    /** 0 joined, 12 no such Wi-Fi, 13 wrong password, -1 no credentials yet. */
    private volatile int joinResult = -1;

    public BleCamera(String uid, String password, int deviceType, boolean is4G) {
        this.uid = uid;
        this.password = password;
        this.deviceType = deviceType;
        this.is4G = is4G;
        dataNotify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(dataOut);
        service.addCharacteristic(dataNotify);
    }

    public EuiccCard insertCard(String eid) {
        this.eid = eid;
        card = new EuiccCard(eid);
        return card;
    }

    /** The raw scan record: one manufacturer AD structure holding the F1 frame (bound or not, error 1 no such Wi-Fi, 2 wrong password). */
    public byte[] advertisement() {
        ByteBuffer record = ByteBuffer.allocate(26);
        record.put((byte) 25).put((byte) 0xff).put((byte) 0xf1).put((byte) 2);
        record.put(Arrays.copyOf(uid.getBytes(StandardCharsets.US_ASCII), 6));
        record.putInt(MAGIC).putShort((short) 1).put((byte) deviceType);
        record.put((byte) (bound ? 1 : 0)).put((byte) netStatus).put((byte) 0).putShort((short) 0);
        record.put((byte) 0).put((byte) (!bound ? 0 : joinResult == 12 ? 1 : joinResult == 13 ? 2 : 0)).put((byte) 4).put((byte) 100);
        return record.array();
    }

    /**
     * The callback the phone's GATT client gets once linked to this device: each write of the app
     * is answered into the characteristic the app reads next. {@link Link#open} reports the link.
     */
    public Link answering(BluetoothGattCallback app) {
        return new Link(app);
    }

    public class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        /** The radio link comes up, or drops at once when the device refuses links. */
        public void open(BluetoothGatt gatt) {
            if (refuseConnections) {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == dataOut && status == BluetoothGatt.GATT_SUCCESS) {
                characteristic.setValue(answer(characteristic.getValue()));
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Android hands GATT callbacks over one at a time: the discovery comes after the link's callback returned
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }
    }

    /** The frame the device answers to one frame the app wrote. */
    public byte[] answer(byte[] frame) {
        switch (frame[0] & 0xff) {
            case 0xfe:
                return deviceInfo();
            case 0xf2:
                bindToken = new String(frame, 6, 5, StandardCharsets.US_ASCII);
                int ssidLength = frame[11] & 0xff;
                join(new String(frame, 12, ssidLength, StandardCharsets.UTF_8),
                        new String(frame, 13 + ssidLength, frame[12 + ssidLength] & 0xff, StandardCharsets.UTF_8));
                bindItself();
                return frame((byte) 0xf3, (byte) 2, (byte) 0, (byte) 0);
            case 0xf8:
            case 0xfa:
                if ((frame[0] & 0xff) == 0xfa) {
                    bindToken = new String(frame, 6, 5, StandardCharsets.US_ASCII);
                    joinResult = 0;
                    bindItself();
                }
                short error = (short) Math.max(joinResult, 0);
                return frame((byte) 0xf7, (byte) 2, (byte) (joinResult == 0 ? 0 : -1),
                        (byte) (error >> 8), (byte) error, (byte) 0, (byte) 0);
            case 0xd1:
                byte[] plain = decrypt(frame);
                if (plain != null && (plain[0] & 0xff) == 0xc3) {
                    int length = plain[2] & 0xff;
                    join(new String(plain, 3, length, StandardCharsets.UTF_8),
                            new String(plain, 4 + length, plain[3 + length] & 0xff, StandardCharsets.UTF_8));
                }
                return frame((byte) 0xd2, (byte) 2, (byte) 0, (byte) (plain == null ? -1 : 0), (byte) (plain == null ? -1 : 0));
            case 0xe1: {
                // a relay's Wi-Fi scan, the segment asked for (100 bytes each): per network its
                // length (2 + name), quality, channel and name
                ByteBuffer seen = ByteBuffer.allocate(800);
                for (String ssid : networksInRange.keySet()) {
                    byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
                    seen.put((byte) (name.length + 2)).put((byte) 80).put((byte) 6).put(name);
                }
                byte[] segment = new byte[105];
                segment[0] = (byte) 0xe2;
                segment[1] = 2;
                segment[2] = (byte) networksInRange.size();
                segment[3] = (byte) Math.max(1, (seen.position() + 99) / 100);
                segment[4] = frame[2];
                System.arraycopy(seen.array(), 100 * frame[2], segment, 5, 100);
                return frame(segment);
            }
            case 0xe3:
                routerUid = new String(frame, 3, 20, StandardCharsets.US_ASCII).trim();
                return frame((byte) 0xe4, (byte) 2, (byte) 0, (byte) 1);
            case 0xe7:
                String at = new String(frame, 3, frame.length - 4, StandardCharsets.UTF_8);
                String reply = card == null ? "ERROR" : card.atCsim(at);
                return frame(concat(new byte[]{(byte) 0xe8, 2, frame[2], (byte) (card == null ? 1 : 0), 1, 1},
                        reply.getBytes(StandardCharsets.UTF_8)));
            case 0xd5:
                // switch the card in use: 2 the eSIM (slot index 1), else the SIM card
                simIndex = frame[3] == 2 ? 1 : 0;
                return frame((byte) 0xd6, (byte) 2, (byte) 0, (byte) 0);
            case 0xd9:
                // country of the eSIM: 1 sets it (then asks to be queried, 20), 2 queries it (0 once set)
                if (frame[3] == 1) {
                    country = frame[4] & 0xff;
                    return frame((byte) 0xda, (byte) 2, (byte) 0, (byte) 20);
                }
                return frame((byte) 0xda, (byte) 2, (byte) 0, (byte) (country >= 0 ? 0 : 20));
            case 0xe9:
                return frame(concat(new byte[]{(byte) 0xea, 2, 0, 0}, imei.getBytes(StandardCharsets.US_ASCII)));
            case 0xeb:
                byte[] reason = new byte[59];
                reason[0] = (byte) 0xec;
                reason[1] = 2;
                byte[] eidBytes = (eid == null ? "" : eid).getBytes(StandardCharsets.US_ASCII);
                reason[5] = (byte) eidBytes.length;
                System.arraycopy(eidBytes, 0, reason, 6, Math.min(32, eidBytes.length));
                reason[38] = (byte) Math.min(20, uid.length());
                System.arraycopy(uid.getBytes(StandardCharsets.US_ASCII), 0, reason, 39, Math.min(20, uid.length()));
                return frame(reason);
            default:
                return frame.clone();
        }
    }

    /**
     * Once on a network with the add code, the device binds itself to the account that asked for
     * the code at its cloud (the server at the cloud.server.url setting, when one is set), telling
     * its password, model, type and, for a relay camera, the router it joined.
     */
    private void bindItself() {
        String cloud = System.getProperty("cloud.server.url");
        String token = bindToken;
        if (cloud == null || token == null || joinResult != 0) {
            return;
        }
        new Thread(() -> {
            try {
                // a repeated bind (the code already used) leaves it bound
                if (200 == P4PCamera.postToCloud(cloud, uid, "bind", "{\"token\":\"" + token + "\",\"login_pwd\":\"" + password + "\",\"model_num\":\"1\",\"dev_type\":" + deviceType
                        + (routerUid == null ? "" : ",\"router_uid\":\"" + routerUid + "\"") + "}")) {
                    bound = true;
                }
            } catch (java.io.IOException e) {
                // no cloud reachable: the device stays unbound
            }
        }).start();
    }

    /** The Wi-Fi network now takes this password: a device on it with another one loses it. */
    public void networkChanged(String ssid, String key) {
        networksInRange.put(ssid, key);
        if (ssid.equals(wifiSsid) && !key.equals(wifiPassword)) {
            joinResult = 13;
        }
    }

    private void join(String ssid, String key) {
        wifiSsid = ssid;
        wifiPassword = key;
        if (networksInRange.isEmpty()) {
            joinResult = 0;
        } else if (!networksInRange.containsKey(ssid)) {
            joinResult = 12;
        } else {
            joinResult = networksInRange.get(ssid).equals(key) ? 0 : 13;
        }
    }

    /** Device info: the Wi-Fi layout (52 bytes, UID at 31) or the 4G one (UID at 26, ICCID after it). */
    private byte[] deviceInfo() {
        byte[] id = Arrays.copyOf(uid.getBytes(StandardCharsets.US_ASCII), 20);
        byte[] info = new byte[is4G ? 110 : 52];
        info[0] = (byte) 0xff;
        info[1] = 2;
        info[14] = (byte) (deviceType == 100 ? (cablePlugged ? 1 : 2) : 4);
        if (is4G) {
            info[25] = 4;
            System.arraycopy(id, 0, info, 26, 20);
            System.arraycopy(Arrays.copyOf("89860000000000000001".getBytes(StandardCharsets.US_ASCII), 20), 0, info, 46, 20);
            info[83] = (byte) simIndex;
        } else {
            System.arraycopy(id, 0, info, 31, 20);
        }
        return info;
    }

    /** Checks the HMAC-SHA1 over nonce and message and undoes the XOR, both keyed by MD5 of the password. */
    private byte[] decrypt(byte[] frame) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] signature = Arrays.copyOfRange(frame, 2, 22);
            byte[] nonce = Arrays.copyOfRange(frame, 22, 30);
            byte[] plain = Arrays.copyOfRange(frame, 31, 31 + (frame[30] & 0xff));
            for (int i = 0; i < plain.length; i++) {
                plain[i] ^= key[i % key.length];
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            mac.update(nonce);
            return MessageDigest.isEqual(signature, mac.doFinal(plain)) ? plain : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    private static byte[] frame(byte... bytes) {
        byte[] frame = Arrays.copyOf(bytes, bytes.length + 1);
        int check = 0;
        for (byte b : bytes) {
            check ^= b;
        }
        frame[bytes.length] = (byte) ~check;
        return frame;
    }
}
