package cn.sylato.player.bean;

/**
 * The electronic fence last sent to a pet tracker: on/off, alarm mode, centre (GPS degrees) and
 * radius in metres; compared with the page's edits to tell whether they must be sent again.
 */
public class PetEleFanceInfoBean {
    public final int operation;
    public final int alarmMode;
    public final double latitude;
    public final double longitude;
    public final double radius;

    public PetEleFanceInfoBean(int operation, int alarmMode, double latitude, double longitude, double radius) {
        this.operation = operation;
        this.alarmMode = alarmMode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public boolean isDataSame(int operation, int alarmMode, double latitude, double longitude, double radius) {
        return this.operation == operation && this.alarmMode == alarmMode && this.latitude == latitude
                && this.longitude == longitude && this.radius == radius;
    }

    @Override
    public String toString() {
        return "PetEleFanceInfoBean{operation=" + operation + ", alarmMode=" + alarmMode + ", latitude=" + latitude
                + ", longitude=" + longitude + ", radius=" + radius + "}";
    }
}
