/*
 * Runs the pet fence page against a local cloud server and a simulated tracker. startServer starts
 * the server once for the class, with standard output sent into serverLog. Each test registers and
 * logs in its own account, adds its tracker to that account and connects a Device. Only then does
 * it open the page, passing the uid, walking mode and current fence state as extras. Results are
 * read from the fence the tracker stores, from the server's activity list, and from the page's
 * dialogs and check box. open and waitFor advance the main looper's clock, because the page posts
 * its work there with delays.
 */
package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceActivityListItem;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityListRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.my.CloudAccounts;
import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.repository.PlayerViewModelFactory;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;
import stubs.server.CloudServer;

/**
 * A pet tracker's electronic fence: switched on from the fence page it is put round the pet's
 * last GPS fix on the tracker; a new radius is saved on leaving the page; the pet walking out of
 * it is reported to the account; switched off it is taken off the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class PetEleFenceTest {
    /**
     * Collects everything printed while the class runs, including the server's output; it is
     * passed to CloudAccounts.register.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Standard output as it was before the class ran; it is restored once the server stops.
     */
    private static PrintStream stdout;
    /**
     * Base URL of the started server; both the app's API client and the tracker's track upload use
     * it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        server = CloudServer.start();
        ServerApiClient.setServiceApiUrl(server);
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    @Test
    public void theFenceIsDrawnEditedReportedAndTakenOff() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "fence@example.org", "Secret123");
        // The account's token is set on the shared HTTP client, so the page's own server calls are
        // made as this account.
        HttpClient.getInstance().setToken(CloudAccounts.login(api, "fence@example.org", "Secret123"), null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "PETFENCE01";
        add.name = "Rex";
        // The device is put on the account first; the test stops here unless the add answers code
        // 0.
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        P4PCamera tracker = P4PCamera.register("PETFENCE01", "secret");
        // This is the pet fix that the page reads and that the fence is centred on.
        tracker.setPetPosition(48.8584, 2.2945);
        Device device = new Device(RuntimeEnvironment.getApplication(), "PETFENCE01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);

        // ele_fence_mode 0 opens the page with the fence off.
        ActivityController<PetEleFenceActivity> page = open(0);
        page.get().findViewById(R.id.cb_ele_fence_open).performClick();
        // Index 0 of the tracker's fence is the on flag. Once it is set, indexes 2 and 3 must
        // equal the pet position set above, and index 4, the radius, starts at 30.
        waitFor(() -> tracker.petFence()[0] == 1);
        double[] fence = tracker.petFence();
        assertEquals(48.8584, fence[2], 1e-6);
        assertEquals(2.2945, fence[3], 1e-6);
        assertEquals(30, fence[4], 0);

        // a wider fence (progress 50: 80 m) goes to the tracker when the user leaves the page
        ((SeekBar) page.get().findViewById(R.id.seekBarSettingR)).setProgress(50);
        // back is guarded against double taps by a static time stamp; the host's clock restarts each test
        java.lang.reflect.Field last = cn.sylato.util.UbiaUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        page.get().onBackPressed();
        // The radius is only sent when the page is left; waiting on index 4 shows that it reached
        // the tracker.
        waitFor(() -> tracker.petFence()[4] == 80);
        page.pause().stop().destroy();

        // Moving 0.0016 degrees north of the centre is about 0.0016 × 111 km ≈ 178 m, which is
        // outside the 80 m fence.
        tracker.setPetPosition(48.8600, 2.2945);
        // The tracker posts this fix to the server with a timestamp in seconds; the test requires
        // HTTP status 200.
        assertEquals(200, tracker.uploadTrackPoint(server, (int) (System.currentTimeMillis() / 1000)));
        UbiaApiType_GetDeviceActivityListRequest list = new UbiaApiType_GetDeviceActivityListRequest();
        // With no upper time bound, the list includes the report that the upload just caused; the
        // test checks the first item returned.
        list.end = Long.MAX_VALUE;
        UbiaApiType_DeviceActivityListItem heard = api.callGetDeviceActivityList(list).blockingFirst().getData().items.get(0);
        assertEquals("Your pet left the electronic fence", heard.title);

        // ele_fence_mode 1 opens the page with the fence on.
        page = open(1);
        // opened again, the page reads the tracker's fence back: its radius is the one saved
        assertEquals(80, ViewModelProviders.of(page.get(), PlayerViewModelFactory.getInstance(RuntimeEnvironment.getApplication()))
                .get(PetEleFenceViewModel.class).editRadius, 0);
        page.get().findViewById(R.id.cb_ele_fence_open).performClick();
        // A second tap on the check box switches the fence off; index 0 returning to 0 shows that
        // the tracker took it off.
        waitFor(() -> tracker.petFence()[0] == 0);
        page.pause().stop().destroy();
        // Cleanup is done inside the test, since the class has no per-test teardown.
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void theFenceStaysOffUntilThePetHasAPosition() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "nofix@example.org", "Secret123");
        HttpClient.getInstance().setToken(CloudAccounts.login(api, "nofix@example.org", "Secret123"), null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "PETFENCE02";
        add.name = "Rex";
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        P4PCamera tracker = P4PCamera.register("PETFENCE02", "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), "PETFENCE02", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);

        // the tracker has no fix yet: the page warns of the rough position, and OK turns nothing on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetEleFenceActivity.class)
                .putExtra("uid", "PETFENCE02").putExtra("sit_walk_mode", 1).putExtra("ele_fence_mode", 0);
        ActivityController<PetEleFenceActivity> page = Robolectric.buildActivity(PetEleFenceActivity.class, intent).setup();
        // Six seconds of looper time cover the page's delayed reads, as in open, but no position
        // is set on this tracker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        CheckBox fence = page.get().findViewById(R.id.cb_ele_fence_open);
        fence.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View ok = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // The dialog's text view need not take clicks itself, so the walk climbs to the first
        // clickable ancestor, the button that holds the text.
        while (!ok.isClickable()) {
            ok = (View) ok.getParent();
        }
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After OK, both the check box and the tracker's on flag must still be off.
        assertFalse(fence.isChecked());
        assertEquals(0, tracker.petFence()[0], 0);
        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    /**
     * Depth-first search from view for a TextView whose text equals text exactly. It returns the
     * first match in child order, or null when there is none. contentEquals compares only the
     * characters, so styled text matches too.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fence page as the pet guard page opens it; it waits for the tracker's position. */
    private static ActivityController<PetEleFenceActivity> open(int fenceOn) throws InterruptedException {
        // This helper is fixed to PETFENCE01, so only the first test uses it; fenceOn is passed as
        // ele_fence_mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetEleFenceActivity.class)
                .putExtra("uid", "PETFENCE01").putExtra("sit_walk_mode", 1).putExtra("ele_fence_mode", fenceOn);
        ActivityController<PetEleFenceActivity> page = Robolectric.buildActivity(PetEleFenceActivity.class, intent).setup();
        // the page asks the tracker for its mode, fence and position; the position comes after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The view model is fetched from the activity's store through the same factory the page
        // uses. A non-null lastShowPoint shows that the tracker's position has reached it.
        PetEleFenceViewModel viewModel = ViewModelProviders.of(page.get(),
                PlayerViewModelFactory.getInstance(RuntimeEnvironment.getApplication())).get(PetEleFenceViewModel.class);
        waitFor(() -> viewModel.lastShowPoint != null);
        return page;
    }

    /**
     * Runs at most 200 rounds, each advancing the main looper 100 ms and sleeping 100 ms of real
     * time, which is about 20 s of each. The closing assertTrue fails the test if the condition is
     * still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theFenceTappedWhileTheTrackerIsOffStaysOff() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "away@example.org", "Secret123");
        HttpClient.getInstance().setToken(CloudAccounts.login(api, "away@example.org", "Secret123"), null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "PETFENCE03";
        add.name = "Rex";
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        // the tracker is switched off: the app knows it but has no link to it
        Device device = new Device(RuntimeEnvironment.getApplication(), "PETFENCE03", "secret");
        // The device is only added to the list; startClient is never called, so it has no link to
        // the tracker.
        DeviceManagerment.DeviceList.add(device);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetEleFenceActivity.class)
                .putExtra("uid", "PETFENCE03").putExtra("sit_walk_mode", 1).putExtra("ele_fence_mode", 0);
        ActivityController<PetEleFenceActivity> page = Robolectric.buildActivity(PetEleFenceActivity.class, intent).setup();
        // One second of looper time is enough here, because this tap does not wait for a position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CheckBox fence = page.get().findViewById(R.id.cb_ele_fence_open);
        fence.performClick();
        // Runs the dialog and check box updates that the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        // the page says it cannot reach the tracker, and the fence shows what the tracker has: off
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.get().getString(R.string.add_failed_to_connect_to_device)) != null);
        assertFalse(fence.isChecked());
        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
    }
}
