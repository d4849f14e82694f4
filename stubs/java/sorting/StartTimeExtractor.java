package sorting;

public class StartTimeExtractor {
}
