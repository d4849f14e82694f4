package cn.sylato.util;

import voice.encoder.VoicePlayer;

/**
 * The one sound-wave player of the app, shared by the pairing screens so only one plays.
 */
public class MyVoicePlayer extends VoicePlayer {
    private static final MyVoicePlayer INSTANCE = new MyVoicePlayer();

    private MyVoicePlayer() {
    }

    public static MyVoicePlayer getInstance() {
        return INSTANCE;
    }
}
