package cn.sylato.mv.data.busevent;

/**
 * The map type chosen for the pet map.
 */
public class PlayerEventOnGetPetMapType {
    private int type;

    public PlayerEventOnGetPetMapType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PlayerEventOnGetPetMapType{" + "type=" + type + "}";
    }
}
