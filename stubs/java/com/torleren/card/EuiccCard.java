/*
 * Answers the LPA's command APDUs from two in-memory lists, installed profiles and offered orders,
 * and hands out profiles with none of the cryptography of a real eUICC and SM-DP+: no
 * certificates, signatures, keys or encrypted package are made or checked.
 */
package com.torleren.card;

import com.torleren.agent.ApduData;
import com.torleren.agent.CommandApdu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the eSIM card (an eUICC, GSMA SGP.22) that the red-card camera carries, together
 * with the profile server (SM-DP+) its activation codes point to. It answers the command APDUs
 * the LPA sends (hex in, response hex with status word out, as AT+CSIM carries them):
 * SELECT of the ISD-R, then ES10 commands in STORE DATA blocks: GetEID (BF3E), profile list
 * (BF2D), enable (BF31), disable (BF32), delete (BF33), memory reset (BF64), and a download:
 * challenge (BF2E), authenticate server (BF38, with the activation code's matching ID and
 * address), prepare download (BF21, with the SHA-256 of the confirmation code if the order has
 * one) and load the bound profile package (BF36), answered by the installation result (BF37).
 * A download succeeds only for a matching ID offered with offerProfile; an unknown one is refused
 * at server authentication.
 */
public class EuiccCard {
    public static final String ISD_R_AID = "A0000005591010FFFFFFFF8900000100";

    private static final class Profile {
        final String iccid;
        final int profileClass;
        final String name;
        boolean enabled;

        Profile(String iccid, int profileClass, String name, boolean enabled) {
            this.iccid = iccid;
            this.profileClass = profileClass;
            this.name = name;
            this.enabled = enabled;
        }
    }

    private static final class Order {
        final String confirmationCode;
        final String iccid;
        final String name;

        Order(String confirmationCode, String iccid, String name) {
            this.confirmationCode = confirmationCode;
            this.iccid = iccid;
            this.name = name;
        }
    }

    private final String eid;
    private final List<Profile> profiles = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final StringBuilder storeData = new StringBuilder();
    private boolean isdrSelected;
    private String challenge;
    private String transactionId;
    private Order session;
    private boolean prepared;

    public EuiccCard(String eid) {
        this.eid = eid;
    }

    /** A profile already installed; profileClass 0 test, 1 provisioning, 2 operational. */
    public synchronized void addProfile(String iccid, int profileClass, String name, boolean enabled) {
        if (enabled) {
            for (Profile p : profiles) p.enabled = false;
        }
        profiles.add(new Profile(iccid, profileClass, name, enabled));
    }

    /** An operational profile the server holds for matchingId (confirmationCode may be null). */
    public synchronized void offerProfile(String matchingId, String confirmationCode, String iccid, String name) {
        orders.put(matchingId, new Order(confirmationCode, iccid, name));
    }

    /** ICCID to state (0 disabled, 1 enabled) of each installed profile, in card order. */
    public synchronized Map<String, Integer> profileStates() {
        Map<String, Integer> states = new LinkedHashMap<>();
        for (Profile p : profiles) states.put(p.iccid, p.enabled ? 1 : 0);
        return states;
    }

    /**
     * The same as an AT command, as the camera's modem takes it from the app over BLE:
     * AT+CSIM=<length>,"<apdu>" is answered +CSIM: <length>,"<response>" (3GPP TS 27.007).
     */
    public String atCsim(String atCommand) {
        int start = atCommand.indexOf('"');
        int end = atCommand.lastIndexOf('"');
        if (!atCommand.startsWith("AT+CSIM=") || start < 0 || end <= start) return "ERROR";
        String response = transmit(atCommand.substring(start + 1, end));
        return "+CSIM: " + response.length() + ",\"" + response + "\"";
    }

    public synchronized String transmit(String apduHex) {
        CommandApdu apdu = CommandApdu.Parser.INSTANCE.parse(ApduData.ApduFactory.INSTANCE.of(apduHex.trim()), 3);
        if (apdu == null) return "6700";
        switch (apdu.getIns()) {
            case 0xA4:
                isdrSelected = apdu.getP1() == 0x04 && ISD_R_AID.equals(apdu.getData().toString());
                return isdrSelected ? tlv("6F", tlv("84", ISD_R_AID)) + "9000" : "6A82";
            case 0xE2:
                if (!isdrSelected) return "6985";
                if (apdu.getP2() == 0) storeData.setLength(0);
                storeData.append(apdu.getData().toString());
                if ((apdu.getP1() & 0x80) == 0) return "9000";
                String command = storeData.toString();
                storeData.setLength(0);
                String answer = es10(command);
                return answer == null ? "6A80" : answer + "9000";
            default:
                // Only SELECT and STORE DATA are served; a real UICC also takes commands such as
                // MANAGE CHANNEL and STATUS, which get 6D00 here.
                return "6D00";
        }
    }

    private String es10(String command) {
        List<String[]> top = parse(command);
        if (top.isEmpty()) return null;
        String tag = top.get(0)[0];
        String body = top.get(0)[1];
        switch (tag) {
            case "BF3E":
                return tlv("BF3E", tlv("5A", eid));
            // Any search criteria or tag list in the request are ignored, and every profile is
            // listed with the same four fields.
            case "BF2D": {
                StringBuilder list = new StringBuilder();
                for (Profile p : profiles) {
                    list.append(tlv("E3", tlv("5A", bcd(p.iccid)) + tlv("9F70", p.enabled ? "01" : "00")
                            + tlv("95", String.format("%02X", p.profileClass)) + tlv("92", utf8(p.name))));
                }
                return tlv("BF2D", tlv("A0", list.toString()));
            }
            case "BF31":
                return result("BF31", enable(find(body, "A0", "5A")));
            case "BF32":
                return result("BF32", disable(find(body, "A0", "5A")));
            case "BF33":
                return result("BF33", delete(find(body, "5A")));
            // The reset options in the request are ignored, so every profile except provisioning
            // ones is deleted, whatever the LPA asked for.
            case "BF64":
                profiles.removeIf(p -> p.profileClass != 1);
                return result("BF64", 0);
            case "BF2E":
                challenge = randomHex();
                return tlv("BF2E", tlv("80", challenge));
            case "BF38":
                return authenticateServer(body);
            case "BF21":
                return prepareDownload(body);
            case "BF36":
                return loadBoundProfilePackage(body);
            default:
                return null;
        }
    }

    private int enable(String bcdIccid) {
        Profile target = profile(bcdIccid);
        if (target == null) return 1;
        if (target.enabled) return 2;
        for (Profile p : profiles) p.enabled = false;
        target.enabled = true;
        return 0;
    }

    private int disable(String bcdIccid) {
        Profile target = profile(bcdIccid);
        if (target == null) return 1;
        if (!target.enabled) return 2;
        target.enabled = false;
        return 0;
    }

    private int delete(String bcdIccid) {
        Profile target = profile(bcdIccid);
        if (target == null) return 1;
        if (target.enabled) return 2;
        profiles.remove(target);
        return 0;
    }

    /**
     * A real eUICC verifies the SM-DP+ certificate and signature here and answers with its own
     * signed data; this checks only the echoed challenge and the matching ID and returns a bare
     * transaction id.
     */
    private String authenticateServer(String body) {
        String matchingId = text(find(body, "80"));
        String offered = find(body, "82");
        session = null;
        prepared = false;
        if (challenge == null || !challenge.equals(offered)) return error("BF38", 6);
        Order order = orders.get(matchingId);
        if (order == null) return error("BF38", 127);
        session = order;
        transactionId = randomHex();
        challenge = null;
        return tlv("BF38", tlv("A0", tlv("80", transactionId)));
    }

    /**
     * No SM-DP+ signature is checked, and no one-time key pair or signed reply is produced, unlike
     * a real PrepareDownload.
     */
    private String prepareDownload(String body) {
        if (session == null || !transactionId.equals(find(body, "80"))) return error("BF21", 5);
        String cc = session.confirmationCode;
        if (cc != null && !cc.isEmpty() && !sha256(cc).equals(find(body, "81"))) return error("BF21", 127);
        prepared = true;
        return tlv("BF21", tlv("A0", tlv("80", transactionId)));
    }

    /**
     * Nothing of the package is read but its transaction id: the installed profile comes from the
     * offer, with no decryption or profile elements handled as on a real card.
     */
    private String loadBoundProfilePackage(String body) {
        String tx = find(body, "80");
        Order order = session;
        boolean ok = order != null && prepared && transactionId.equals(tx) && profile(bcd(order.iccid)) == null;
        session = null;
        prepared = false;
        if (!ok) {
            return tlv("BF37", tlv("BF27", tlv("80", tx == null ? "" : tx) + tlv("A2", tlv("A1", tlv("81", "7F")))));
        }
        profiles.add(new Profile(order.iccid, 2, order.name, false));
        orders.values().remove(order);
        return tlv("BF37", tlv("BF27", tlv("80", tx) + tlv("5A", bcd(order.iccid)) + tlv("A2", tlv("A0", ""))));
    }

    private Profile profile(String bcdIccid) {
        if (bcdIccid == null) return null;
        for (Profile p : profiles) {
            if (bcd(p.iccid).equals(bcdIccid)) return p;
        }
        return null;
    }

    private static String result(String tag, int code) {
        return tlv(tag, tlv("80", String.format("%02X", code)));
    }

    private static String error(String tag, int code) {
        return tlv(tag, tlv("02", String.format("%02X", code)));
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String utf8(String text) {
        return hex((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(String hexText) {
        if (hexText == null) return null;
        byte[] b = new byte[hexText.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hexText.substring(i * 2, i * 2 + 2), 16);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** ICCID digits nibble-swapped and padded with F to 10 bytes, as the card stores them. */
    private static String bcd(String iccid) {
        StringBuilder digits = new StringBuilder(iccid.toUpperCase());
        while (digits.length() < 20) digits.append('F');
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 20; i += 2) out.append(digits.charAt(i + 1)).append(digits.charAt(i));
        return out.toString();
    }

    private static String tlv(String tag, String value) {
        int len = value.length() / 2;
        String l = len < 0x80 ? String.format("%02X", len) : len < 0x100 ? String.format("81%02X", len) : String.format("82%04X", len);
        return tag + l + value;
    }

    /** The value under the path of nested tags, or null. */
    private static String find(String hex, String... path) {
        String current = hex;
        for (String tag : path) {
            String next = null;
            for (String[] t : parse(current)) {
                if (t[0].equals(tag)) {
                    next = t[1];
                    break;
                }
            }
            if (next == null) return null;
            current = next;
        }
        return current;
    }

    private static List<String[]> parse(String hex) {
        List<String[]> out = new ArrayList<>();
        int i = 0;
        while (i + 4 <= hex.length()) {
            int start = i;
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            if ((b & 0x1F) == 0x1F) {
                do {
                    b = Integer.parseInt(hex.substring(i, i + 2), 16);
                    i += 2;
                } while ((b & 0x80) != 0);
            }
            String tag = hex.substring(start, i);
            int len = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = Integer.parseInt(hex.substring(i, i + n * 2), 16);
                i += n * 2;
            }
            if (i + len * 2 > hex.length()) break;
            out.add(new String[]{tag, hex.substring(i, i + len * 2)});
            i += len * 2;
        }
        return out;
    }
}
