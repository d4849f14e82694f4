// Stand-in for the HeavenTao audio/video processing library (HeavenTao.*, native, not served here):
// an int passed by reference.
package HeavenTao.Data;

public class HTInt {
    public int m_Val;

    public HTInt() {
    }

    public HTInt(int val) {
        m_Val = val;
    }
}
