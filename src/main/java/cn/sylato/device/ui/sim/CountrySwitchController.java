/*
 * Drives one eSIM country switch as a timed state machine. Each run goes connect, then no-sleep,
 * then set country (command 1), then query country (command 2), then network monitoring, until the
 * device reports status 1 or 90 s pass. All timing, transport, clock and callbacks go through
 * SwitchHost; onCountryResult and onDeviceStatus are the entry points for device replies. Two
 * counters keep stale timers from acting. generation changes on cancel and finish and drops every
 * pending callback. token changes at each step change and drops only the guarded step timers, so
 * the overall timeout and the progress ticker survive step changes.
 */
package cn.sylato.device.ui.sim;

public final class CountrySwitchController {
    public enum SwitchStage {
        IDLE, CONNECTING, NO_SLEEP, SETTING, QUERYING, NETWORK, FINISHED
    }

    /**
     * Elapsed time is measured from startMs. The device-info window runs from 30 s to 90 s and the
     * fallback window from 70 s to 90 s; commands are retried after 4 s, reconnects happen at most
     * every 10 s, and a missing connection is polled every 1 s.
     */
    private static final long TIMEOUT_MS = 90_000L;
    private static final long DEVICE_INFO_DELAY_MS = 30_000L;
    private static final long FALLBACK_DELAY_MS = 70_000L;
    private static final long COMMAND_RETRY_MS = 4_000L;
    private static final long RECONNECT_LIMIT_MS = 10_000L;
    private static final long NETWORK_FAST_MS = 1_000L;

    public final SwitchHost host;
    public SwitchStage stage = SwitchStage.IDLE;
    public int token;
    public int generation;
    /**
     * Counts set-country commands sent in this run; retryCountry ends the run once it reaches 3.
     */
    public int attempts;
    public int noSleepRejects;
    public boolean deviceInfoReady;
    public long startMs;
    /**
     * Long.MIN_VALUE marks "no reconnect yet", so the first reconnect is never rate-limited.
     */
    public long lastReconnectMs;

    public CountrySwitchController(SwitchHost host) {
        this.host = host;
    }

    public void startSwitch() {
        // Bumping generation first drops every timer left from an earlier run.
        cancelSwitch();
        startMs = host.now();
        attempts = 0;
        lastReconnectMs = Long.MIN_VALUE;
        stage = SwitchStage.CONNECTING;
        host.log("switchStart generation=" + generation + ",timeoutMs=" + TIMEOUT_MS
                + ",deviceInfoDelayMs=" + DEVICE_INFO_DELAY_MS
                + ",fallbackDelayMs=" + FALLBACK_DELAY_MS);
        host.reportProgress(0);
        // Posted without a token guard, so the 90 s failure still fires however often the step
        // changes.
        postWithinTimeout(() -> finishSwitch(false), TIMEOUT_MS);
        postWithinTimeout(this::updateProgress, 500L);
        startConnecting();
    }

    public void cancelSwitch() {
        if (isActive()) {
            host.log("switchCancel stage=" + stage + ",elapsedMs=" + (host.now() - startMs));
        }
        generation++;
        token++;
        stage = SwitchStage.IDLE;
        deviceInfoReady = false;
        host.release();
    }

    /**
     * Replies are ignored unless a run is active and the link is up. Stages other than SETTING and
     * QUERYING also ignore them.
     */
    public void onCountryResult(int countryResult) {
        if (!isActive() || !host.isConnected()) {
            host.log("ignore countryResult status=" + countryResult
                    + ",stage=" + stage + ",connected=" + host.isConnected());
            return;
        }
        long elapsed = host.now() - startMs;
        host.log("countryResult status=" + countryResult + ",stage=" + stage
                + ",attempts=" + attempts + ",elapsedMs=" + elapsed);
        if (host.now() - startMs >= TIMEOUT_MS) {
            finishSwitch(false);
            return;
        }
        // 20: the device asks for the country to be set again; 0: country confirmed
        if (stage == SwitchStage.SETTING) {
            // While setting, a 20 is ignored because the pending step will run. Any other value
            // retries.
            if (countryResult != 20) {
                // Retrying moves token on, which cancels the query that sendCountrySetting
                // scheduled.
                retryCountry();
            }
            return;
        }
        if (stage != SwitchStage.QUERYING) {
            return;
        }

        // Moving token on cancels the 4 s retry posted by queryCountry, because a reply has
        // arrived.
        token++;
        if (countryResult == 0) {
            stage = SwitchStage.NETWORK;
            host.log("国家码确认成功，停止重发设置；主动网络状态查询起点ms=" + DEVICE_INFO_DELAY_MS
                    + ",V2兜底起点ms=" + FALLBACK_DELAY_MS);
            // The first network check is aligned to the 30 s mark. For example, a result at 12 000
            // ms waits 18 000 ms, and one at 31 000 ms waits the 500 ms minimum.
            postGuarded(this::monitorNetwork, Math.max(500L, DEVICE_INFO_DELAY_MS - (host.now() - startMs)));
            return;
        }
        if (countryResult == 20) {
            stage = SwitchStage.SETTING;
            // The set-country step is retried after 4 s. attempts only rises in
            // sendCountrySetting, so this path still counts toward the limit of three.
            postGuarded(this::retryCountry, COMMAND_RETRY_MS);
            return;
        }
        retryCountry();
    }

    public void onDeviceStatus(int status) {
        if (!isDeviceInfoWindow()) {
            return;
        }
        host.log("deviceStatus state=" + status + ",elapsedMs=" + (host.now() - startMs)
                + ",OK=success,other=continue_polling_until_timeout");
        // Each readiness mark from monitorNetwork allows one status to be handled. A status other
        // than 1 keeps polling until timeout.
        deviceInfoReady = false;
        if (status == 1) {
            host.log("主动查询入网成功，确认切换成功");
            finishSwitch(true);
        }
    }

    public boolean isDeviceInfoWindow() {
        return stage == SwitchStage.NETWORK && deviceInfoReady
                && host.now() - startMs >= DEVICE_INFO_DELAY_MS && host.now() - startMs < TIMEOUT_MS;
    }

    public boolean isFallbackWindow() {
        return stage == SwitchStage.NETWORK
                && host.now() - startMs >= FALLBACK_DELAY_MS && host.now() - startMs < TIMEOUT_MS;
    }

    public final void updateProgress() {
        // Progress is elapsed time as a share of 90 s, capped at 99; for example, 45 000 ms gives
        // 50. Only a successful finish reports 100.
        host.reportProgress((int) Math.min(99, (host.now() - startMs) * 100 / TIMEOUT_MS));
        postWithinTimeout(this::updateProgress, 500L);
    }

    public final void monitorNetwork() {
        // Before the 30 s mark, this only reschedules itself for the remaining time.
        long remaining = DEVICE_INFO_DELAY_MS - (host.now() - startMs);
        if (remaining > 0) {
            postGuarded(this::monitorNetwork, remaining);
            return;
        }
        deviceInfoReady = false;
        if (!host.isConnected()) {
            // While disconnected, reconnects are limited to one per 10 s and the link is rechecked
            // each second.
            if (lastReconnectMs == Long.MIN_VALUE
                    || host.now() - lastReconnectMs >= RECONNECT_LIMIT_MS) {
                lastReconnectMs = host.now();
                host.reconnect();
            }
            postGuarded(this::monitorNetwork, NETWORK_FAST_MS);
            return;
        }
        // In effect, deviceInfoReady takes the host's value.
        deviceInfoReady = true;
        if (!host.isDeviceInfoReady()) {
            deviceInfoReady = false;
        }
        if (stage == SwitchStage.NETWORK) {
            postGuarded(this::monitorNetwork, 5_000L);
        }
    }

    public final void queryCountry() {
        if (!host.isConnected()) {
            retryCountry();
            return;
        }
        stage = SwitchStage.QUERYING;
        token++;
        // 2: query country
        if (!host.sendCommand(2)) {
            retryCountry();
            return;
        }
        // This retry fires only if no reply has moved token on within 4 s.
        postGuarded(this::retryCountry, COMMAND_RETRY_MS);
    }

    public final void retryCountry() {
        host.log("retry stage=" + stage + ",attempts=" + attempts + ",elapsedMs=" + (host.now() - startMs));
        token++;
        // attempts counts sent set commands. After three sends, the next retry fails the run.
        if (attempts >= 3) {
            host.log("国家码设置累计三次未成功，结束本轮切换");
            finishSwitch(false);
            return;
        }
        stage = SwitchStage.CONNECTING;
        postGuarded(this::startConnecting, 500L);
    }

    public final void startConnecting() {
        stage = SwitchStage.CONNECTING;
        token++;
        if (host.isConnected()) {
            stage = SwitchStage.NO_SLEEP;
            noSleepRejects = 0;
            sendNoSleep();
        } else {
            // Uses the same reconnect rate limit as monitorNetwork.
            if (lastReconnectMs == Long.MIN_VALUE
                    || host.now() - lastReconnectMs >= RECONNECT_LIMIT_MS) {
                lastReconnectMs = host.now();
                host.reconnect();
            }
            postGuarded(this::startConnecting, NETWORK_FAST_MS);
        }
    }

    public final void sendNoSleep() {
        if (!host.isConnected()) {
            startConnecting();
            return;
        }
        // The write check is retried every 500 ms. For example, rejections at 0, 500 and 1 000 ms
        // end the run as a failure; noSleepRejects is reset by startConnecting.
        boolean submitted = host.isNoSleepWritable();
        if (submitted) {
            postGuarded(this::sendCountrySetting, 500L);
            return;
        }
        noSleepRejects++;
        if (noSleepRejects < 3) {
            postGuarded(this::sendNoSleep, 500L);
        } else {
            host.log("noSleep write rejected three times -> failure");
            finishSwitch(false);
        }
    }

    public final void sendCountrySetting() {
        if (!host.isConnected()) {
            startConnecting();
            return;
        }
        stage = SwitchStage.SETTING;
        token++;
        attempts++;
        // 1: set country
        if (!host.sendCommand(1)) {
            retryCountry();
            return;
        }
        postGuarded(this::queryCountry, COMMAND_RETRY_MS);
    }

    public final void finishSwitch(boolean success) {
        // Makes a second finish, such as a timeout after success, do nothing.
        if (!isActive()) {
            return;
        }
        host.log("switchFinish success=" + success + ",stage=" + stage
                + ",attempts=" + attempts + ",elapsedMs=" + (host.now() - startMs)
                + ",timedOut=" + (host.now() - startMs >= TIMEOUT_MS));
        stage = SwitchStage.FINISHED;
        deviceInfoReady = false;
        // Increasing generation drops every pending callback, including the timeout and the
        // progress ticker.
        generation++;
        host.release();
        if (success) {
            host.reportProgress(100);
        }
        host.onSwitchFinished(success);
    }

    public boolean isActive() {
        return stage != SwitchStage.IDLE && stage != SwitchStage.FINISHED;
    }

    /**
     * A guarded action runs only if both token and generation are unchanged when it fires.
     */
    public final void postGuarded(Runnable action, long delayMs) {
        final int scheduledToken = token;
        postWithinTimeout(() -> {
            if (scheduledToken == token) {
                action.run();
            }
        }, delayMs);
    }

    public final void postWithinTimeout(Runnable action, long delayMs) {
        final int scheduledGeneration = generation;
        host.postDelayed(() -> {
            // Drops a callback from an earlier run or a finished run. A callback that fires at or
            // after 90 s fails the run instead of running its action.
            if (scheduledGeneration != generation || !isActive()) {
                return;
            }
            if (host.now() - startMs >= TIMEOUT_MS) {
                finishSwitch(false);
            } else {
                action.run();
            }
        }, delayMs);
    }

    public interface SwitchHost {
        void postDelayed(Runnable action, long delayMs);
        boolean isConnected();
        void reconnect();
        /**
         * Command 1 sets the country and command 2 queries it; a false return leads straight to
         * retryCountry.
         */
        boolean sendCommand(int commandType);
        boolean isNoSleepWritable();
        boolean isDeviceInfoReady();
        long now();
        void reportProgress(int progress);
        void log(String message);
        void onSwitchFinished(boolean success);
        void release();
    }
}
