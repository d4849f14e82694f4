package HeavenTao.Media;

public class MediaPocsThrd {
}
