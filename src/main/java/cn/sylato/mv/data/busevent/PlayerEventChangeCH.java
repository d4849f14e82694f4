/*
 * Carries the stream index to switch the live stream to. It is fixed at construction and read
 * through its getter.
 */
package cn.sylato.mv.data.busevent;

/**
 * Switch the live stream to another stream index.
 */
public class PlayerEventChangeCH {
    private int streamindex;

    public PlayerEventChangeCH(int streamindex) {
        this.streamindex = streamindex;
    }

    public int getStreamindex() {
        return streamindex;
    }

    @Override
    public String toString() {
        return "PlayerEventChangeCH{" + "streamindex=" + streamindex + "}";
    }
}
