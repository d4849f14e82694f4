package com.sylato.g726;

/**
 * Stand-in for the native G.726 codec (com.sylato.g726.G726Codec) used for talk audio. It codes
 * 16-bit little-endian PCM to 4-bit IMA ADPCM, the same 4 bits per sample as G.726-32, two samples
 * per output byte; it is not bit-exact G.726.
 */
public class G726Codec {
    private static final int[] STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97,
            107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724,
            796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026,
            4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
            20350, 22385, 24623, 27086, 29794, 32767};
    private static final int[] INDEX_ADJUST = {-1, -1, -1, -1, 2, 4, 6, 8};

    /** Codes pcmLength bytes of PCM into out; returns the number of bytes written. */
    public static int encode(byte[] pcm, int pcmLength, byte[] out, int outLength) {
        int predicted = 0;
        int index = 0;
        int written = 0;
        int samples = Math.min(pcmLength / 2, outLength * 2);
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            int step = STEPS[index];
            int diff = sample - predicted;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            int delta = step >> 3;
            if (diff >= step) {
                code |= 4;
                diff -= step;
                delta += step;
            }
            if (diff >= step >> 1) {
                code |= 2;
                diff -= step >> 1;
                delta += step >> 1;
            }
            if (diff >= step >> 2) {
                code |= 1;
                delta += step >> 2;
            }
            predicted += (code & 8) != 0 ? -delta : delta;
            predicted = Math.max(-32768, Math.min(32767, predicted));
            index = Math.max(0, Math.min(STEPS.length - 1, index + INDEX_ADJUST[code & 7]));
            if ((i & 1) == 0) {
                out[written] = (byte) code;
            } else {
                out[written] |= (byte) (code << 4);
                written++;
            }
        }
        return (samples & 1) == 0 ? written : written + 1;
    }
}
