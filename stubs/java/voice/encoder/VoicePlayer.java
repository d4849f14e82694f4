// Stand-in for the sound-wave pairing library (voice.*, not served here):
// plays an encoded symbol string as tones: a start tone (frequency 0), one tone per symbol
// (0-f: frequencies 1-16, 'r': 17), an end tone (18); each tone lasts 50 ms. The string is
// played playCount times with muteIntervalMs of silence between; stop ends it.
package voice.encoder;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

public class VoicePlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 50;

    private int[] freqs = new int[19];
    private volatile boolean stopped = true;
    private Thread playThread;

    public synchronized void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public boolean isStopped() {
        return stopped;
    }

    public synchronized void play(String text, int playCount, int muteIntervalMs) {
        stop();
        stopped = false;
        int[] tones = toneSequence(text);
        playThread = new Thread(() -> run(tones, playCount, muteIntervalMs), "voice-player");
        playThread.start();
    }

    private int[] toneSequence(String text) {
        int[] tones = new int[text.length() + 2];
        tones[0] = freqs[0];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int symbol = c == 'r' ? 17 : Character.digit(c, 16) + 1;
            tones[i + 1] = freqs[Math.max(1, Math.min(symbol, freqs.length - 2))];
        }
        tones[tones.length - 1] = freqs[freqs.length - 1];
        return tones;
    }

    private void run(int[] tones, int playCount, int muteIntervalMs) {
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        short[] pcm = new short[tones.length * toneSamples];
        for (int t = 0; t < tones.length; t++) {
            for (int i = 0; i < toneSamples; i++) {
                pcm[t * toneSamples + i] = (short) (Math.sin(2 * Math.PI * tones[t] * i / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
            }
        }
        // 16-bit little-endian samples, written as bytes.
        byte[] bytes = new byte[pcm.length * 2];
        java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setBufferSizeInBytes(pcm.length * 2)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        try {
            track.play();
            for (int n = 0; n < playCount && !stopped; n++) {
                track.write(bytes, 0, bytes.length);
                Thread.sleep(muteIntervalMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            track.stop();
            track.release();
            stopped = true;
        }
    }

    public synchronized void stop() {
        stopped = true;
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }
}
