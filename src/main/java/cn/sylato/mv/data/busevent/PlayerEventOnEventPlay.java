/*
 * Carries one int duration fixed at construction; subscribers read it through getMp4Duration, and
 * no setter changes it afterwards.
 */
package cn.sylato.mv.data.busevent;

/**
 * An event video started, with its duration.
 */
public class PlayerEventOnEventPlay {
    private int mp4Duration;

    public PlayerEventOnEventPlay(int mp4Duration) {
        this.mp4Duration = mp4Duration;
    }

    public int getMp4Duration() {
        return mp4Duration;
    }

    @Override
    public String toString() {
        return "PlayerEventOnEventPlay{" + "mp4Duration=" + mp4Duration + "}";
    }
}
