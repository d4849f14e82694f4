package com.sylato.IOTC;

import cn.sylato.bean.DeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IOTC library's Wi-Fi pairing (com.sylato.IOTC.WiFiDirectConfig). Pairing opens
 * a UDP socket on this machine whose address and port go into the QR code the camera reads; a
 * camera that joined the Wi-Fi announces its UID to that socket (P4PCamera.announcePairing), and
 * each listener hears status 1 with a DeviceInfo carrying that UID. Pairing stops after its
 * timeout or StopConfig.
 */
public class WiFiDirectConfig {
    private static final CopyOnWriteArrayList<IRegisterUBIAListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile DatagramSocket socket;

    public static void registerUBICListener(IRegisterUBIAListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterUBICListener(IRegisterUBIAListener listener) {
        LISTENERS.remove(listener);
    }

    /** Starts pairing for ssid/key; returns 0, or -1 when the socket can't be opened. */
    public static synchronized int StartnetConfig(String uid, String ssid, String key, int timeoutMs, int mode) {
        StopConfig();
        try {
            DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            s.setSoTimeout(timeoutMs);
            socket = s;
            Thread receiver = new Thread(() -> receive(s), "WiFiDirectConfig");
            receiver.setDaemon(true);
            receiver.start();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void receive(DatagramSocket s) {
        byte[] buffer = new byte[128];
        try {
            while (!s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                DeviceInfo found = new DeviceInfo();
                found.UID = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                for (IRegisterUBIAListener listener : LISTENERS) {
                    listener.CallbackNetConfigStatus(1, 0, found, 0);
                }
            }
        } catch (IOException e) {
            s.close();
        }
    }

    public static synchronized void StopConfig() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** The pairing socket's port, 0 while pairing is off. */
    public static short GetSocketSrcPort() {
        DatagramSocket s = socket;
        return s == null || s.isClosed() ? 0 : (short) s.getLocalPort();
    }

    /** The pairing socket's IPv4 address in host order (127.0.0.1 is 0x7f000001), 0 while off. */
    public static int GetSocketSrcIPAddr() {
        DatagramSocket s = socket;
        if (s == null) {
            return 0;
        }
        byte[] a = s.getLocalAddress().getAddress();
        return (a[0] & 0xff) << 24 | (a[1] & 0xff) << 16 | (a[2] & 0xff) << 8 | (a[3] & 0xff);
    }
}
