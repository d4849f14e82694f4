package cn.sylato.bean;

/**
 * A camera paired to a relay router, as the router lists it: uid, name, pairing state and type.
 */
public class BoxBell {
    public String uid;
    public String name;
    public int state;
    public int type;

    public BoxBell(String uid, String name, int state, int type) {
        this.uid = uid;
        this.name = name;
        this.state = state;
        this.type = type;
    }
}
