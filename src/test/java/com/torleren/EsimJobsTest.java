/*
 * For each test, setUp builds a fresh EuiccCard holding two profiles. It also registers in-process
 * binders for RTEuiccService and MqttService, so RTEUICCManager can bind to them. Every APDU the
 * manager emits is passed to card.atCsim as AT+CSIM text, and the quoted reply is handed back.
 * Callbacks complete CompletableFutures, and await idles the main looper while it waits. Tests
 * check effects by reading profileStates straight from the card. The last test runs the MQTT agent
 * against an EsimBroker on loopback that pushes an activation code.
 */
package com.torleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torleren.agent.AgentConfig;

import com.torleren.card.EuiccCard;
import com.torleren.lpa.RTEuiccService;
import com.torleren.lpa.api.OnResultCallback;
import com.torleren.lpa.cardmanager.model.ProfileInfo;
import com.torleren.lpa.model.RTResultCode;
import com.torleren.lpa.open.DownloadState;
import com.torleren.lpa.open.RTEUICCManager;

import stubs.server.EsimBroker;


import org.eclipse.paho.android.service.MqttService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/** The eSIM jobs through RTEUICCManager, with the card stand-in answering the APDUs. */
@RunWith(RobolectricTestRunner.class)
public class EsimJobsTest {
    /**
     * Added as class 1 and enabled; the tests read an enabled profile's state as 1.
     */
    private static final String PROVISIONING = "89860000000000000011";
    /**
     * Added as class 2 and disabled, with state 0.
     */
    private static final String OPERATIONAL = "89860000000000000029";

    private EuiccCard card;
    private RTEUICCManager manager;

    /** code, result and msg of one callback. */
    private static final class Result<T> {
        /**
         * The callback's msg is dropped; tests only use code and value.
         */
        int code;
        T value;
    }

    private static <T> OnResultCallback<T> into(CompletableFuture<Result<T>> future) {
        // A future completes only once, so any later call on the same callback leaves the first
        // Result in place.
        return (code, value, msg) -> {
            Result<T> r = new Result<>();
            r.code = code;
            r.value = value;
            future.complete(r);
        };
    }

    private static <T> Result<T> await(CompletableFuture<Result<T>> future) throws Exception {
        // Gives up after 30 seconds with a failed assertion instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!future.isDone()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            // Idling runs whatever was posted to the main looper; the 5 ms sleep leaves time for
            // other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RTEuiccService service = Robolectric.setupService(RTEuiccService.class);
        // With the binder returned by onBind registered for this intent, the manager's bindService
        // connects in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RTEuiccService.class),
                new ComponentName(app, RTEuiccService.class), service.onBind(null));
        MqttService mqttService = Robolectric.setupService(MqttService.class);
        // The MqttService binder is registered the same way for the agent's MQTT client.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MqttService.class),
                new ComponentName(app, MqttService.class), mqttService.onBind(new Intent()));

        card = new EuiccCard("89049032000001000000000000000123");
        card.addProfile(PROVISIONING, 1, "bootstrap", true);
        card.addProfile(OPERATIONAL, 2, "operator", false);

        // The manager is obtained only after both services are registered.
        manager = RTEUICCManager.Companion.getInstance(app);
        // As the red-card screen relays each APDU: AT+CSIM to the camera, the text in quotes back.
        manager.setCommandCallback((apdu, then) -> {
            // The length counts the hex characters. For example, the APDU "ABCDEF0123" is sent as
            // AT+CSIM=10,"ABCDEF0123".
            String reply = card.atCsim("AT+CSIM=" + apdu.length() + ",\"" + apdu + "\"");
            // Only the text between the first and the last quote of the reply is passed on.
            then.invoke(reply.substring(reply.indexOf('"') + 1, reply.lastIndexOf('"')));
        });
        manager.init();
        // Calls made before the service is bound are answered SERVICE_NOT_READY.
        Result<String> eid;
        // Each retry needs a new future, because a completed one cannot be completed again.
        do {
            CompletableFuture<Result<String>> f = new CompletableFuture<>();
            manager.getEid(into(f));
            eid = await(f);
        } while (eid.code == RTResultCode.SERVICE_NOT_READY.getCode());
        assertEquals("89049032000001000000000000000123", eid.value);
    }

    private List<ProfileInfo> profiles() throws Exception {
        CompletableFuture<Result<List<ProfileInfo>>> f = new CompletableFuture<>();
        manager.getProfileInfoList(into(f));
        Result<List<ProfileInfo>> r = await(f);
        // Every caller needs a successful list, so a failing code fails the test here.
        assertEquals(0, r.code);
        return r.value;
    }

    @Test
    public void readsTheCardsProfiles() throws Exception {
        List<ProfileInfo> list = profiles();
        assertEquals(2, list.size());
        // The list comes back in the order the profiles were added.
        assertEquals(PROVISIONING, list.get(0).getIccid());
        assertEquals(1, list.get(0).getProfileClass());
        assertEquals(1, list.get(0).getProfileState());
        assertEquals(OPERATIONAL, list.get(1).getIccid());
        assertEquals(2, list.get(1).getProfileClass());
        assertEquals(0, list.get(1).getProfileState());
    }

    @Test
    public void downloadsWithAnActivationCodeAndFailsOnABadOne() throws Exception {
        // Offers a profile for the matching ID MATCH-7, which the activation code below names
        // after its second '$'.
        card.offerProfile("MATCH-7", null, "89860000000000000037", "new plan");
        List<DownloadState> states = new CopyOnWriteArrayList<>();
        // The states go into a CopyOnWriteArrayList, which can be added to from any thread while
        // the test reads it.
        manager.registerDownloadStateCallback((state, progress, total, iccid, errorCode, errorMsg) -> states.add(state));

        CompletableFuture<Result<List<String>>> ok = new CompletableFuture<>();
        manager.downloadProfile("LPA:1$smdp.example$MATCH-7", "", into(ok));
        Result<List<String>> done = await(ok);
        assertEquals(0, done.code);
        // The value is "PUSH_AC" followed by the ICCID of the new profile.
        assertEquals(Arrays.asList("PUSH_AC89860000000000000037"), done.value);
        assertEquals(Arrays.asList(DownloadState.DOWNLOAD_STARTED, DownloadState.INITIATE_AUTHENTICATION,
                DownloadState.AUTHENTICATE_SERVER, DownloadState.PREPARE_DOWNLOAD, DownloadState.GET_BPP,
                DownloadState.LOAD_BPP, DownloadState.INSTALL_SUCCESS, DownloadState.DOWNLOAD_COMPLETED), new ArrayList<>(states));
        // The downloaded profile is installed disabled, with state 0.
        assertEquals(Integer.valueOf(0), card.profileStates().get("89860000000000000037"));

        // Cleared so the failing run's states are checked on their own.
        states.clear();
        CompletableFuture<Result<List<String>>> bad = new CompletableFuture<>();
        manager.downloadProfile("LPA:1$smdp.example$NO-SUCH-CODE", "", into(bad));
        Result<List<String>> failed = await(bad);
        // The callback's code is the failed state's code less 100.
        assertEquals(DownloadState.AUTHENTICATE_SERVER_FAILED.getCode() - 100, failed.code);
        assertTrue(states.contains(DownloadState.AUTHENTICATE_SERVER_FAILED));
        assertEquals(DownloadState.DOWNLOAD_FAILED, states.get(states.size() - 1));
        // Still three profiles: the failed download added nothing to the card.
        assertEquals(3, card.profileStates().size());
    }

    @Test
    public void enablesAndDeletesAProfile() throws Exception {
        CompletableFuture<Result<String>> enable = new CompletableFuture<>();
        manager.enableProfile(OPERATIONAL, into(enable));
        // Enabling OPERATIONAL disables PROVISIONING, so only one profile is enabled at a time.
        assertEquals(0, await(enable).code);
        assertEquals(Integer.valueOf(1), card.profileStates().get(OPERATIONAL));
        assertEquals(Integer.valueOf(0), card.profileStates().get(PROVISIONING));

        // An enabled profile is not deleted.
        CompletableFuture<Result<String>> refused = new CompletableFuture<>();
        manager.deleteProfile(OPERATIONAL, into(refused));
        // Code 2 is the refusal for deleting an enabled profile.
        assertEquals(2, await(refused).code);

        CompletableFuture<Result<String>> back = new CompletableFuture<>();
        // PROVISIONING is enabled again so that OPERATIONAL becomes deletable.
        manager.enableProfile(PROVISIONING, into(back));
        assertEquals(0, await(back).code);
        CompletableFuture<Result<String>> delete = new CompletableFuture<>();
        manager.deleteProfile(OPERATIONAL, into(delete));
        assertEquals(0, await(delete).code);
        assertFalse(card.profileStates().containsKey(OPERATIONAL));
        assertEquals(1, profiles().size());
    }

    /** Waits for the next message on the queue, idling the main looper (MQTT callbacks run there). */
    private static String next(BlockingQueue<String> queue, String type) throws Exception {
        // Gives up after 60 seconds; messages of other types are polled and dropped along the way.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String m = queue.poll(20, TimeUnit.MILLISECONDS);
            // Matches the type by looking for the text "type":"X" inside the JSON message.
            if (m != null && m.contains("\"type\":\"" + type + "\"")) return m;
        }
        throw new AssertionError("no " + type + " event");
    }

    @Test
    public void agentDownloadsWhatTheServerPushes() throws Exception {
        // The TLS broker on loopback, its certificate trusted through the JVM's trust store setting.
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        // Both trust store properties are saved before the broker is made, so the finally block
        // can restore them for later tests.
        String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
        EsimBroker broker = new EsimBroker();
        try {
            // Points the agent at the broker's address; setConfig must report success.
            assertTrue(AgentConfig.INSTANCE.setConfig(RuntimeEnvironment.getApplication(), "OTI_ENVIRONMENT_ADDR", broker.address));
            card.offerProfile("PUSH-1", null, "89860000000000000045", "pushed plan");
            CompletableFuture<Result<List<String>>> task = new CompletableFuture<>();
            manager.initMqtt("864000000000001", "460", into(task));

            // The command is sent only after the agent's BOOT message, so the agent is connected
            // to receive it.
            next(broker.events, "BOOT");
            // The activation code is pushed without the "LPA:" prefix that downloadProfile was
            // given.
            assertTrue(broker.command(EsimBroker.pushAc("t-1", "1$smdp.example$PUSH-1", "iot.example", "46000")));

            String answer = next(broker.events, "ON_PUSH_AC");
            // The answer must carry the same tran_id as the push, plus the new ICCID.
            assertTrue(answer, answer.contains("\"tran_id\":\"t-1\"") && answer.contains("89860000000000000045"));
            // The task is awaited only after ON_PUSH_AC has been seen.
            Result<List<String>> result = await(task);
            assertEquals(0, result.code);
            // The value joins the pushed network code and name as "46000:iot.example".
            assertEquals(Arrays.asList("46000:iot.example"), result.value);
            // Unlike a downloadProfile download, the pushed profile ends up enabled, with state 1.
            assertEquals(Integer.valueOf(1), card.profileStates().get("89860000000000000045"));
            // Disconnects while the broker still runs; the broker is stopped in finally.
            manager.disconnectMqtt();
        } finally {
            broker.stop();
            restore("javax.net.ssl.trustStore", trustStore);
            restore("javax.net.ssl.trustStorePassword", trustStorePassword);
        }
    }

    private static void restore(String key, String value) {
        // A null value means the property was not set before, and System.setProperty rejects null,
        // so the property is cleared instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
