package voice.encoder;

public class DataEncoder {
}
