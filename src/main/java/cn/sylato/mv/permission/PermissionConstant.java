package cn.sylato.mv.permission;

/**
 * Request codes of the runtime permission requests; each group has its own code so the answer
 * can be told apart in onRequestPermissionsResult.
 */
public class PermissionConstant {
    public static final int CODE_FOR_RECORD_AUDIO_PERMISSION = 0x01;
    public static final int CODE_FOR_WRITE_PERMISSION = 0x02;
    public static final int CODE_FOR_CAMREA_PERMISSION = 0x03;
    public static final int CODE_FOR_LOCATION_PERMISSION = 0x04;
    /** Fine, coarse and extra-commands location together. */
    public static final int CODE_FOR_LOCATION_PERMISSION_ALL = 0x05;
    public static final int CODE_FOR_BLUETOOTH_PERMISSION = 0x06;
    public static final int CODE_FOR_WIFI_PERMISSION = 0x07;
}
