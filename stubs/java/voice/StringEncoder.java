package voice;

public interface StringEncoder {
}
