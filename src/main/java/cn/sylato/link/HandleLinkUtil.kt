/*
 * Routes an incoming link to an update prompt, a coupon check, or an in-app web page.
 * handleUniversalLink first compares the link's required version with the installed one, then
 * passes the decoded jump_link and event to performJump. performJump only accepts https URLs on
 * the allowed hosts. For a coupon it asks the server for the coupon's state before calling jumpUrl
 * or handleInvalidCoupon. Each step that touches the UI uses getTopActivity and
 * isMainLogicRunning. If a non-splash activity is live, it acts on that activity directly;
 * otherwise it posts a sticky RxBus event for the main screen to handle later.
 */
package cn.sylato.link

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import cn.sylato.UBell.R
import cn.sylato.manager.UserManager
import cn.sylato.mv.data.busevent.ConstantsEvent
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.util.PreferenceUtil
import cn.sylato.widget.CommToastUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.BaseResponse
import com.sylato.serverapi.type.UbiaApiType_CouponDetailInfo
import com.sylato.serverapi.type.UbiaApiType_GetCouponDetailReplyData
import com.sylato.serverapi.type.UbiaApiType_GetCouponDetailRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.max

/**
 * Each invalid-coupon dialog keeps its own local reference, so a newer dialog does not replace an
 * older one.
 */
object HandleLinkUtil {
    private const val TAG = "HandleLinkUtil"

    // 跳转网页事件
    data class JumpUrlEvent(val url: String, val title: String)

    // 版本号比较算法
    private fun compareVersion(v1: String?, v2: String?): Int {
        /**
         * A null on either side returns 0. So when the installed versionName is null,
         * handleUniversalLink never takes the update path.
         */
        if (v1 == null || v2 == null) return 0
        /**
         * dropLastWhile removes trailing empty pieces, so "1.2." gives two parts. Missing parts
         * count as 0, so "1.2" equals "1.2.0".
         */
        val v1Parts = v1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val v2Parts = v2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val lengthV1 = v1Parts.size
        val lengthV2 = v2Parts.size
        val maxLength = max(lengthV1, lengthV2)
        for (i in 0 until maxLength) {
            var num1 = 0
            var num2 = 0
            try {
                if (i < lengthV1) {
                    // Non-digits are stripped, so "3b" reads as 3. A segment with no digits fails
                    // toIntOrNull and keeps 0.
                    num1 = v1Parts[i].replace("[^0-9]".toRegex(), "").toIntOrNull() ?: 0
                }
                if (i < lengthV2) {
                    num2 = v2Parts[i].replace("[^0-9]".toRegex(), "").toIntOrNull() ?: 0
                }
            } catch (e: Exception) {
            }
            // Segments are compared as numbers, and the first difference decides. For example,
            // "1.10" vs "1.9" gives 10 > 9, so the result is 1. "2.0.1" vs "2.1" gives 0 < 1 at
            // the second segment, so the result is -1.
            if (num1 > num2) return 1
            if (num2 > num1) return -1
        }
        return 0
    }

    /**
     * Can return null when PackageInfo.versionName is null. The fallback "0.0.0" makes any
     * required version with a nonzero segment count as newer.
     */
    private fun getAppVersionName(context: Context): String? {
        return try {
            val packageInfo: PackageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // 不可能发生
            "0.0.0"
        }
    }

    /**
     * The message depends on the source: a scanned code gets the scan string, and a link gets the
     * expired-link string. When no usable activity is on top, no dialog is built here. Only the
     * SHOW_INVALID_COUPON_DIALOG_ON_MAIN event is posted.
     */
    private fun handleInvalidCoupon(context: Context, isScanQr: Boolean) {
        val topActivity = getTopActivity()
        if (isMainLogicRunning(topActivity)) {
            // 主界面运行中，弹窗
            topActivity?.let { activity ->
                val message = if (isScanQr) {
                    context.resources.getString(R.string.add_qrcode_scan_alarm_photo)
                } else {
                    context.resources.getString(R.string.coupon_link_expired)
                }
                // Kept in a local so the OK click can dismiss the same dialog.
                var dialog: Dialog? = null
                dialog = DialogUtil.getInstance().showCommTipDialog(
                    activity,
                    message,
                    context.resources.getString(R.string.comm_ok)
                ) {
                    dialog?.dismiss()
                }
            }
        } else {
            // 主界面未运行，使用 RxBus 通知 MainActivity
            RxBus.getDefault().postSticky(ConstantsEvent.SHOW_INVALID_COUPON_DIALOG_ON_MAIN)
        }
    }

    /**
     * Only the splash activity is excluded, and it is matched by exact class name. Any other live
     * activity counts as the main logic running, and a renamed or moved splash class would no
     * longer match.
     */
    private fun isMainLogicRunning(topActivity: Activity?): Boolean {
        if (topActivity == null) {
            return false
        }
        // 判断当前是否在 SplashActivity 中，如果是则不执行主逻辑
        return topActivity::class.java.name != "cn.sylato.splash.SplashActivity"
    }

    private fun jumpUrl(context: Context, uri: Uri) {
        val finalUrlBuilder = uri.buildUpon()

        // 1. 自动检测系统语言并动态附加 lang 参数
        var systemLang = Locale.getDefault().language // 例如 "zh", "en", "ko"
        // For example, zh-TW gives "zh-tw", which contains "tw", so the language becomes
        // "zh-Hant". zh-CN gives "zh-cn", so it becomes "zh-Hans". Other languages pass their bare
        // code through unchanged, such as "en".
        val langTag = Locale.getDefault().toLanguageTag().lowercase(Locale.getDefault())

        // 特殊处理中文的繁简体
        if (systemLang == "zh") {
            systemLang = if (langTag.contains("tw") || langTag.contains("hk") || langTag.contains("hant")) {
                "zh-Hant" // 繁体
            } else {
                "zh-Hans" // 简体
            }
        }
        // 自动追加刚才探测到的系统语言
        finalUrlBuilder.appendQueryParameter("lang", systemLang)

        // 2. 获取 Token
        val userToken = UserManager.getInstance()?.user?.userToken ?: ""
        // 获取App版本
        val app_ver = getAppVersionName(context) ?: ""
        // 获取用户uuid
        val uuid = PreferenceUtil.getInstance().getString("USER_UUID") ?: ""

        // 3. 硬编码静态参数 + 动态 Token
        finalUrlBuilder
            .appendQueryParameter("token", userToken)
            .appendQueryParameter("app", "xegapro")
            .appendQueryParameter("system", "android")
            .appendQueryParameter("ver", app_ver)
            .appendQueryParameter("uuid", uuid)

        // appendQueryParameter adds keys without removing existing ones. If the incoming link
        // already has lang or token, the result carries both copies. A missing token, version or
        // uuid is still added with an empty value, such as "token=".
        val resultUrl = finalUrlBuilder.build().toString()
        LogUtils.d(TAG, "最终跳转的 URL: $resultUrl")

        val topActivity = getTopActivity()
        // When a screen is live, the web page opens right away and FINISH_COUPON_SCAN_CODE is
        // posted afterwards. Otherwise JumpUrlEvent carries the fully built URL and title, so the
        // receiver needs no further query building.
        if (isMainLogicRunning(topActivity)) {
            // 用 ARouter 跳转到网页页面
            ARouter.getInstance().build("/web/main")
                    .withString("url", resultUrl)
                    .withString("title", context.getString(R.string.coupon_free_claim))
                    .navigation()

            RxBus.getDefault().postSticky(ConstantsEvent.FINISH_COUPON_SCAN_CODE)
        } else {
            // 主界面未运行，使用 RxBus 通知 MainActivity
            val title = context.getString(R.string.coupon_free_claim)
            RxBus.getDefault().postSticky(JumpUrlEvent(resultUrl, title))
        }
    }
    @JvmStatic
    fun performJump(context: Context, event: String, decodedLink: String, isScanQr: Boolean) {
        val decodedUri = Uri.parse(decodedLink)

        // ==========================================
        // 安全拦截验证
        // ==========================================
        val host = decodedUri.host
        // 校验 scheme 必须为 https，host 只要不是 eldania.com 或 ubiam.com 及其子域名，直接拦截
        val isHttps = "https".equals(decodedUri.scheme, ignoreCase = true)
        // Needs https and either an exact host or a dot-prefixed suffix. "evilubianet.com" fails,
        // while "a.eldania.com" passes. A null host also fails.
        val isValidDomain = isHttps && host != null && (
                host == "eldania.com" || host.endsWith(".eldania.com") ||
                        host == "ubiam.com" || host.endsWith(".ubiam.com")
                )

        // Only scanned codes show a toast, with duration 0. Links from handleUniversalLink pass
        // false, so a rejection there leaves only the log entry.
        if (!isValidDomain) {
            LogUtils.w(TAG, "非法跳转域名，拒绝执行: $host")
            if (isScanQr) {
                CommToastUtil.showToast(context, R.string.add_qrcode_scan_alarm_photo, 0)
            }
            return // 终止后续所有跳转和网络请求逻辑
        }
        // ==========================================

        LogUtils.d(TAG, "event: $event")
        // Any event other than "coupon" goes to the update path. That includes "" when the link
        // has no event parameter.
        if (event == "coupon") {
            val couponId = decodedUri.getQueryParameter("coupon_id")
            // A coupon link without coupon_id stops here, with no request, dialog or jump.
            if (couponId != null) {
                // 查询优惠券是否过期
                val request = UbiaApiType_GetCouponDetailRequest().apply {
                    this.coupon_id = couponId
                }
                ServerApiClient.getApiService().callGetCouponDetail(request)
                        .observeOn(AndroidSchedulers.mainThread())                // 保证回调在主线程，后续处理都在主线程

                        .subscribe({ persistResult: BaseResponse<*> ->
                            Log.d(TAG, "code: ${persistResult.code}")
                            // Code 0 with null data or a null coupon does nothing. Code 10004 also
                            // does nothing. Every other nonzero code shows the invalid-coupon
                            // message.
                            if (persistResult.code == 0) {
                                // 优惠券存在，检查是否过期
                                val data = persistResult.data as UbiaApiType_GetCouponDetailReplyData.Data?
                                val couponDetail: UbiaApiType_CouponDetailInfo? = data?.coupon
                                if (couponDetail != null) {
                                    // The expiry is in seconds and is scaled to milliseconds to
                                    // match currentTimeMillis; for example, 1700000000 becomes
                                    // 1700000000000. A coupon that is already claimed counts as
                                    // invalid even if it has not expired.
                                    val isExpired = couponDetail.claim_expire_at_utc_sec * 1000L < System.currentTimeMillis() ||
                                            couponDetail.is_claimed
                                    if (isExpired) {
                                        // 已过期
                                        handleInvalidCoupon(context, isScanQr)
                                    } else {
                                        // 未过期
                                        jumpUrl(context, decodedUri)
                                    }
                                }
                            } else if (persistResult.code != 10004) {
                                // 其他错误，一律提示无效
                                handleInvalidCoupon(context, isScanQr)
                            }
                        }, { throwable ->
                            LogUtils.e(TAG, "获取优惠券详情失败: ${throwable.message}")
                            // 发生网络或其他错误时，尝试跳转
                            jumpUrl(context, decodedUri)
                        })
            }

        } else {
            processUpdateLogic()
        }
    }

    private fun processUpdateLogic() {
        val topActivity = getTopActivity()
        if (isMainLogicRunning(topActivity)) {
            // The !! cannot fail here, because isMainLogicRunning returns false for a null
            // activity.
            showUpdateDialog(topActivity!!)
        } else {
            // 触发 RxBus 事件，让 MainActivity 显示弹窗
            RxBus.getDefault().postSticky(ConstantsEvent.SHOW_UPDATE_DIALOG_ON_MAIN)
        }
    }

    fun getTopActivity(): Activity? {
        // Returns the first entry in the list that is neither LinkHandlerActivity nor finishing or
        // destroyed. LinkHandlerActivity treats null as a cold start.
        return ActivityUtils.getActivityList().firstOrNull {
            // 排除掉我们自己的透明 LinkHandlerActivity
            it !is LinkHandlerActivity && !it.isFinishing && !it.isDestroyed
        }
    }

    fun handleUniversalLink(context: Context, uri: Uri) {
        // The version check runs before jump_link is read. So an outdated app shows the update
        // prompt even when the link carries a valid jump target.
        if (uri.toString().isEmpty()) return

        try {
            val checkVer = uri.getQueryParameter("android_support_version")
            if (!TextUtils.isEmpty(checkVer)) {
                val comRes = this.compareVersion(checkVer, getAppVersionName(context))
                // For example, android_support_version=2.5 with installed 2.4.9 compares 5 > 4 at
                // the second segment. The result is 1, so the update logic runs.
                if (comRes > 0) {
                    processUpdateLogic()
                    return
                }

            }
            // 1. 获取 xxx=https://yyy.com 里面的 URL
            val urlString = uri.getQueryParameter("jump_link")
            // An absent or empty jump_link only logs; nothing else happens.
            if (!TextUtils.isEmpty(urlString)) {
                // 2. getQueryParameter 已解码 URL，不再二次解码
                val decodedUrlString = urlString!!
                LogUtils.d(TAG, "解析出的 jump_link: $decodedUrlString")

                val event = uri.getQueryParameter("event") ?: ""
                performJump(context, event, decodedUrlString, false)
            } else {
                LogUtils.d(TAG,"未能在链接中找到 jump_link 参数")
            }
        } catch (e: Exception) {
            // This catch also covers exceptions thrown synchronously inside performJump. It does
            // not cover later failures inside the coupon request callbacks.
            LogUtils.e(TAG, "解析 AppLink 失败: ${e.message}")
        }
    }

    /**
     * Cancel posts RESTART_CAPTURE and closes the dialog. Update opens the store page and closes
     * the dialog even if no app can handle the market URI.
     */
    fun showUpdateDialog(context: Context) {
        var dialog: Dialog?= null
        dialog = DialogUtil.getInstance().showCommTipDialog(context, null, context.resources.getString(R.string.main_this_feature_is_not_available_in_the_current_app),
                context.resources.getString(R.string.comm_cancel), context.resources.getString(R.string.main_update), {
            RxBus.getDefault().postSticky(ConstantsEvent.RESTART_CAPTURE)
            dialog?.dismiss()
        }, {
            try {
                val uri = Uri.parse("market://details?id=${context.packageName}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // FLAG_ACTIVITY_NEW_TASK is required whenever the given context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog?.dismiss()
        })
    }
}
