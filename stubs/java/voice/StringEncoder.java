// Stand-in for the sound-wave pairing library (voice.*, not served here):
// turns text into bytes and back.
package voice;

public interface StringEncoder {
    String bytes2String(byte[] bytes, int offset, int length);

    byte[] string2Bytes(String value);
}
