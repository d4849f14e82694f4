/*
 * Groups every per-device value in one mutable object whose public fields other code reads and
 * writes directly; the only methods are a few accessors. A new instance holds 0, false or null
 * everywhere except the three 32-slot function arrays, which start filled with zeros rather than
 * null. Because the class is Serializable, writing an instance writes every field except the
 * transient snapshot, together with the objects its fields point to.
 */
package cn.sylato.bean;

import android.graphics.Bitmap;

import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;

import java.io.Serializable;
import java.util.List;

/**
 * Everything the app knows about one device: what the server's device list says (name, owner,
 * permissions, SIM card and plans, services, location, work mode ...), what the device itself
 * reports when connected (firmware, functions, settings, battery, signal ...) and the app's own
 * bookkeeping for it (database row, stream shown, snapshot ...). Fields are read and written
 * directly, as the device code does.
 */
public class DeviceInfo implements Serializable {
    public int deviceType;
    public String nickName;
    public String iccid;
    public String esim_eid;
    public int owner;
    public boolean is4GDevice;
    public String viewPassword;
    /**
     * Allocated at construction, so it is not null until something assigns a different array; all
     * 32 bytes start at 0.
     */
    public byte[] ex_function_1 = new byte[32];
    public int vrexttype;
    public String shape_id;
    public int net_status;
    public boolean using_card_is_esim;
    public int sim_slot_id;
    /**
     * Same shape as ex_function_1: 32 zero bytes from construction.
     */
    public byte[] function = new byte[32];
    public int uboxProNewFunction;
    public int battery;
    /**
     * The id getUid returns; it is a different field from UUID, and both start null.
     */
    public String UID;
    /**
     * Distinct from the String field Status; the two names differ only in case and hold separate
     * values.
     */
    public int status;
    public int modelNum;
    /**
     * Plain doubles default to 0.0, so a position never written reads as latitude 0, longitude 0
     * and cannot be told apart from a real reading at that point.
     */
    public double longitude;
    public double latitude;
    public int incar;
    public int timeDiff;
    public boolean is_ubia_esim;
    public int enableDST;
    public long dev_func;
    public int sim_error_code;
    public int hardware_pkg;
    /**
     * Java serialization of a DeviceInfo also writes the objects referenced here and by
     * geo_points, zj_router_info and geo_info, so each must be serializable or null when an
     * instance is written.
     */
    public DeviceImageBean imageAppearance;
    public int lightstatus;
    public boolean isExpire;
    public boolean isImport;
    public int animal;
    public int user_error_code;
    public String firmwareVersion;
    public String productId;
    public String subiccid;
    public int bird;
    public int no_cloud;
    public int long_power;
    public int focus;
    public int cloud;
    public int speedLevel;
    public String simDisableReason;
    public int ptz;
    public boolean is_LeftTime_Plan;
    public int gnss;
    public int fwVer4G;
    public int TfCardIn;
    public int uConWorkModeCur;
    public int ptztype;
    public String mainiccid;
    public int error_state;
    public boolean battery_flag;
    public int ourSim;
    public boolean isLongPowerDevice;
    public String card_pkg_flow_status;
    public String card_pkg_expire_status;
    public int bind_status;
    public int zoneid;
    public String usage_region_error_tip;
    public int lignt_black;
    /**
     * Holds GeoPoint entries whose coordinates are text, unlike the double longitude and latitude
     * fields here; it starts null.
     */
    public List<DeviceListJsonV2Bean.DataBean.GeoPoint> geo_points;
    public String belong;
    public int split_view;
    public int workMode;
    public int type;
    public int signal;
    public String imei;
    public ZjBelongRouterInfo zj_router_info;
    public int sim_index;
    public int dt_area;
    public int uConWorkModeNew;
    public String traffic_remain;
    public int notice;
    public int no_format;
    public int lignt_new_logic_nonone;
    public int lignt_new_logic_nobotton;
    public int humanDet;
    public int hide_calibration;
    public boolean has_cloud_storage;
    public int dev_ex_func_1;
    public String user_iccid;
    public int sd_is_full;
    public int modelType;
    public int lightmode;
    public boolean isSupportDataChannel;
    public int hide_aim;
    public int familyId;
    public String Status;
    public int usAfLensZoomMax;
    public String viewAccount;
    public String videoUrl;
    public String traffic_end;
    public int private_mode;
    public String permissions;
    public long notiCountdown;
    public int no_usim;
    public String lastVersion;
    public int isLiveControl;
    public int geo_pos;
    public int active_utc;
    public int withGps;
    public int wifi_mode;
    public String usage_region_error_code;
    public String pir_freq_types;
    public int lignt_new_logic;
    public int lightStatusTemp;
    public String lastModuleVersion;
    public String imgUrl;
    public int defence;
    public int current_light_mode;
    public int connect_count;
    public boolean can_insert_sim_card;
    public int aov_workmode;
    public int preset_cruise;
    /**
     * online and offline are separate flags, both false by default; nothing in this class keeps
     * one the opposite of the other.
     */
    public boolean online;
    public boolean offline;
    public int no_hd;
    public String mac;
    public int localipaddr;
    public boolean lineing;
    public int isSupportReset;
    public boolean isPublic;
    public boolean isApConnectMode;
    public boolean firstUseUsercard;
    public String UUID;
    public int record_plan;
    public int recduration;
    public boolean policy_hint_use_ubia;
    public int no_online_num;
    public int newMagic;
    public int need_format;
    public int mcuVer;
    public boolean is_pkg_bound_on_user;
    public boolean isVRDevice;
    public int installmode;
    public int humanTrace;
    public boolean hide_cloud_video_expire;
    public int flowAlert;
    /**
     * Starts null, unlike the fixed arrays; iterating it before it is assigned throws
     * NullPointerException.
     */
    public List<Integer> dev_func_ex;
    public String ap_password;
    public String zoneArmingSetting;
    public int tempture;
    public int sleep_mode;
    public boolean policy_suggest_sync_traffic;
    public boolean osdLogoDisplay;
    public int noAuth4G;
    public int needDynamicInfoStatus;
    public boolean is_sdcard_video_play_first;
    public boolean is_low_power;
    public boolean is_freq_pir;
    public int isSupportLed;
    public boolean isLock;
    public boolean isCanGetLiftTimePlan;
    public int imageSize;
    public UbiaApiType_DeviceInfoV2.GeoInfo geo_info;
    public int fwVer;
    public int fullFwVer;
    public int expire_utc;
    public int downloadSd;
    public int autoSleepTime;
    public int alexaStatus;
    public int uconmode;
    public int uConWorkMode;
    public int sleepMode;
    public int picSize;
    public String pet_monitor_work_mode;
    public int onlineNum;
    public int noWorkMode;
    public int noTalk;
    public int motion_sensitivity;
    public String lonWe;
    public String location;
    public int lignt_black_white;
    public String latNs;
    /**
     * Boxed Booleans start null rather than false, so code that unboxes them, for example in an if
     * test, throws NullPointerException until a value is set.
     */
    public Boolean ivsBoxDisplay;
    public Boolean ivCarDet;
    public boolean is_included_in_4g_relay_flow_service;
    public boolean is_embedded_esim;
    public int isTimeSettingsFunction;
    public int hide_times;
    public boolean hasTicketService;
    public boolean can_ble_user_iccid;
    public int audioVolume;
    public int vd_default_talk_simplex;
    public long updataBleInfoTime;
    public int timeline;
    public int signal_flag;
    public int reset;
    public int plugOutDetect;
    public int pir_delay;
    public int no_preset;
    public int noAI;
    public int lock;
    /**
     * Kept apart from longitude and latitude; this class never copies one pair into the other.
     */
    public double lastLongitude;
    public double lastLatitude;
    public int lastFwVer;
    public boolean is_lifetime_free_today_cloud;
    public boolean is_auto_subscribe;
    public int isNotificationFunction;
    public String ip;
    public boolean has_physical_card;
    /**
     * Boxed too: null until set, and unboxing it before then throws NullPointerException.
     */
    public Integer expired_at_utc;
    public int evMode;
    public int device_connect_state;
    public int card_status;
    public int alexaActivated;
    public int addTime;
    public int wifi;
    public String vendor;
    public float usAfLensZoomLongFocusShotestRate;
    public int usAfLensZoomCur;
    public int ubootVer;
    public int tx_cloud;
    public int rootfsVer;
    public int recmode;
    public int pir;
    public String model;
    public int mic_mute;
    public int lockStatus;
    public int kernelVer;
    public boolean is_sim_preinstalled;
    public int isWatchInPreset;
    /**
     * Unlike the two byte arrays, this holds ints, 32 of them, all 0 from construction.
     */
    public int[] ex_function_2 = new int[32];
    public int dev_ex_func_2;
    public int birdService;
    public int alexaSupport;
    public int wifiVersion;
    /**
     * Transient, so Java serialization skips the bitmap and a deserialized copy has snapshot null.
     */
    public transient Bitmap snapshot;
    public String portalipaddr;
    public String portaldefault;
    public String netmask;
    public String gateway;
    public String dns;
    public int deviceIndex;
    public int country;
    public boolean can_ble_reset;
    public int DBID;

    /** The stream shown in the live view (0 main or front camera, 1 the other). */
    private int streamIndex;

    /**
     * Returns the stream chosen with setStreamIndex, or 0 for a new instance.
     */
    public int getStreamIndex() {
        return streamIndex;
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    /**
     * Only accessor for UID; returns the field as stored, null if unset.
     */
    public String getUid() {
        return UID;
    }

    /**
     * DBID is also public, so this setter and a direct write have the same effect.
     */
    public void setDBID(int DBID) {
        this.DBID = DBID;
    }

    public void setIs_low_power(boolean is_low_power) {
        this.is_low_power = is_low_power;
    }

    public void setPet_monitor_work_mode(String pet_monitor_work_mode) {
        this.pet_monitor_work_mode = pet_monitor_work_mode;
    }

    /** What the pairing answer told: the cloud's answer code and the reason code of the device. */
    public int serverrspcode;
    public int reasoncode;
    /** The board's feature bits the pairing answer carries. */
    public int pcb;
}
