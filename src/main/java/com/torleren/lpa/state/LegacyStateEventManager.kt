package com.torleren.lpa.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.torleren.lpa.RTEuiccService
import com.torleren.monitor.util.LogUtil
import com.torleren.agent.BroadcastUtil
import com.torleren.agent.SdkConfig

/**
 * StateEventManager used to send and receive the broadcast which maybe changes the ui contents like eid changes,profile changes
 */

object LegacyStateEventManager {

    /**
     * Every state broadcast carries this extra, and the receiver picks its callback from it. The
     * key string must match on both sides exactly as written.
     */
    private const val KEY_TYPE = "stata_type"
    /**
     * The type values must stay distinct and non-zero, because the receiver reads a missing type
     * as 0, which matches no branch.
     */
    private const val TYPE_EID_CHANGE = 2
    private const val TYPE_PROFILE_CHANGES = 3
    private const val TYPE_PROFILE_ICCID_STATUS_RESULT = 4
    private const val TYPE_PROFILE_ICCID_RESULT = 5
    private const val TYPE_PROFILE_CODE_RESULT = 6
    private const val TYPE_PROFILE_DOWNLOAD_PROCESS = 8
    private const val TYPE_PROFILE_DOWNLOAD = 7

    private const val KEY_EID = "eid"
    private const val KEY_PROFILE = "profile"
    private const val KEY_PROFILE_RESULT = "profile_result"
    private const val KEY_EID_RESULT = "eid_result"
    private const val KEY_ICCID_RESULT = "iccid_result"
    private const val KEY_CODE_RESULT = "code_result"
    private const val KEY_DOWNLOAD_STATUS = "download_status_result"
    private const val KEY_DOWNLOAD_ICCIDS = "download_iccids_result"
    private const val KEY_DOWNLOAD_CODE = "download_code"


    /**
     * Register the receiver which listens to the state change broadcasts
     * @param context the service
     * @param receiver the broadcast event change receiver
     */
    fun registerStateReceiver(
        context: RTEuiccService,
        receiver: LegacyStateEventChangeReceiver
    ) {
        // The filter matches only the state action, so onReceive sees no other broadcasts.
        val filter = IntentFilter(STATE_CHANGING_ACTION)
        BroadcastUtil.registerReceiver(context, receiver, filter)
    }

    fun unregisterStateReceiver(context: RTEuiccService, receiver: LegacyStateEventChangeReceiver) {
        BroadcastUtil.unregisterReceiver(context, receiver)
    }

    /**
     * The eid change event.
     * @param context the context
     * @param eid the eid
     * @param resultCode the result message code
     */
    fun notifyEidChange(context: Context, eid: String, resultCode: Int) {
        LogUtil.i("StateEventManager", "eid change")
        val intent = buildStateIntent(TYPE_EID_CHANGE)
        intent.putExtra(KEY_EID, eid)
        intent.putExtra(KEY_EID_RESULT, resultCode)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * The profiles change event.
     * @param context the context
     * @param resultCode the result message code
     * @param profileList the profile list
     */
    fun notifyProfileChange(resultCode: Int, context: Context, profileList: ArrayList<*>) {
        LogUtil.i("StateEventManager", "profile state change")
        val intent = buildStateIntent(TYPE_PROFILE_CHANGES)
        // The list is stored as a Serializable extra and read back with getSerializableExtra. Its
        // elements must also be serializable, or the broadcast cannot be delivered.
        intent.putExtra(KEY_PROFILE, profileList)
        intent.putExtra(KEY_PROFILE_RESULT, resultCode)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * The iccid operation event.
     * @param context the context
     * @param resultCode the result message code
     * @param iccid the iccid
     */
    fun notifyProfileStatusResult(context: Context, iccid: String, resultCode: Int) {
        // Status, code and iccid results share the same iccid and code keys. Only the type extra
        // tells them apart.
        val intent = buildStateIntent(TYPE_PROFILE_ICCID_STATUS_RESULT)
        intent.putExtra(KEY_ICCID_RESULT, iccid)
        intent.putExtra(KEY_CODE_RESULT, resultCode)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * The iccid operation event.
     * @param context the context
     * @param resultCode the result message code
     * @param iccid the iccid
     */
    fun notifyProfileCodeResult(context: Context, iccid: String, resultCode: Int) {
        val intent = buildStateIntent(TYPE_PROFILE_CODE_RESULT)
        intent.putExtra(KEY_ICCID_RESULT, iccid)
        intent.putExtra(KEY_CODE_RESULT, resultCode)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * The profile removal event, reported as a code result.
     */
    fun notifyProfileRemoveResult(context: Context, iccid: String, resultCode: Int) =
        notifyProfileCodeResult(context, iccid, resultCode)

    /**
     * The profile operation event.
     * @param context the context
     * @param resultCode the result message code
     * @param iccid the iccid
     */
    fun notifyProfileIccidResult(context: Context, iccid: String, resultCode: Int) {
        val intent =
            buildStateIntent(TYPE_PROFILE_ICCID_RESULT)
        intent.putExtra(KEY_ICCID_RESULT, iccid)
        intent.putExtra(KEY_CODE_RESULT, resultCode)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * The profile download event.
     * @param context the context
     * @param errorCode the result message code
     * @param iccIds the iccids
     */
    fun notifyDownloadIccids(errorCode: Int, context: Context, iccIds: ArrayList<String>) {
        LogUtil.i("StateEventManager", "notifyDownload $iccIds")
        val intent =
            buildStateIntent(TYPE_PROFILE_DOWNLOAD)
        intent.putExtra(KEY_DOWNLOAD_CODE, errorCode)
        intent.putStringArrayListExtra(KEY_DOWNLOAD_ICCIDS, iccIds)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * The download progress event.
     * @param context the context
     * @param download the download status result
     */
    fun notifyDownloadProgress(context: Context, download: Int) {
        LogUtil.i("StateEventManager", "notifyDownloadProcess $download")
        val intent = buildStateIntent(TYPE_PROFILE_DOWNLOAD_PROCESS)
        intent.putExtra(KEY_DOWNLOAD_STATUS, download)
        BroadcastUtil.sendBroadcast(context, intent)
    }

    /**
     * This action is used both by the register filter and by every built intent, so the receiver
     * only reacts to intents sent through this object.
     */
    private const val STATE_CHANGING_ACTION = "torleren.internal.legacy.stata.change.action"

    /**
     * Every notify method starts from this intent so that the type extra is always present. The
     * payload extras are added afterwards.
     */
    private fun buildStateIntent(type: Int): Intent {
        val intent = Intent(STATE_CHANGING_ACTION)
        intent.putExtra(KEY_TYPE, type)
        return intent
    }


    /**
     * Subclasses override only the callbacks they need; the rest do nothing. onReceive is final so
     * the type dispatch and the missing-value defaults always apply.
     */
    open class LegacyStateEventChangeReceiver : BroadcastReceiver() {

        open fun onEidChanged(resultCode: Int, eid: String) {
        }

        open fun onProfilesChanged(resultCode: Int, profiles: ArrayList<*>?) {
        }

        open fun onIccidStatusResult(resultCode: Int, iccid: String) {
        }

        open fun onProfileCodeResult(resultCode: Int, iccid: String) {
        }

        open fun onIccidResult(resultCode: Int, iccid: String) {
        }

        open fun onDownloadIccids(errorCode: Int, iccids: ArrayList<String>?) {
        }

        open fun onDownloadStatus(download: Int) {
        }

        final override fun onReceive(context: Context?, intent: Intent?) {
            // This runs for every delivered intent, before the action and type checks. It runs
            // even for intents that are then ignored.
            SdkConfig.update(false)
            if (intent != null && STATE_CHANGING_ACTION == intent.action) {
                // An unknown or missing type falls through every branch, and the intent is dropped
                // without a callback.
                when (intent.getIntExtra(KEY_TYPE, 0)) {
                    TYPE_PROFILE_CHANGES -> {
                        val result = intent.getIntExtra(KEY_PROFILE_RESULT, 0)
                        val profiles: ArrayList<*>? =
                            intent.getSerializableExtra(KEY_PROFILE) as? ArrayList<*>
                        onProfilesChanged(result, profiles)
                    }
                    TYPE_PROFILE_ICCID_STATUS_RESULT -> {
                        // A missing iccid becomes an empty string and a missing code becomes 0.
                        // Callbacks cannot tell an absent code from a real 0.
                        val iccd = intent.getStringExtra(KEY_ICCID_RESULT) ?: ""
                        val result = intent.getIntExtra(KEY_CODE_RESULT, 0)
                        onIccidStatusResult(result, iccd)
                    }
                    TYPE_PROFILE_CODE_RESULT -> {
                        val iccd = intent.getStringExtra(KEY_ICCID_RESULT) ?: ""
                        val result = intent.getIntExtra(KEY_CODE_RESULT, 0)
                        onProfileCodeResult(result, iccd)
                    }
                    TYPE_PROFILE_ICCID_RESULT -> {
                        val iccd = intent.getStringExtra(KEY_ICCID_RESULT) ?: ""
                        val result = intent.getIntExtra(KEY_CODE_RESULT, 0)
                        onIccidResult(result, iccd)
                    }
                    TYPE_PROFILE_DOWNLOAD -> {
                        val code = intent.getIntExtra(KEY_DOWNLOAD_CODE, 0)
                        // The list is null when the extra is absent.
                        val iccds = intent.getStringArrayListExtra(KEY_DOWNLOAD_ICCIDS)
                        onDownloadIccids(code, iccds)
                    }
                    TYPE_PROFILE_DOWNLOAD_PROCESS -> {
                        val download = intent.getIntExtra(KEY_DOWNLOAD_STATUS, 0)
                        onDownloadStatus(download)
                    }
                    TYPE_EID_CHANGE -> {
                        val eid = intent.getStringExtra(KEY_EID) ?: ""
                        val result = intent.getIntExtra(KEY_EID_RESULT, 0)
                        onEidChanged(result, eid)
                    }
                }
            }
        }
    }
}
