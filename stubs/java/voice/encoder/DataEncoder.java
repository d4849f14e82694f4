// Stand-in for the sound-wave pairing library (voice.*, not served here):
// encodes text into a string of tone symbols: each byte becomes two hex digits (0-9a-f), and a
// digit equal to the one before it becomes 'r' (repeat) so no tone follows itself.
package voice.encoder;

import java.nio.charset.StandardCharsets;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder stringEncoder;

    public static synchronized void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static String encodeString(String text) {
        StringEncoder encoder;
        synchronized (DataEncoder.class) {
            encoder = stringEncoder;
        }
        byte[] bytes = encoder != null ? encoder.string2Bytes(text) : text.getBytes(StandardCharsets.UTF_8);
        if (bytes == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(bytes.length * 2);
        char last = 0;
        for (byte b : bytes) {
            for (char c : new char[]{Character.forDigit((b >> 4) & 0xf, 16), Character.forDigit(b & 0xf, 16)}) {
                out.append(c == last ? 'r' : c);
                last = c;
            }
        }
        return out.toString();
    }
}
