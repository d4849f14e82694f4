package cn.sylato.device.ui.result;

/**
 * The failure page opened when the device logged an error code on the way (SetupUtil
 * isUpdateLogCodeInFail): the time-out page's failure check, reading the same extras.
 */
public class AddevResultFailCheckActivity extends AddevResultTimeOutActivity {
}
