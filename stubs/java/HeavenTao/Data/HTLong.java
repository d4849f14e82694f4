// Stand-in for the HeavenTao audio/video processing library (HeavenTao.*, native, not served here):
// a long passed by reference.
package HeavenTao.Data;

public class HTLong {
    public long m_Val;

    public HTLong() {
    }

    public HTLong(long val) {
        m_Val = val;
    }
}
