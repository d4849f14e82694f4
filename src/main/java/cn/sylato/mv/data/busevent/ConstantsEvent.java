/*
 * Defines the event codes as sequential int constants from 1 to 27. Each code has its own value,
 * and they fall in runs for login, the main badge, the device list, live view, the cloud list,
 * payment, feedback, dialogs on the main page, coupon scanning and advanced settings.
 */
package cn.sylato.mv.data.busevent;

/**
 * Codes posted on the bus as plain Integer events (and carried by ShareNotificationReceiveEvent).
 * Subscribers of Integer compare against these, so every code is distinct.
 */
public class ConstantsEvent {
    public static final int LOGIN_FILLUSER = 1;
    public static final int LOGIN_REG_SHOWUSER_EVENT = 2;
    public static final int LOGIN_REG_FILLUSER_EVENT = 3;
    public static final int MAIN_BADGE_SHOW_EVENT_4 = 4;
    public static final int MAIN_BADGE_HIDE_EVENT_5 = 5;
    public static final int DEVICELIST_REFRESH_EVENT = 6;
    public static final int DEVICELIST_REFRESH_SORT_EVENT = 7;
    public static final int LIVEVIEW_REFRESH_EVENT = 8;
    public static final int LIVEVIEW_REFRESH_WORKMODE = 9;
    public static final int LIVEVIEW_DEVICESERVICE_EVENT = 10;
    public static final int LIVECLOUDLIST_REFRESH_EVENT = 11;
    public static final int LIVECLOUDLIST_REFRESH_EVENT_FCOUS = 12;
    /**
     * Codes 13 and 14 are separate values from the pay results 16 and 17, so a subscriber
     * comparing against one pair does not react to the other.
     */
    public static final int LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS = 13;
    public static final int LIVECLOUDLIST_REFRESH_EVENT_PAY_FAILED = 14;
    public static final int LIVECLOUDLIST_REFRESH_EVENT_FREE_TRIAL_SUCCESS = 15;
    public static final int PAY_RESULT_SUCCESS = 16;
    public static final int PAY_RESULT_FAILED = 17;
    /**
     * REQUEST_CODE_PAY_WEB draws from the same numbering, so it must not clash with any bus code.
     */
    public static final int REQUEST_CODE_PAY_WEB = 18;
    public static final int FEEDBACK_REFRESH_EVENT = 19;
    public static final int FEEDBACK_CHANGE_STATE_EVENT = 20;
    public static final int FEEDBACK_UNREAD_COUNT_EVENT = 21;
    public static final int SHOW_UPDATE_DIALOG_ON_MAIN = 22;
    public static final int SHOW_INVALID_COUPON_DIALOG_ON_MAIN = 23;
    public static final int SHOW_INVALID_AND_RESTART_CAPTURE = 24;
    public static final int RESTART_CAPTURE = 25;
    public static final int FINISH_COUPON_SCAN_CODE = 26;
    /**
     * New codes go after 27. Reusing a value would make every Integer subscriber that compares
     * against it react to the wrong event.
     */
    public static final int ADVANCEDSETTING_REFRESH_LIGHT_EVENT = 27;
}
