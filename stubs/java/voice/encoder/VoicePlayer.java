package voice.encoder;

public class VoicePlayer {
}
