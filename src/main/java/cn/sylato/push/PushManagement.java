/*
 * Keeps push tokens from six providers current and reports them to the server. A refresh clears
 * each enabled provider's stored token and deletes or unregisters it with the provider's SDK. Once
 * the deletion is confirmed it calls that SDK's init again, and the new token comes back through
 * onProviderTokenAvailable. Failed deletions, failed token fetches and failed uploads are each
 * retried with delays that grow per provider. Uploads go out one provider at a time and only while
 * the user is logged in with no login in progress. Most shared static state is changed only in
 * tasks on one main-looper handler. A refresh generation, token revisions and a login handle make
 * late callbacks and late upload results harmless. A persisted refresh-active flag and a persisted
 * pending-provider set let an unfinished refresh or upload resume through ensureInitialized and
 * repairMissingTokens. Launcher badge counts can also be cleared.
 */
package cn.sylato.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.sylato.UbiaApplication;
import cn.sylato.manager.UserManager;
import cn.sylato.push.oppo.OPushAdapter;
import cn.sylato.util.ReportUtils;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.http.ServerApiClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.sylato.serverapi.type.UbiaApiType_PushChannelToken;
import com.sylato.serverapi.type.UbiaApiType_PushChannelUpdateV4Req;
import com.sylato.util.MobileInfoUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public class PushManagement {
    private static final String TAG = "PushManagement";
    public static final String TOKEN_PROVIDER_GOOGLE = "google";
    public static final String TOKEN_PROVIDER_HUAWEI = "huawei";
    public static final String TOKEN_PROVIDER_OPPO = "oppo";
    public static final String TOKEN_PROVIDER_VIVO = "vivo";
    public static final String TOKEN_PROVIDER_XIAOMI = "xiaomi";
    public static final String TOKEN_PROVIDER_HONOR = "honor";
    /**
     * This order decides which provider the sync task uploads first and the order of the list
     * returned by getPushChannelTokens.
     */
    private static final String[] TOKEN_PROVIDERS = {
        TOKEN_PROVIDER_GOOGLE,
        TOKEN_PROVIDER_HUAWEI,
        TOKEN_PROVIDER_OPPO,
        TOKEN_PROVIDER_VIVO,
        TOKEN_PROVIDER_XIAOMI,
        TOKEN_PROVIDER_HONOR
    };
    /**
     * Holds the context from the latest requestPushTokenSync call for the sync task to read. It
     * stays null until the first request, and until then the task does nothing.
     */
    private static Context pendingPushTokenSyncContext;
    /**
     * Main-looper handler that runs the sync task, the retry tasks and all posted callbacks. The
     * plain HashMap and HashSet fields below are changed only from tasks that run here, which
     * keeps their updates in order.
     */
    private static final Handler PUSH_TOKEN_SYNC_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Failed uploads per provider. Once the count is above TOKEN_UPDATE_MAX_RETRIES, which means
     * 4, the sync task skips the provider until resetPushTokenUpdateRetries removes the entry.
     */
    private static final Map<String, Integer> pushTokenUpdateFailures = new HashMap<>();
    /**
     * Scheduled upload retry per provider. While an entry exists the sync task skips that
     * provider, so the retry delay is respected.
     */
    private static final Map<String, Runnable> pendingPushTokenUpdateRetries = new HashMap<>();
    /**
     * Value of pushTokenRevision when each provider last got a new token or finished a refresh. It
     * is compared against a login's snapshot and against the value captured when an upload starts.
     */
    private static final Map<String, Long> providerTokenRevisions = new HashMap<>();
    /**
     * Providers in the current refresh round that are still waiting for a new token. While this
     * set is non-empty, startTokenRefreshSession will not begin another round.
     */
    private static final Set<String> pendingTokenRefreshProviders = new HashSet<>();
    /**
     * Providers whose old token has been cleared locally but whose deletion the SDK has not yet
     * confirmed. This set is synchronized because canAcquireProviderToken and startFcmTokenRequest
     * are public and read it from whatever thread calls them.
     */
    private static final Set<String> pendingTokenDeletion = Collections.synchronizedSet(new HashSet<>());
    /**
     * Providers whose refresh gave up. Because this set is non-empty, updateRefreshState keeps the
     * persisted refresh-active flag true, so the next ensureInitialized or repairMissingTokens
     * call resumes the refresh.
     */
    private static final Set<String> failedTokenRefreshProviders = new HashSet<>();
    /**
     * SHA-256 digest of the token each provider had before its last refresh. It lets
     * onProviderTokenAvailable spot late callbacks that still carry the old token.
     */
    private static final Map<String, String> previousRefreshTokenDigests = new HashMap<>();
    /**
     * Number of failed token fetches per provider in the current round. Once the count is above
     * TOKEN_ACQUIRE_MAX_RETRIES, the provider is marked failed.
     */
    private static final Map<String, Integer> tokenAcquireAttempts = new HashMap<>();
    /**
     * Scheduled fetch retry per provider. While an entry exists, further failure callbacks for
     * that provider are ignored.
     */
    private static final Map<String, Runnable> pendingTokenAcquireRetryTasks = new HashMap<>();
    private static final int TOKEN_UPDATE_MAX_RETRIES = 3;
    private static final int TOKEN_ACQUIRE_MAX_RETRIES = 3;
    private static final int TOKEN_DELETE_MAX_RETRIES = 3;
    /**
     * Retry delay is the attempt number times this base: 2 s, 4 s and 6 s for attempts 1 to 3.
     */
    private static final long TOKEN_RETRY_BASE_DELAY_MS = 2_000;
    /**
     * Each Xiaomi deletion attempt polls the registration id every 250 ms for up to 6 s, which is
     * at most 24 checks.
     */
    private static final long XIAOMI_UNREGISTER_CONFIRM_TIMEOUT_MS = 6_000;
    private static final long XIAOMI_UNREGISTER_CHECK_INTERVAL_MS = 250;
    /**
     * These step labels are passed to ReportUtils.reportPushTokenRetryFailed to say which stage
     * ran out of retries.
     */
    private static final String TOKEN_STEP_DELETE = "deleteToken";
    private static final String TOKEN_STEP_UNREGISTER = "unRegistered";
    private static final String TOKEN_STEP_GET = "getToken";
    private static final String TOKEN_STEP_REGISTER = "Registered";
    private static final String TOKEN_STEP_UPDATE = "update";
    /**
     * Uploads at most one provider per run. The next run is scheduled by onPushTokenUpdateFinished
     * through requestPushTokenSync, so pending providers are sent one after another. A provider is
     * skipped if it is not persisted as pending, is waiting for deletion, has a retry scheduled,
     * or has run out of retries.
     */
    private static final Runnable PUSH_TOKEN_SYNC_TASK = () -> {
        Context context = pendingPushTokenSyncContext;
        // Checks again at run time, because login state or an upload in flight may have changed
        // after the task was posted.
        if (context == null || !canUpdatePushToken()) {
            return;
        }
        Set<String> pendingProviders = SharedPreferencesMaganger
                .getPendingPushTokenProviders(context);
        for (String provider : TOKEN_PROVIDERS) {
            if (!pendingProviders.contains(provider)
                    || pendingTokenDeletion.contains(provider)
                    || pendingPushTokenUpdateRetries.containsKey(provider)
                    || pushTokenUpdateFailures.getOrDefault(provider, 0) > TOKEN_UPDATE_MAX_RETRIES) {
                continue;
            }
            String token = getProviderToken(context, provider);
            // A pending provider with an empty stored token is passed over but keeps its pending
            // mark until a token arrives.
            if (!StringUtils.isEmpty(token)) {
                // 每次只上报一个供应商，完成后再继续下一个
                updatePushToken(context, provider, token);
                return;
            }
        }
    };
    /**
     * The single FCM getToken task in progress. It is read and written only inside the
     * synchronized static methods, so access is guarded by the class lock.
     */
    private static Task<String> fcmTokenRequest;
    /**
     * Set by updatePushToken and cleared in onPushTokenUpdateFinished. While it is true,
     * canUpdatePushToken is false, so only one upload runs at a time.
     */
    private static boolean pushTokenUpdateInFlight;
    /**
     * Incremented once per refresh round. Callbacks, retries and deletions that carry an older
     * value are dropped.
     */
    private static volatile long tokenRefreshGeneration;
    /**
     * Incremented each time a login's tokens are accepted. An upload that started before the
     * increment finds a different value when it finishes, and its result is not applied.
     */
    private static long completedPushTokenLogins;
    /**
     * Counter that only increases, with a new value taken whenever a provider's token changes or a
     * refresh completes.
     */
    private static volatile long pushTokenRevision;
    /**
     * Not null from beginPushTokenLogin until the same handle is finished or accepted. While it is
     * set, uploads are held back and new tokens are not marked pending.
     */
    private static volatile PushTokenLogin pendingPushTokenLogin;

    /**
     * Handle that identifies one login attempt, compared by identity. It records pushTokenRevision
     * at the time the login began.
     */
    public static final class PushTokenLogin {

        private final long revision;

        private PushTokenLogin(long revision) {
            this.revision = revision;
        }

    }

    /**
     * Replaces any earlier handle without checking it. A later finish or accept call with the
     * older handle then does nothing.
     */
    public static PushTokenLogin beginPushTokenLogin() {
        return pendingPushTokenLogin = new PushTokenLogin(pushTokenRevision);
    }

    /**
     * Clears the pending login only if it is still this handle, so a stale call cannot cancel a
     * newer login.
     */
    public static void finishPushTokenLogin(PushTokenLogin login) {
        runOnPushThread(() -> {
            if (pendingPushTokenLogin == login) {
                pendingPushTokenLogin = null;
            }
        });
    }

    /**
     * 登录请求被接受后，只把登录开始后才取得新令牌的供应商标记为待上报。
     */
    public static void onLoginPushTokensAccepted(Context context, PushTokenLogin login) {
        Context appContext = context.getApplicationContext();
        runOnPushThread(() -> {
            // Ignores a handle that has been superseded or already finished.
            if (pendingPushTokenLogin != login) {
                return;
            }
            pendingPushTokenLogin = null;
            // Invalidates uploads that were started before this login when their results arrive.
            completedPushTokenLogins++;
            PUSH_TOKEN_SYNC_HANDLER.removeCallbacks(PUSH_TOKEN_SYNC_TASK);
            Set<String> providers = new HashSet<>();
            for (String provider : TOKEN_PROVIDERS) {
                // Every provider's upload retry state is cleared, whether or not it ends up
                // pending.
                resetPushTokenUpdateRetries(provider);
                // Marks a provider only if its token revision is newer than the login's snapshot.
                // For example, a login begun at revision 5 marks Google if Google's token arrived
                // at revision 7, but not Huawei if Huawei's token is still at revision 3.
                if (providerTokenRevisions.getOrDefault(provider, 0L) > login.revision
                        && hasProviderToken(appContext, provider)) {
                    providers.add(provider);
                }
            }
            // Overwrites the whole persisted pending set, so marks from before this login are
            // dropped.
            SharedPreferencesMaganger.setPendingPushTokenProviders(appContext, providers);
            if (!providers.isEmpty()) {
                LogUtils.dTag(TAG, "登录请求发出后取得新令牌，安排补报");
                requestPushTokenSync(appContext);
            }
        });
    }

    /**
     * Maps a provider name to its stored token. An unknown name returns null, which
     * hasProviderToken treats as no token.
     */
    private static String getProviderToken(Context context, String provider) {
        switch (provider) {
            case TOKEN_PROVIDER_GOOGLE:
                return SharedPreferencesMaganger.getDeviceToken(context);
            case TOKEN_PROVIDER_HUAWEI:
                return SharedPreferencesMaganger.getHwDeviceToken(context);
            case TOKEN_PROVIDER_HONOR:
                return SharedPreferencesMaganger.getHrDeviceToken(context);
            case TOKEN_PROVIDER_OPPO:
                return SharedPreferencesMaganger.getPushRegid(context,
                        "PUSH_REGID_OPPO");
            case TOKEN_PROVIDER_VIVO:
                return SharedPreferencesMaganger.getPushRegid(context,
                        "PUSH_REGID_VIVO");
            case TOKEN_PROVIDER_XIAOMI:
                return SharedPreferencesMaganger.getPushRegid(context,
                        "PUSH_REGID_XIAOMI");
            default:
                return null;
        }
    }

    /**
     * Stores a provider's token. An empty string is how the refresh clears a token, and unknown
     * providers are ignored.
     */
    private static void setProviderToken(Context context, String provider, String token) {
        switch (provider) {
            case TOKEN_PROVIDER_GOOGLE:
                SharedPreferencesMaganger.setDeviceToken(context, token);
                break;
            case TOKEN_PROVIDER_HUAWEI:
                SharedPreferencesMaganger.setHwDeviceToken(context, token);
                break;
            case TOKEN_PROVIDER_HONOR:
                SharedPreferencesMaganger.setHrDeviceToken(context, token);
                break;
            case TOKEN_PROVIDER_OPPO:
                SharedPreferencesMaganger.setPushRegid(context, token,
                        "PUSH_REGID_OPPO");
                break;
            case TOKEN_PROVIDER_VIVO:
                SharedPreferencesMaganger.setPushRegid(context, token,
                        "PUSH_REGID_VIVO");
                break;
            case TOKEN_PROVIDER_XIAOMI:
                SharedPreferencesMaganger.setPushRegid(context, token,
                        "PUSH_REGID_XIAOMI");
                break;
            default:
                break;
        }
    }

    /** 向各推送供应商发起令牌刷新，注销旧令牌后再获取新令牌。 */
    public static void refreshTokens(Context context, String reason) {
        // Not resuming, so every enabled provider is refreshed even if it already holds a token.
        requestTokenRefresh(context, reason, false);
    }

    /**
     * Appends ":resume" to the logged reason. Providers that already hold a token are left as they
     * are.
     */
    private static void resumeTokenRefresh(Context context, String reason) {
        requestTokenRefresh(context, reason + ":resume", true);
    }

    /**
     * 补齐缺失的推送令牌；若上一轮刷新尚未结束则继续该刷新。
     */
    public static void repairMissingTokens(Context context, String reason) {
        LogUtils.dTag(TAG, "repairMissingTokens:" + reason);
        // While a refresh is recorded as active, only the refresh is resumed and the providers are
        // not initialised here.
        if (SharedPreferencesMaganger.isPushTokenRefreshActive(context)) {
            resumeTokenRefresh(context, reason);
            return;
        }
        // For each enabled provider with no stored token, its fetch retry state is reset on the
        // handler and its SDK init is called again.
        if (UbiaApplication.OPENFCM_PUSH
                && StringUtils.isEmpty(SharedPreferencesMaganger.getDeviceToken(context))) {
            prepareProviderTokenAcquisition(TOKEN_PROVIDER_GOOGLE);
            UbiaApplication.initFcm();
        }
        if (UbiaApplication.OPENHW_PUSH
                && UbiaApplication.isHuaWei()
                && StringUtils.isEmpty(SharedPreferencesMaganger.getHwDeviceToken(context))) {
            prepareProviderTokenAcquisition(TOKEN_PROVIDER_HUAWEI);
            UbiaApplication.initHwPush();
        }
        if (UbiaApplication.OPENOPPO_PUSH
                && UbiaApplication.isOppo()
                && StringUtils.isEmpty(SharedPreferencesMaganger.getPushRegid(context,
                "PUSH_REGID_OPPO"))) {
            prepareProviderTokenAcquisition(TOKEN_PROVIDER_OPPO);
            UbiaApplication.initOppoPush();
        }
        if (UbiaApplication.OPENVIVO_PUSH
                && UbiaApplication.isSupportVivoPushSDK(context)
                && StringUtils.isEmpty(SharedPreferencesMaganger.getPushRegid(context,
                "PUSH_REGID_VIVO"))) {
            prepareProviderTokenAcquisition(TOKEN_PROVIDER_VIVO);
            UbiaApplication.initVivo();
        }
        if (UbiaApplication.OPENXIAOMI_PUSH
                && StringUtils.isEmpty(SharedPreferencesMaganger.getPushRegid(context,
                "PUSH_REGID_XIAOMI"))) {
            prepareProviderTokenAcquisition(TOKEN_PROVIDER_XIAOMI);
            UbiaApplication.initXiaomiPush();
        }
        // Honor is checked only for a missing token, without an enable flag or a device check.
        if (StringUtils.isEmpty(SharedPreferencesMaganger.getHrDeviceToken(context))) {
            prepareProviderTokenAcquisition(TOKEN_PROVIDER_HONOR);
            UbiaApplication.initHrPush();
        }
        // Pending uploads left from earlier are also sent, if the user is logged in.
        if (!SharedPreferencesMaganger.getPendingPushTokenProviders(context).isEmpty()) {
            syncPushTokenIfLoggedIn(context);
        }
    }

    private static void requestTokenRefresh(Context context, String reason, boolean resume) {
        if (context == null) {
            return;
        }
        // Only the application context is kept, since it ends up in static state that outlives any
        // activity.
        Context appContext = context.getApplicationContext();
        runOnPushThread(() -> startTokenRefreshSession(appContext, reason, resume));
    }

    private static void prepareProviderTokenAcquisition(String provider) {
        // Posted rather than run inline, because the fetch-retry maps are changed only on the
        // handler thread.
        PUSH_TOKEN_SYNC_HANDLER.post(() -> resetProviderTokenAcquisition(provider));
    }

    private static void startTokenRefreshSession(Context context, String reason, boolean resume) {
        try {
            // A round is already running. A resume only restarts uploads, and a plain refresh
            // request is dropped.
            if (!pendingTokenRefreshProviders.isEmpty()) {
                if (resume) {
                    requestPushTokenSync(context);
                }
                // 上一轮刷新尚未完成时不开始新一轮
                return;
            }
            LogUtils.dTag(TAG, "refreshTokens start:" + reason);
            boolean oppoEnabled = UbiaApplication.OPENOPPO_PUSH && UbiaApplication.isOppo();
            boolean huaweiEnabled = UbiaApplication.OPENHW_PUSH && UbiaApplication.isHuaWei();
            // Honor is enabled by the SDK's device support check alone, unlike the other
            // providers, which also need an enable flag.
            boolean honorEnabled = HonorPushClient.getInstance().checkSupportHonorPush(context);
            boolean vivoEnabled = UbiaApplication.OPENVIVO_PUSH
                    && UbiaApplication.isSupportVivoPushSDK(context);
            boolean xiaomiEnabled = UbiaApplication.OPENXIAOMI_PUSH;

            // A queued upload is cancelled, because the stored tokens are about to be cleared.
            PUSH_TOKEN_SYNC_HANDLER.removeCallbacks(PUSH_TOKEN_SYNC_TASK);
            failedTokenRefreshProviders.clear();
            // Every provider has its stored token cleared unless it is kept on resume. Only
            // enabled providers come back true and wait for deletion.
            boolean google = prepareProviderRefresh(
                    context, TOKEN_PROVIDER_GOOGLE, UbiaApplication.OPENFCM_PUSH, resume);
            boolean huawei = prepareProviderRefresh(
                    context, TOKEN_PROVIDER_HUAWEI, huaweiEnabled, resume);
            boolean honor = prepareProviderRefresh(
                    context, TOKEN_PROVIDER_HONOR, honorEnabled, resume);
            boolean oppo = prepareProviderRefresh(
                    context, TOKEN_PROVIDER_OPPO, oppoEnabled, resume);
            boolean vivo = prepareProviderRefresh(
                    context, TOKEN_PROVIDER_VIVO, vivoEnabled, resume);
            boolean xiaomi = prepareProviderRefresh(
                    context, TOKEN_PROVIDER_XIAOMI, xiaomiEnabled, resume);
            // Incremented after all providers are prepared and before any deletion starts. The
            // deletions capture the new value, while callbacks from the previous round now look
            // stale.
            long generation = ++tokenRefreshGeneration;
            // Persists the refresh-active flag. It becomes false here if no provider was enabled,
            // because the failed set was just cleared.
            updateRefreshState(context);

            if (google) {
                deleteProviderToken(context, TOKEN_PROVIDER_GOOGLE, TOKEN_STEP_DELETE,
                        consumer -> deleteFcmToken(context, consumer), UbiaApplication::initFcm);
            }
            if (huawei) {
                deleteProviderToken(context, TOKEN_PROVIDER_HUAWEI, TOKEN_STEP_DELETE,
                        consumer -> deleteHuaweiToken(context, consumer), UbiaApplication::initHwPush);
            }
            if (honor) {
                deleteProviderToken(context, TOKEN_PROVIDER_HONOR, TOKEN_STEP_DELETE,
                        consumer -> deleteHonorToken(context, consumer), UbiaApplication::initHrPush);
            }
            if (oppo) {
                // The OPPO adapter gets the generation directly, so its result can be matched to
                // this round.
                deleteProviderToken(context, TOKEN_PROVIDER_OPPO, TOKEN_STEP_UNREGISTER, consumer ->
                        HeytapPushManager.unRegister(context,
                                "YOUR_OPPO_APP_KEY",
                                "YOUR_OPPO_APP_SECRET",
                                null,
                                new OPushAdapter(generation, consumer)), UbiaApplication::initOppoPush);
            }
            if (vivo) {
                deleteProviderToken(context, TOKEN_PROVIDER_VIVO, TOKEN_STEP_UNREGISTER,
                        consumer -> unregisterVivoToken(context, consumer), UbiaApplication::initVivo);
            }
            // The Xiaomi deletion is confirmed by polling rather than by a callback.
            if (xiaomi) {
                unregisterXiaomiToken(context);
            }
            if (resume) {
                // 注销结果尚未返回时上传仍会过滤待删除供应商，不会提前上报空令牌
                requestPushTokenSync(context);
            }
        } catch (Exception e) {
            // An exception partway through leaves the providers that were already prepared cleared
            // and pending.
            e.printStackTrace();
            LogUtils.eTag(TAG, "refreshTokens error:" + e.getMessage());
        }
    }

    /**
     * Prepares one provider. It returns false without changes on resume if the provider has a
     * token. Otherwise it resets fetch and upload retries, drops the pending upload mark, stores a
     * digest of the old token and clears it. It returns whether the provider must wait for a
     * deletion. A disabled provider still loses its stored token but is not added to the refresh
     * set.
     */
    private static boolean prepareProviderRefresh(
            Context context, String provider, boolean pushEnabled, boolean preserveRecoveredToken) {
        if (preserveRecoveredToken && hasProviderToken(context, provider)) {
            // 恢复刷新时已取得令牌的供应商不再重新刷新
            return false;
        }
        resetProviderTokenAcquisition(provider);
        resetPushTokenUpdateRetries(provider);
        setProviderUpdatePending(context, provider, false);
        String previousToken = getProviderToken(context, provider);
        // Stores a digest only when there was a token. Otherwise any digest from an earlier
        // refresh stays in place.
        if (!StringUtils.isEmpty(previousToken)) {
            previousRefreshTokenDigests.put(provider, EncryptUtils.encryptSHA256ToString(previousToken));
        }
        // 先清空本地保存的旧令牌
        setProviderToken(context, provider, "");
        boolean shouldWaitForUnregister = pushEnabled;
        if (shouldWaitForUnregister) {
            pendingTokenDeletion.add(provider);
            pendingTokenRefreshProviders.add(provider);
        } else {
            pendingTokenDeletion.remove(provider);
        }
        return shouldWaitForUnregister;
    }

    private static void deleteProviderToken(
            Context context, String provider, String step,
            Consumer<Consumer<Boolean>> deletion, Runnable reinitialize) {
        // The first attempt is tied to the current generation and starts at attempt 0.
        deleteProviderToken(context, provider, step, deletion, reinitialize, tokenRefreshGeneration,
                0);
    }

    private static void deleteProviderToken(
            Context context, String provider, String step,
            Consumer<Consumer<Boolean>> deletion, Runnable reinitialize, long generation, int attempt) {
        // The attempt stops if a newer round has started or the deletion was already confirmed.
        if (generation != tokenRefreshGeneration || !pendingTokenDeletion.contains(provider)) {
            return;
        }
        // Makes sure only the first result of this attempt is handled if the SDK reports more than
        // once, or reports and then throws.
        AtomicBoolean handled = new AtomicBoolean();
        // Results from SDK threads are moved onto the handler before any shared state is touched.
        Consumer<Boolean> complete = success -> PUSH_TOKEN_SYNC_HANDLER.post(() -> {
            if (generation != tokenRefreshGeneration
                    || !pendingTokenDeletion.contains(provider)
                    || !handled.compareAndSet(false, true)) {
                return;
            }
            // On confirmation the provider leaves the deletion set, so canAcquireProviderToken
            // allows it, and then the SDK is initialised again to obtain a new token.
            if (success) {
                pendingTokenDeletion.remove(provider);
                LogUtils.dTag(TAG, "令牌注销已确认 provider=" + provider);
                reinitialize.run();
                return;
            }
            // Attempts 0, 1 and 2 are retried after 2 s, 4 s and 6 s. A failure on attempt 3 gives
            // up, which makes four deletion calls in total.
            if (attempt < TOKEN_DELETE_MAX_RETRIES) {
                int nextAttempt = attempt + 1;
                PUSH_TOKEN_SYNC_HANDLER.postDelayed(
                        () -> deleteProviderToken(context, provider, step, deletion, reinitialize,
                                generation, nextAttempt),
                        nextAttempt * TOKEN_RETRY_BASE_DELAY_MS);
                return;
            }
            markProviderRefreshFailed(context, provider);
            LogUtils.eTag(TAG, "清除推送令牌重试已用尽 provider=" + provider + ", step=" + step);
            ReportUtils.reportPushTokenRetryFailed(provider, step);
        });
        try {
            // The deletion may report its result at once, later, or from another thread. The
            // handled flag and the checks inside complete cover all of these.
            deletion.accept(complete);
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "清除推送令牌失败 provider=" + provider + ", step=" + step, e);
            // A synchronous exception counts as a failure, so it goes through the same retry path.
            complete.accept(false);
        }
    }

    /**
     * Acts only if the provider is still waiting in this round. It moves the provider to the
     * failed set, and the persisted refresh flag stays true.
     */
    private static void markProviderRefreshFailed(Context context, String provider) {
        if (pendingTokenRefreshProviders.remove(provider)) {
            failedTokenRefreshProviders.add(provider);
            updateRefreshState(context);
        }
    }

    private static boolean hasProviderToken(Context context, String provider) {
        return !StringUtils.isEmpty(getProviderToken(context, provider));
    }

    /**
     * The flag stays true while any provider is pending or has failed. It becomes false only when
     * both sets are empty.
     */
    private static void updateRefreshState(Context context) {
        SharedPreferencesMaganger.setPushTokenRefreshActive(context,
                !pendingTokenRefreshProviders.isEmpty() || !failedTokenRefreshProviders.isEmpty());
    }

    /**
     * Clears the attempt count and cancels any fetch retry that is still scheduled.
     */
    private static void resetProviderTokenAcquisition(String provider) {
        tokenAcquireAttempts.remove(provider);
        Runnable pending = pendingTokenAcquireRetryTasks.remove(provider);
        if (pending != null) {
            PUSH_TOKEN_SYNC_HANDLER.removeCallbacks(pending);
        }
    }

    /** 获取推送令牌失败后按供应商独立递增延迟重新获取。 */
    public static void onProviderTokenAcquireFailed(Context context, String provider, String reason) {
        // Uses the current generation, so this failure is always treated as belonging to the
        // running round.
        onProviderTokenAcquireFailed(context, provider, reason, tokenRefreshGeneration);
    }

    /**
     * SDK glue code can read this value and pass it back with later callbacks, so results from an
     * old round can be recognised.
     */
    public static long getTokenRefreshGeneration() {
        return tokenRefreshGeneration;
    }

    /** 供应商旧令牌清除确认前不获取新令牌 */
    public static boolean canAcquireProviderToken(String provider) {
        // A provider that is not in a refresh, or whose deletion is confirmed, may fetch a token.
        return !pendingTokenDeletion.contains(provider);
    }

    public static void onProviderRegistrationFailed(
            Context context, String provider, String reason, long generation) {
        // The failure is reported under the Registered step label.
        onProviderTokenAcquireFailed(context, provider, reason, generation, TOKEN_STEP_REGISTER);
    }

    public static void onProviderTokenAcquireFailed(
            Context context, String provider, String reason, long generation) {
        // Xiaomi and OPPO fetch failures are reported under the Registered label, and all other
        // providers under getToken.
        onProviderTokenAcquireFailed(context, provider, reason, generation,
                !TOKEN_PROVIDER_XIAOMI.equals(provider) && !TOKEN_PROVIDER_OPPO.equals(provider)
                        ? TOKEN_STEP_GET : TOKEN_STEP_REGISTER);
    }

    private static void onProviderTokenAcquireFailed(
            Context context, String provider, String reason, long generation, String step) {
        if (context == null || StringUtils.isEmpty(provider)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PUSH_TOKEN_SYNC_HANDLER.post(() -> {
            // Stale rounds, and providers still waiting for deletion, are ignored without counting
            // an attempt.
            if (generation != tokenRefreshGeneration
                    || pendingTokenDeletion.contains(provider)) {
                return;
            }
            // A failure that arrives after a token was already stored is a late callback. It only
            // clears the retry state.
            if (hasProviderToken(appContext, provider)) {
                resetProviderTokenAcquisition(provider);
                LogUtils.dTag(TAG, "忽略令牌成功后的迟到失败回调 provider=" + provider);
                return;
            }
            int attempt = tokenAcquireAttempts.getOrDefault(provider, 0);
            // Once retries are used up, or while a retry is scheduled, duplicate failure callbacks
            // have no effect.
            if (attempt > TOKEN_ACQUIRE_MAX_RETRIES || pendingTokenAcquireRetryTasks.containsKey(provider)) {
                return;
            }
            attempt++;
            tokenAcquireAttempts.put(provider, attempt);
            LogUtils.eTag(TAG, "获取推送令牌失败 provider=" + provider
                    + ", attempt=" + attempt + ", reason=" + reason);
            // Failures 1 to 3 schedule retries after 2 s, 4 s and 6 s. Failure 4 marks the refresh
            // failed and reports it.
            if (attempt > TOKEN_ACQUIRE_MAX_RETRIES) {
                markProviderRefreshFailed(appContext, provider);
                LogUtils.eTag(TAG, "获取推送令牌重试已用尽 provider=" + provider);
                ReportUtils.reportPushTokenRetryFailed(provider, step);
                return;
            }
            long delay = attempt * TOKEN_RETRY_BASE_DELAY_MS;
            Runnable task = () -> {
                // The task removes itself first, so a failure from the retry it starts can
                // schedule the next attempt.
                pendingTokenAcquireRetryTasks.remove(provider);
                if (generation == tokenRefreshGeneration && canAcquireProviderToken(provider)) {
                    retryProviderTokenAcquisition(appContext, provider);
                }
            };
            pendingTokenAcquireRetryTasks.put(provider, task);
            PUSH_TOKEN_SYNC_HANDLER.postDelayed(task, delay);
            LogUtils.dTag(TAG, "安排重新获取推送令牌 provider=" + provider
                    + ", nextAttempt=" + (attempt + 1) + ", delayMs=" + delay);
        });
    }

    /**
     * Calls the provider's init again, which reports its token or failure through the callbacks
     * above. A thrown exception is fed back as a failure for the current generation.
     */
    private static void retryProviderTokenAcquisition(Context context, String provider) {
        LogUtils.dTag(TAG, "重新获取推送令牌 provider=" + provider);
        try {
            switch (provider) {
                case TOKEN_PROVIDER_GOOGLE:
                    UbiaApplication.initFcm();
                    break;
                case TOKEN_PROVIDER_HUAWEI:
                    UbiaApplication.initHwPush();
                    break;
                case TOKEN_PROVIDER_HONOR:
                    UbiaApplication.initHrPush();
                    break;
                case TOKEN_PROVIDER_OPPO:
                    UbiaApplication.initOppoPush();
                    break;
                case TOKEN_PROVIDER_VIVO:
                    UbiaApplication.initVivo();
                    break;
                case TOKEN_PROVIDER_XIAOMI:
                    UbiaApplication.initXiaomiPush();
                    break;
                default:
                    LogUtils.eTag(TAG, "未知推送厂商 provider=" + provider);
                    break;
            }
        } catch (Exception e) {
            onProviderTokenAcquireFailed(context, provider, e.getMessage());
        }
    }

    /**
     * unregisterPush is called at most once per refresh. Retries from deleteProviderToken only
     * poll again, each with a fresh 6 s deadline.
     */
    private static void unregisterXiaomiToken(Context context) {
        AtomicBoolean unregistrationRequested = new AtomicBoolean();
        deleteProviderToken(context, TOKEN_PROVIDER_XIAOMI, TOKEN_STEP_UNREGISTER, consumer -> {
            if (!unregistrationRequested.get()) {
                MiPushClient.unregisterPush(context);
                unregistrationRequested.set(true);
            }
            checkXiaomiUnregistered(context,
                    SystemClock.elapsedRealtime() + XIAOMI_UNREGISTER_CONFIRM_TIMEOUT_MS,
                    consumer);
        }, UbiaApplication::initXiaomiPush);
    }

    /**
     * Reports success once the SDK returns an empty registration id, or failure once the deadline
     * passes or the check throws. Otherwise it checks again 250 ms later on the handler.
     */
    private static void checkXiaomiUnregistered(
            Context context, long deadline, Consumer<Boolean> callback) {
        try {
            if (StringUtils.isEmpty(MiPushClient.getRegId(context))) {
                callback.accept(true);
                return;
            }
            if (SystemClock.elapsedRealtime() >= deadline) {
                LogUtils.dTag(TAG, "等待小米注销确认超时");
                callback.accept(false);
                return;
            }
            PUSH_TOKEN_SYNC_HANDLER.postDelayed(() -> checkXiaomiUnregistered(
                    context, deadline, callback), XIAOMI_UNREGISTER_CHECK_INTERVAL_MS);
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "检查小米注销状态失败", e);
            callback.accept(false);
        }
    }

    private static void deleteFcmToken(Context context, Consumer<Boolean> callback) {
        try {
            // A delete started while a getToken is still running could be followed by that
            // request's result, so the delete waits for the request to complete.
            Task<String> pendingRequest = getInFlightFcmTokenRequest();
            if (pendingRequest != null) {
                // 等进行中的令牌请求结束后再删除
                pendingRequest.addOnCompleteListener(task -> deleteFcmToken(context, callback));
                return;
            }
            // Makes sure FirebaseApp is initialised before FirebaseMessaging.getInstance is used.
            FirebaseApp.initializeApp(context);
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    LogUtils.eTag(TAG, "FCM token delete failed", task.getException());
                }
                callback.accept(task.isSuccessful());
            });
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "FCM token delete failed", e);
            callback.accept(false);
        }
    }

    /**
     * Starts an FCM getToken only for the current round, after deletion is confirmed, and when no
     * request is already running. Otherwise it returns null, so a caller gets a Task only when it
     * started the request itself.
     */
    public static synchronized Task<String> startFcmTokenRequest(long generation) {
        if (generation != tokenRefreshGeneration
                || !canAcquireProviderToken(TOKEN_PROVIDER_GOOGLE)) {
            return null;
        }
        if (fcmTokenRequest == null || fcmTokenRequest.isComplete()) {
            fcmTokenRequest = FirebaseMessaging.getInstance().getToken();
            Task<String> request = fcmTokenRequest;
            // Clears the field when the task completes, but only if no newer task has replaced it.
            request.addOnCompleteListener(task -> clearCompletedFcmTokenRequest(task));
            return request;
        }
        return null;
    }

    private static synchronized Task<String> getInFlightFcmTokenRequest() {
        // Returns the stored task only while it is incomplete.
        return fcmTokenRequest != null && !fcmTokenRequest.isComplete() ? fcmTokenRequest : null;
    }

    private static synchronized void clearCompletedFcmTokenRequest(Task<String> request) {
        if (fcmTokenRequest == request) {
            fcmTokenRequest = null;
        }
    }

    /**
     * HmsInstanceId.deleteToken is a blocking call, so it runs on its own thread. The callback
     * fires from that thread, and complete moves the result onto the handler.
     */
    private static void deleteHuaweiToken(Context context, Consumer<Boolean> callback) {
        new Thread(() -> {
            try {
                HmsInstanceId.getInstance(context).deleteToken("YOUR_HUAWEI_APP_ID", "HCM");
                callback.accept(true);
            } catch (Exception e) {
                LogUtils.eTag(TAG, "Huawei token delete failed:" + e.getMessage());
                callback.accept(false);
            }
        }, "push-token-huawei-refresh").start();
    }

    private static void deleteHonorToken(Context context, Consumer<Boolean> callback) {
        HonorPushClient client = HonorPushClient.getInstance();
        // The Honor client is initialised before the token is deleted.
        client.init(context, true);
        client.deletePushToken(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.accept(true);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                LogUtils.eTag(TAG, "Honor token delete failed:" + errorCode + "," + errorString);
                callback.accept(false);
            }
        });
    }

    private static void unregisterVivoToken(Context context, Consumer<Boolean> callback) {
        try {
            PushClient pushClient = PushClient.getInstance(context);
            pushClient.initialize();
            pushClient.turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // A state of 0 counts as success, and any other value is logged and treated as
                    // failure.
                    if (state != 0) {
                        LogUtils.eTag(TAG, "vivo push turnOff failed:" + state);
                    }
                    callback.accept(state == 0);
                }
            });
        } catch (Exception e) {
            LogUtils.eTag(TAG, "vivo push turnOff failed", e);
            callback.accept(false);
        }
    }

    /**
     * Sets the badge to zero through three launcher-specific methods. Each catches and logs its
     * own exceptions, so one failing does not stop the others.
     */
    public static void clearBadgeNum(Context context) {
        if (context == null) {
            return;
        }
        setHuaweiBadgeNum(context, 0);
        setSamsungBadgeNum(context, 0);
        setXiaomiBadgeNum(context, 0);
    }

    private static void setXiaomiBadgeNum(Context context, int badgeNum) {
        try {
            Notification localNotification = new Notification();
            // Uses reflection on the extraNotification field. Where the field or method does not
            // exist, the exception is caught and only logged.
            Field field = localNotification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(localNotification);
            if (extraNotification != null) {
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, badgeNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.dTag(TAG, e.getMessage());
        }
    }


    /**
     * Sends the badge-count broadcast. It returns true if sending did not throw.
     */
    private static boolean setSamsungBadgeNum(Context context, int badgeNum) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeNum);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", "cn.sylato.activity.SplashActivity");
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.dTag(TAG, e.getMessage());
        }
        return false;
    }


    public static void setHuaweiBadgeNum(Context context, int badgeNum) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", "cn.sylato.activity.SplashActivity");
            extra.putInt("badgenumber", badgeNum);
            // Calls the launcher's change_badge method through its content provider. A missing
            // provider or a security error is caught and logged.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            LogUtils.dTag(TAG, e.getMessage());
        }
    }

    public static void onProviderTokenAvailable(
            Context context, String provider, String token, long generation) {
        // Callbacks that carry a generation are checked against it and are treated as fresh
        // results.
        onProviderTokenAvailable(context, provider, token, generation, true);
    }

    /** 未携带刷新代次的令牌回调，按当前代次处理 */
    public static void onProviderTokenAvailable(
            Context context, String provider, String token) {
        // Takes on the current generation, so the callback is never dropped as stale. It is
        // flagged as untagged, which turns on the filters below.
        onProviderTokenAvailable(context, provider, token, tokenRefreshGeneration, false);
    }

    private static void onProviderTokenAvailable(Context context, String provider, String token,
                                                 long generation, boolean resetDeliveryState) {
        if (context == null || StringUtils.isEmpty(token)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PUSH_TOKEN_SYNC_HANDLER.post(() -> {
            // A token from an earlier refresh round is ignored.
            if (generation != tokenRefreshGeneration) {
                return;
            }
            if (pendingTokenDeletion.contains(provider)) {
                // 注销确认后才允许重新注册，忽略其间的迟到令牌回调
                return;
            }
            if (!resetDeliveryState
                    && TOKEN_PROVIDER_GOOGLE.equals(provider)
                    && pendingTokenRefreshProviders.contains(provider)) {
                // 刷新进行中忽略未携带代次的 FCM 令牌回调
                return;
            }
            String oldToken = getProviderToken(appContext, provider);
            String oldTokenDigest = previousRefreshTokenDigests.get(provider);
            // A Xiaomi token is accepted only if it matches the registration id the SDK currently
            // reports.
            if (TOKEN_PROVIDER_XIAOMI.equals(provider)
                    && !token.equals(MiPushClient.getRegId(appContext))) {
                return;
            }
            // Ignores an untagged token that hashes to the token cleared at refresh. For example,
            // a refresh clears token A and stores its digest. A late callback then delivers A,
            // which differs from the now-empty stored token but matches the digest, so it is
            // dropped.
            if (!resetDeliveryState
                    && !TOKEN_PROVIDER_XIAOMI.equals(provider)
                    && !token.equals(oldToken)
                    && oldTokenDigest != null
                    && oldTokenDigest.equals(EncryptUtils.encryptSHA256ToString(token))) {
                LogUtils.dTag(TAG, "忽略刷新前的令牌回调 provider=" + provider);
                return;
            }
            boolean changed = !token.equals(oldToken);
            if (changed) {
                setProviderToken(appContext, provider, token);
            }
            // A token has arrived, so any scheduled fetch retry is cancelled.
            resetProviderTokenAcquisition(provider);
            // Removing the provider from both refresh sets ends its part of the round. If it was
            // in either set, the flag is forced true so that an unchanged token is still
            // re-uploaded.
            boolean refreshCompleted = pendingTokenRefreshProviders.remove(provider);
            boolean refreshFailed = failedTokenRefreshProviders.remove(provider);
            if (refreshFailed || refreshCompleted) {
                refreshFailed = true;
                updateRefreshState(appContext);
                LogUtils.dTag(TAG, "刷新后的令牌已就绪 provider=" + provider);
            }
            if (changed || refreshFailed) {
                // A new revision makes earlier upload results for this provider stale and lets a
                // login in progress detect the token.
                providerTokenRevisions.put(provider, ++pushTokenRevision);
                resetPushTokenUpdateRetries(provider);
                // During a login, or while logged out, the provider is not marked.
                // onLoginPushTokensAccepted later picks it up by comparing revisions.
                if (isUserLoggedIn() && pendingPushTokenLogin == null) {
                    setProviderUpdatePending(appContext, provider, true);
                    requestPushTokenSync(appContext);
                }
            }
        });
    }

    private static void setProviderUpdatePending(
            Context context, String provider, boolean pending) {
        Set<String> providers = SharedPreferencesMaganger.getPendingPushTokenProviders(context);
        // The store is written only when the add or remove actually changed the set.
        if (pending ? providers.add(provider) : providers.remove(provider)) {
            SharedPreferencesMaganger.setPendingPushTokenProviders(context, providers);
        }
    }

    public static void syncPushTokenIfLoggedIn(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Posted so that requestPushTokenSync and the sync task run on the handler.
        PUSH_TOKEN_SYNC_HANDLER.post(() -> requestPushTokenSync(appContext));
    }

    private static void requestPushTokenSync(Context context) {
        if (!canUpdatePushToken()) {
            return;
        }
        // The stored context is overwritten by the latest caller.
        pendingPushTokenSyncContext = context;
        // Removing before posting keeps at most one sync task in the queue.
        PUSH_TOKEN_SYNC_HANDLER.removeCallbacks(PUSH_TOKEN_SYNC_TASK);
        PUSH_TOKEN_SYNC_HANDLER.post(PUSH_TOKEN_SYNC_TASK);
    }

    private static boolean canUpdatePushToken() {
        return isUserLoggedIn()
                && pendingPushTokenLogin == null
                && !pushTokenUpdateInFlight;
    }

    private static boolean isUserLoggedIn() {
        return UserManager.getInstance().getUser() != null
                && UserManager.getInstance().getUser().isLogin();
    }

    private static void runOnPushThread(Runnable task) {
        // On the main thread the task runs at once, so the caller sees its effect immediately.
        // From other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            PUSH_TOKEN_SYNC_HANDLER.post(task);
        }
    }

    private static void updatePushToken(Context context, String channelName, String token) {
        // The provider revision and the login counter are captured now and compared when the
        // result arrives.
        long providerRevision = providerTokenRevisions.getOrDefault(channelName, 0L);
        long loginStateRevision = completedPushTokenLogins;
        UbiaApiType_PushChannelToken pushChannelToken = new UbiaApiType_PushChannelToken();
        pushChannelToken.channel_name = channelName;
        pushChannelToken.token = token;

        UbiaApiType_PushChannelUpdateV4Req pushChannelUpdateV4Req = new UbiaApiType_PushChannelUpdateV4Req();
        pushChannelUpdateV4Req.platform_os = "android";
        pushChannelUpdateV4Req.brand = MobileInfoUtils.getMobileType();
        pushChannelUpdateV4Req.push_channel_tokens = Collections.singletonList(pushChannelToken);

        // Set before subscribing so no other sync can start an upload. Results are observed on the
        // main thread, so the finish handler runs where the shared state lives.
        pushTokenUpdateInFlight = true;
        try {
            ServerApiClient.getApiService().callPushChannelUpdateV4(pushChannelUpdateV4Req)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> onPushTokenUpdateFinished(context, channelName, providerRevision,
                                    loginStateRevision, r != null && r.getCode() == 0),
                            error -> {
                                LogUtils.eTag(TAG, "推送令牌上报请求失败", error);
                                onPushTokenUpdateFinished(context, channelName, providerRevision,
                                        loginStateRevision, false);
                            });
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "推送令牌上报请求启动失败", e);
            // A failure to start the request is handled the same way as a failed request, so the
            // in-flight flag is cleared.
            onPushTokenUpdateFinished(context, channelName, providerRevision,
                    loginStateRevision, false);
        }
    }

    /**
     * Always clears the in-flight flag. The result is applied only if the user is still logged in,
     * no login has started or completed since, the provider's revision is unchanged, and the
     * provider is still pending. For example, Google is uploaded at revision 7 and a new token
     * then brings it to revision 8. The result is ignored and the next sync sends the new token.
     */
    private static void onPushTokenUpdateFinished(Context context, String channelName,
                                                  long providerRevision, long loginStateRevision,
                                                  boolean success) {
        pushTokenUpdateInFlight = false;
        if (isUserLoggedIn() && pendingPushTokenLogin == null) {
            if (loginStateRevision == completedPushTokenLogins
                    && providerRevision == providerTokenRevisions.getOrDefault(channelName, 0L)
                    && SharedPreferencesMaganger.getPendingPushTokenProviders(context)
                    .contains(channelName)) {
                if (success) {
                    setProviderUpdatePending(context, channelName, false);
                    resetPushTokenUpdateRetries(channelName);
                    LogUtils.dTag(TAG, "推送令牌上报成功 provider=" + channelName);
                } else {
                    schedulePushTokenUpdateRetry(context, channelName);
                }
            }
            // Moves on to the next pending provider. After a logout, no further sync is requested
            // here.
            requestPushTokenSync(context);
        }
    }

    /**
     * Clears the failure count and cancels any scheduled upload retry.
     */
    private static void resetPushTokenUpdateRetries(String provider) {
        pushTokenUpdateFailures.remove(provider);
        Runnable pendingUpdate = pendingPushTokenUpdateRetries.remove(provider);
        if (pendingUpdate != null) {
            PUSH_TOKEN_SYNC_HANDLER.removeCallbacks(pendingUpdate);
        }
    }

    /**
     * Failures 1 to 3 schedule a sync after 2 s, 4 s and 6 s. Failure 4 reports that retries are
     * exhausted, and later failures do nothing until the count is reset. The sync task passes over
     * this provider while a retry is pending and goes on with the others.
     */
    private static void schedulePushTokenUpdateRetry(Context context, String provider) {
        int failureCount = pushTokenUpdateFailures.getOrDefault(provider, 0);
        if (failureCount > TOKEN_UPDATE_MAX_RETRIES) {
            return;
        }
        failureCount++;
        pushTokenUpdateFailures.put(provider, failureCount);
        if (failureCount > TOKEN_UPDATE_MAX_RETRIES) {
            LogUtils.eTag(TAG, "推送令牌上报重试已用尽 provider=" + provider);
            ReportUtils.reportPushTokenRetryFailed(provider, TOKEN_STEP_UPDATE);
            return;
        }
        Runnable retry = () -> {
            pendingPushTokenUpdateRetries.remove(provider);
            requestPushTokenSync(context);
        };
        pendingPushTokenUpdateRetries.put(provider, retry);
        PUSH_TOKEN_SYNC_HANDLER.postDelayed(retry, failureCount * TOKEN_RETRY_BASE_DELAY_MS);
        LogUtils.dTag(TAG, "推送令牌上报失败，安排重试次数=" + failureCount + ", provider=" + provider);
    }

    public static void ensureInitialized(Context context, String reason) {
        LogUtils.dTag(TAG, "ensureInitialized:" + reason);

        // Resumes an unfinished refresh before the push SDKs are initialised.
        if (SharedPreferencesMaganger.isPushTokenRefreshActive(context)) {
            resumeTokenRefresh(context, reason);
        }

        UbiaApplication.initPush();
    }


    /**
     * Builds the list from the stored tokens in TOKEN_PROVIDERS order and leaves out empty ones.
     * Tokens cleared by a refresh in progress are therefore absent.
     */
    public static List<UbiaApiType_PushChannelToken> getPushChannelTokens(Context context) {
        List<UbiaApiType_PushChannelToken> channelTokens = new ArrayList<>();
        for (String provider : TOKEN_PROVIDERS) {
            addToken(channelTokens, provider, getProviderToken(context, provider));
        }
        return channelTokens;
    }

    private static void addToken(List<UbiaApiType_PushChannelToken> channelTokens, String channelName, String token) {
        // Adds nothing when the token is null or empty.
        if (StringUtils.isEmpty(token)) {
            return;
        }

        UbiaApiType_PushChannelToken channelToken = new UbiaApiType_PushChannelToken();
        channelToken.channel_name = channelName;
        channelToken.token = token;
        channelTokens.add(channelToken);
    }
}
