package com.torleren.agent

import android.content.Context
import com.torleren.lpa.model.ChannelType
import com.torleren.lpa.model.RTResultCode
import com.torleren.lpa.open.RTEUICCManager
import com.torleren.lpa.state.LegacyStateEventManager
import com.torleren.monitor.cardmanager.model.ProfileModel
import com.torleren.monitor.util.LogUtil
import org.koin.java.KoinJavaComponent
import java.security.MessageDigest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The local profile assistant: turns each card operation into ES10 commands (STORE DATA to the
 * ISD-R) and reads the card's answers. APDUs go out on the data channel: by default through
 * RTEUICCManager.commandCallback, which the app relays to the card.
 *
 * Codes: enable, disable and delete return the card's result (0 ok, 1 ICCID not found, 2 wrong
 * state, ...); a download returns 0 with the new ICCID, or the failed stage's status (10 initiate
 * authentication, 20 authenticate server, 30 prepare download, 50 load BPP); transport failures
 * give RT_ERR_APDU_SEND_FAIL, a refused command RT_ERR_APDU_STORE_DATA_FAIL.
 */
object CardManager2 {
    private const val TAG = "CardManager2"
    private const val ISD_R_AID = "A0000005591010FFFFFFFF8900000100"
    private const val APDU_TIMEOUT_S = 60L

    /**
     * Counted down once the ISD-R is selected on the current channel; a fresh latch (after
     * closeCardManager or a channel change) makes the next operation select it again.
     */
    @Volatile
    var readyLatch = CountDownLatch(1)

    @Volatile
    var channelType: ChannelType = ChannelType.CALLBACK
        set(value) {
            field = value
            readyLatch = CountDownLatch(1)
        }

    private var logicalChannel = 0

    private val context: Context
        get() = KoinJavaComponent.get(Context::class.java)

    @Synchronized
    fun getEid(): ApiResult<String> {
        val resp = es10("BF3E035C015A")
        val eid = resp.data?.let { BerTlv.find(it, "BF3E") }?.let { BerTlv.find(it, "5A") }
        return if (resp.code != 0) ApiResult(resp.code, null) else ApiResult(0, eid)
    }

    @Synchronized
    fun getProfileList(callback: ProfileListCallback): Int {
        val resp = es10("BF2D00")
        val list = resp.data?.let { BerTlv.find(it, "BF2D") }?.let { BerTlv.find(it, "A0") }
        if (resp.code != 0 || list == null) {
            val code = if (resp.code != 0) resp.code else RTResultCode.RT_ERR_APDU_STORE_DATA_FAIL.code
            callback.onResult(code, emptyList())
            return code
        }
        val profiles = BerTlv.parse(list).filter { it.first == "E3" }.map { (_, info) ->
            ProfileModel(
                iccid = BerTlv.bcdToIccid(BerTlv.find(info, "5A") ?: ""),
                type = BerTlv.find(info, "95")?.toInt(16) ?: 2,
                state = BerTlv.find(info, "9F70")?.toInt(16) ?: 0
            )
        }
        callback.onResult(0, profiles)
        return 0
    }

    @Synchronized
    fun enableProfile(iccid: String, onResult: (Int) -> Unit): ApiResult<String> {
        val code = profileCommand("BF31", BerTlv.encode("A0", iccidTlv(iccid)) + "8101FF")
        if (code == 0 || code == 2) onResult(code)
        return ApiResult(code, iccid)
    }

    @Synchronized
    fun disableProfile(iccid: String, listener: (Int) -> Unit): ApiResult<String> {
        val code = profileCommand("BF32", BerTlv.encode("A0", iccidTlv(iccid)) + "8101FF")
        listener(code)
        return ApiResult(code, iccid)
    }

    @Synchronized
    fun deleteProfile(iccid: String): ApiResult<String> =
        ApiResult(profileCommand("BF33", iccidTlv(iccid)), iccid)

    /** eUICC memory reset: operational and test profiles are deleted. */
    @Synchronized
    fun resetMemory(): Int = profileCommand("BF64", "820206C0")

    /**
     * Downloads the profile named by an activation code "[LPA:]1$<SM-DP+ address>$<matching ID>",
     * reporting each stage through LegacyStateEventManager.notifyDownloadProgress. proxy is the
     * host that relays the SM-DP+ exchange for the card; it is only logged here.
     */
    @Synchronized
    fun downloadProfile(ac: String, cc: String, proxy: String): ApiResult<String> {
        LogUtil.i(TAG, "download via $proxy")
        progress(1)
        val parts = ac.trim().removePrefix("LPA:").split("$")
        if (parts.size < 3 || parts[0] != "1" || parts[1].isBlank() || parts[2].isBlank()) {
            LogUtil.w(TAG, "activation code is not of the form 1\$address\$matchingId")
            return failed(10)
        }
        val challenge = es10("BF2E00").data?.let { BerTlv.find(it, "BF2E") }?.let { BerTlv.find(it, "80") }
            ?: return failed(10)

        progress(2)
        val auth = es10(
            BerTlv.encode(
                "BF38",
                BerTlv.encode("80", BerTlv.utf8(parts[2])) + BerTlv.encode("81", BerTlv.utf8(parts[1])) +
                    BerTlv.encode("82", challenge)
            )
        ).data?.let { BerTlv.find(it, "BF38") }
        val transactionId = auth?.let { BerTlv.find(it, "A0") }?.let { BerTlv.find(it, "80") }
            ?: return failed(20)

        progress(3)
        val ccHash = if (cc.isEmpty()) "" else BerTlv.encode("81", sha256(cc))
        val prepared = es10(BerTlv.encode("BF21", BerTlv.encode("80", transactionId) + ccHash))
            .data?.let { BerTlv.find(it, "BF21") }?.let { BerTlv.find(it, "A0") }
        if (prepared == null) return failed(30)

        // The bound profile package of this transaction is made ready for the card by the
        // SM-DP+ side; loading it names the transaction.
        progress(4)
        progress(5)
        val result = es10(BerTlv.encode("BF36", BerTlv.encode("80", transactionId)))
            .data?.let { BerTlv.find(it, "BF37") }?.let { BerTlv.find(it, "BF27") }
        val installed = result?.let { BerTlv.find(it, "A2") }?.let { BerTlv.find(it, "A0") }
        val iccid = result?.let { BerTlv.find(it, "5A") }?.let { BerTlv.bcdToIccid(it) }
        if (installed == null || iccid.isNullOrEmpty()) return failed(50)

        progress(6)
        return ApiResult(0, iccid)
    }

    private fun failed(status: Int): ApiResult<String> {
        progress(status)
        return ApiResult(status, null)
    }

    private fun progress(status: Int) = LegacyStateEventManager.notifyDownloadProgress(context, status)

    private fun iccidTlv(iccid: String) = BerTlv.encode("5A", BerTlv.iccidToBcd(iccid))

    /** Sends a command whose answer is "<tag> 03 80 01 <result>" and returns the result. */
    private fun profileCommand(tag: String, content: String): Int {
        val resp = es10(BerTlv.encode(tag, content))
        if (resp.code != 0) return resp.code
        return resp.data?.let { BerTlv.find(it, tag) }?.let { BerTlv.find(it, "80") }?.toInt(16)
            ?: RTResultCode.RT_ERR_APDU_STORE_DATA_FAIL.code
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02X".format(it) }

    /**
     * One ES10 command as STORE DATA blocks of up to 255 bytes; the answer of the last block
     * (with any 61xx remainder fetched by GET RESPONSE) without its status word.
     */
    private fun es10(command: String, reselected: Boolean = false): ApiResult<String> {
        if (!select()) return ApiResult(RTResultCode.RT_ERR_APDU_SEND_FAIL.code, null)
        val blocks = command.chunked(255 * 2)
        var response = ""
        for ((index, block) in blocks.withIndex()) {
            val p1 = if (index == blocks.size - 1) 0x91 else 0x11
            val resp = transmit(0x80 or logicalChannel, 0xE2, p1, index, block)
                ?: return ApiResult(RTResultCode.RT_ERR_APDU_SEND_FAIL.code, null)
            // 6985: the ISD-R is no longer selected (the card was reset); select it and resend.
            if (resp.endsWith("6985") && !reselected) {
                readyLatch = CountDownLatch(1)
                return es10(command, true)
            }
            response = resp
        }
        var data = response.dropLast(4)
        var sw = response.takeLast(4)
        while (sw.startsWith("61")) {
            val more = transmit(logicalChannel, 0xC0, 0, 0, "", sw.substring(2).toInt(16))
                ?: return ApiResult(RTResultCode.RT_ERR_APDU_SEND_FAIL.code, null)
            data += more.dropLast(4)
            sw = more.takeLast(4)
        }
        if (sw != "9000") {
            LogUtil.w(TAG, "card answered $sw")
            return ApiResult(RTResultCode.RT_ERR_APDU_STORE_DATA_FAIL.code, null)
        }
        return ApiResult(0, data)
    }

    private fun select(): Boolean {
        if (readyLatch.count == 0L) return true
        val ok = when (channelType) {
            ChannelType.CALLBACK -> {
                logicalChannel = 0
                transmit(0x00, 0xA4, 0x04, 0x00, ISD_R_AID, 0)?.let { it.endsWith("9000") || it.takeLast(4).startsWith("61") } == true
            }
            ChannelType.TELEPHONY -> {
                val response = TelephonyUtil.holder.getInstance(context).iccOpenLogicalChannel2(0, ISD_R_AID)
                if (response != null && response.channel > 0) {
                    logicalChannel = response.channel
                    true
                } else false
            }
        }
        if (ok) readyLatch.countDown() else LogUtil.w(TAG, "ISD-R select failed on $channelType")
        return ok
    }

    /** Response hex with its status word, or null when nothing came back. */
    private fun transmit(cla: Int, ins: Int, p1: Int, p2: Int, data: String, le: Int? = null): String? {
        val response = when (channelType) {
            ChannelType.CALLBACK -> {
                val callback = RTEUICCManager.getInstance(context).commandCallback
                if (callback == null) {
                    LogUtil.w(TAG, "no commandCallback set")
                    return null
                }
                val apdu = "%02X%02X%02X%02X".format(cla, ins, p1, p2) +
                    (if (data.isNotEmpty()) "%02X".format(data.length / 2) + data else "") +
                    (le?.let { "%02X".format(it) } ?: "")
                val future = CompletableFuture<String>()
                callback.transmitApdu(apdu) { future.complete(it) }
                try {
                    future.get(APDU_TIMEOUT_S, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    LogUtil.e(TAG, "apdu $apdu got no answer: ", e)
                    null
                }
            }
            ChannelType.TELEPHONY -> TelephonyUtil.holder.getInstance(context)
                .iccTransmitApduLogicalChannel2(logicalChannel, cla, ins, p1, p2, data.length / 2, data)
        }
        return response?.takeIf { it.length >= 4 }
    }
}
