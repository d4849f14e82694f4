package com.torleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.torleren.card.EuiccCard;
import com.torleren.lpa.RTEuiccService;
import com.torleren.lpa.api.OnResultCallback;
import com.torleren.lpa.cardmanager.model.ProfileInfo;
import com.torleren.lpa.model.RTResultCode;
import com.torleren.lpa.open.DownloadState;
import com.torleren.lpa.open.RTEUICCManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/** The eSIM jobs through RTEUICCManager, with the card stand-in answering the APDUs. */
@RunWith(RobolectricTestRunner.class)
public class EsimJobsTest {
    private static final String PROVISIONING = "89860000000000000011";
    private static final String OPERATIONAL = "89860000000000000029";

    private EuiccCard card;
    private RTEUICCManager manager;

    /** code, result and msg of one callback. */
    private static final class Result<T> {
        int code;
        T value;
    }

    private static <T> OnResultCallback<T> into(CompletableFuture<Result<T>> future) {
        return (code, value, msg) -> {
            Result<T> r = new Result<>();
            r.code = code;
            r.value = value;
            future.complete(r);
        };
    }

    private static <T> Result<T> await(CompletableFuture<Result<T>> future) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!future.isDone()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RTEuiccService service = Robolectric.setupService(RTEuiccService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RTEuiccService.class), service.onBind(null));

        card = new EuiccCard("89049032000001000000000000000123");
        card.addProfile(PROVISIONING, 1, "bootstrap", true);
        card.addProfile(OPERATIONAL, 2, "operator", false);

        manager = RTEUICCManager.Companion.getInstance(app);
        manager.setCommandCallback((apdu, then) -> then.invoke(card.transmit(apdu)));
        manager.init();
        // Calls made before the service is bound are answered SERVICE_NOT_READY.
        Result<String> eid;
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
        assertEquals(0, r.code);
        return r.value;
    }

    @Test
    public void readsTheCardsProfiles() throws Exception {
        List<ProfileInfo> list = profiles();
        assertEquals(2, list.size());
        assertEquals(PROVISIONING, list.get(0).getIccid());
        assertEquals(1, list.get(0).getProfileClass());
        assertEquals(1, list.get(0).getProfileState());
        assertEquals(OPERATIONAL, list.get(1).getIccid());
        assertEquals(2, list.get(1).getProfileClass());
        assertEquals(0, list.get(1).getProfileState());
    }

    @Test
    public void downloadsWithAnActivationCodeAndFailsOnABadOne() throws Exception {
        card.offerProfile("MATCH-7", null, "89860000000000000037", "new plan");
        List<DownloadState> states = new CopyOnWriteArrayList<>();
        manager.registerDownloadStateCallback((state, progress, total, iccid, errorCode, errorMsg) -> states.add(state));

        CompletableFuture<Result<List<String>>> ok = new CompletableFuture<>();
        manager.downloadProfile("LPA:1$smdp.example$MATCH-7", "", into(ok));
        Result<List<String>> done = await(ok);
        assertEquals(0, done.code);
        assertEquals(Arrays.asList("PUSH_AC89860000000000000037"), done.value);
        assertEquals(Arrays.asList(DownloadState.DOWNLOAD_STARTED, DownloadState.INITIATE_AUTHENTICATION,
                DownloadState.AUTHENTICATE_SERVER, DownloadState.PREPARE_DOWNLOAD, DownloadState.GET_BPP,
                DownloadState.LOAD_BPP, DownloadState.INSTALL_SUCCESS, DownloadState.DOWNLOAD_COMPLETED), new ArrayList<>(states));
        assertEquals(Integer.valueOf(0), card.profileStates().get("89860000000000000037"));

        states.clear();
        CompletableFuture<Result<List<String>>> bad = new CompletableFuture<>();
        manager.downloadProfile("LPA:1$smdp.example$NO-SUCH-CODE", "", into(bad));
        Result<List<String>> failed = await(bad);
        assertEquals(DownloadState.AUTHENTICATE_SERVER_FAILED.getCode() - 100, failed.code);
        assertTrue(states.contains(DownloadState.AUTHENTICATE_SERVER_FAILED));
        assertEquals(DownloadState.DOWNLOAD_FAILED, states.get(states.size() - 1));
        assertEquals(3, card.profileStates().size());
    }

    @Test
    public void enablesAndDeletesAProfile() throws Exception {
        CompletableFuture<Result<String>> enable = new CompletableFuture<>();
        manager.enableProfile(OPERATIONAL, into(enable));
        assertEquals(0, await(enable).code);
        assertEquals(Integer.valueOf(1), card.profileStates().get(OPERATIONAL));
        assertEquals(Integer.valueOf(0), card.profileStates().get(PROVISIONING));

        // An enabled profile is not deleted.
        CompletableFuture<Result<String>> refused = new CompletableFuture<>();
        manager.deleteProfile(OPERATIONAL, into(refused));
        assertEquals(2, await(refused).code);

        CompletableFuture<Result<String>> back = new CompletableFuture<>();
        manager.enableProfile(PROVISIONING, into(back));
        assertEquals(0, await(back).code);
        CompletableFuture<Result<String>> delete = new CompletableFuture<>();
        manager.deleteProfile(OPERATIONAL, into(delete));
        assertEquals(0, await(delete).code);
        assertFalse(card.profileStates().containsKey(OPERATIONAL));
        assertEquals(1, profiles().size());
    }
}
