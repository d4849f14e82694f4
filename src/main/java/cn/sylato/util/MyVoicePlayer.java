package cn.sylato.util;

import voice.encoder.VoicePlayer;

/**
 * The app's one sound-wave player, shared by the pairing page that plays the Wi-Fi data and the
 * pages that stop it when they leave.
 */
public class MyVoicePlayer {
    private static VoicePlayer instance;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }
}
