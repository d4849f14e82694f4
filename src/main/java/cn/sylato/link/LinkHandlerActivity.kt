/*
 * Receives external link intents and hands their data URI to HandleLinkUtil.handleUniversalLink,
 * then finishes itself at once. If no other live activity exists, it first starts the app's launch
 * intent in a fresh task with the transition animation turned off. The link is handled with the
 * application context, because this activity is gone before any coupon request returns. Any
 * dialogs or navigation therefore land on whatever activity is live, or go out as sticky events.
 */
package cn.sylato.link

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import cn.sylato.UbiaApplication
import com.blankj.utilcode.util.LogUtils

class LinkHandlerActivity : Activity() {
    private val TAG = "LinkHandlerActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        LogUtils.d(TAG, "onNewIntent");
        super.onNewIntent(intent)
        // Without this, handleIntent would read the data of the intent that first created the
        // activity, not the new link.
        setIntent(intent) // 必须更新 intent
        handleIntent()
    }

    private fun handleIntent() {
        // Null means no other usable activity is alive. CLEAR_TASK together with NEW_TASK then
        // starts the launcher activity in a cleared task.
        val mainActivity = HandleLinkUtil.getTopActivity()
        if (mainActivity == null) {
            val packageManager: PackageManager = packageManager
            val launchIntentForPackage:Intent? = packageManager.getLaunchIntentForPackage(packageName)
            launchIntentForPackage?.apply {
                // 以新任务无动画方式启动主界面
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(this)
            }
            // 禁用过渡动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }
        }
        // 把真正的解析操作交给 HandleLinkUtil
        try {
            val uri = intent?.data
            if (uri != null) {
                LogUtils.dTag(TAG, "处理外部跳转: $uri")
                val application = UbiaApplication.getInstance()
                // The application context outlives this activity, which finish() ends immediately
                // after this call.
                HandleLinkUtil.handleUniversalLink(application, uri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 瞬间销毁并撤回自己
        finish()
    }
}
