// Stand-in for the SoundTouch voice changer (net.surina.soundtouch, native, not served here): a
// delay-line pitch shifter for 16-bit little-endian mono PCM; the output is as long as the input.
package net.surina.soundtouch;

public class SoundTouch {
    public static final float PITCH_UP = 6f;
    public static final float PITCH_DOWN = -6f;

    private static final int WINDOW = 1024;

    private final float[] history = new float[WINDOW * 2];
    private int writePos;
    private double phase;
    private double ratio = 1.0;
    private boolean closed;

    public synchronized void setPitchSemiTones(float semitones) {
        ratio = Math.pow(2.0, semitones / 12.0);
    }

    /**
     * Shifts inLength bytes of PCM from in into out and returns the number of bytes written: the
     * input length, or less when out (or outCapacity) is smaller; 0 after close.
     */
    public synchronized int processSamples(byte[] out, int outCapacity, byte[] in, int inLength) {
        if (closed) {
            return 0;
        }
        int bytes = Math.min(inLength, Math.min(in.length, Math.min(out.length, Math.max(outCapacity, 0)))) & ~1;
        for (int i = 0; i < bytes; i += 2) {
            float sample = (short) ((in[i] & 0xff) | (in[i + 1] << 8));
            history[writePos] = sample;
            phase += 1.0 - ratio;
            while (phase < 0) {
                phase += WINDOW;
            }
            while (phase >= WINDOW) {
                phase -= WINDOW;
            }
            double d1 = phase;
            double d2 = (phase + WINDOW / 2.0) % WINDOW;
            double g1 = 1.0 - Math.abs(d1 - WINDOW / 2.0) / (WINDOW / 2.0);
            double v = read(d1) * g1 + read(d2) * (1.0 - g1);
            int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
            out[i] = (byte) s;
            out[i + 1] = (byte) (s >> 8);
            writePos = (writePos + 1) % history.length;
        }
        return bytes;
    }

    private float read(double delay) {
        double pos = writePos - delay;
        while (pos < 0) {
            pos += history.length;
        }
        int i0 = (int) pos % history.length;
        int i1 = (i0 + 1) % history.length;
        float frac = (float) (pos - Math.floor(pos));
        return history[i0] * (1 - frac) + history[i1] * frac;
    }

    public synchronized void close() {
        closed = true;
    }
}
