/*
 * Runs the location-correction pages against a cloud server started once for the class and a
 * tracker registered on the P4P side. The first test adds a device to a new account, opens the
 * calibration page, moves the map camera and taps set. It then polls the cloud until the device's
 * geo info is marked manual_pos and checks the coordinates. The second test connects a device
 * client, opens the live page and the calibration page, and waits for the latter to finish. The
 * third recreates the page and counts its map fragments.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps.CameraUpdateFactory;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.p4p.P4PCamera;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.ServiceSettings;
import com.http.ServerApiClient;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.device.map.CalibrationAmapFragment;
import cn.sylato.device.map.GpsCalibrationActivity;
import cn.sylato.player.activity.GPSCalibrateActivity;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.my.CloudAccounts;
import stubs.server.CloudServer;

/**
 * Correcting a device's location: the user drags the map to the right place and sets it; the
 * cloud then keeps that place as the device's location, marked as set by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsCalibrationTest {
    /**
     * Everything printed to standard out while the class runs is collected here and passed to
     * CloudAccounts.register.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        // The real stream is kept so that stopServer can put it back; without this, later test
        // classes would print into this buffer.
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        // Points the client's base URL at the server just started, so every ApiService call below
        // reaches it.
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    @Test
    public void draggingTheMapAndSettingItSavesTheDevicesLocationOnTheCloud() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "gps@example.org", "pw-gps");
        CloudAccounts.login(api, "gps@example.org", "pw-gps");
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "GPSCAL0001";
        add.name = "Collar";
        // Code 0 is the success answer. The device must exist on the account before the page asks
        // the cloud where it is.
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());

        // the home page gives the map search its privacy consent when the app starts
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        // The page reads the device from its "uid" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GpsCalibrationActivity.class).putExtra("uid", "GPSCAL0001");
        GpsCalibrationActivity page = Robolectric.buildActivity(GpsCalibrationActivity.class, intent).setup().get();
        // the page asks the cloud where the device is; a second passes before the user's drag
        for (int i = 0; i < 10; i++) {
            // Each round advances the main looper's clock by 100 ms and gives the network threads
            // 50 ms of real time. Ten rounds therefore cover about one second of page time and
            // half a second of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        MapView map = page.findViewById(cn.sylato.settings.R.id.map_guard);
        // Moving the camera stands in for the user's drag. The point the camera is moved to is the
        // one the test later expects the cloud to hold.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLng(new com.amap.api.maps.model.LatLng(48.8584, 2.2945)));
        // Lets the camera change reach the page before the tap.
        idle();
        page.findViewById(cn.sylato.settings.R.id.btn_set_gps).performClick();

        UbiaApiType_GetDevicesInfoRequest query = new UbiaApiType_GetDevicesInfoRequest();
        query.uids = Collections.singletonList("GPSCAL0001");
        // The save does not finish within the click, so the cloud is polled until the device
        // carries geo info whose source is manual_pos.
        waitFor(() -> {
            UbiaApiType_DeviceInfoV2 device = api.callGetDevicesInfo(query).blockingFirst().getData().items.get(0);
            return device.geo_info != null && "manual_pos".equals(device.geo_info.source);
        });
        UbiaApiType_DeviceInfoV2 device = api.callGetDevicesInfo(query).blockingFirst().getData().items.get(0);
        // The cloud returns coordinates as strings; each must match the camera target within a
        // millionth of a degree.
        assertEquals(48.8584, Double.parseDouble(device.geo_info.latitude), 1e-6);
        assertEquals(2.2945, Double.parseDouble(device.geo_info.longitude), 1e-6);
    }

    @Test
    public void theLivePagesCalibrationEndsOnceTheTrackerHasAGpsFix() throws Exception {
        // The tracker is registered with its secret and given a position, so its answers can carry
        // a fix.
        P4PCamera tracker = P4PCamera.register("GPSCAL0002", "secret");
        tracker.setPetPosition(48.8584, 2.2945);
        Device device = new Device(RuntimeEnvironment.getApplication(), "GPSCAL0002", "secret");
        // The device joins DeviceManagerment.DeviceList and is removed again at the end of the
        // test, so later tests don't find it there.
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        // The live page stays open while the calibration runs and is torn down only after the
        // calibration has ended.
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "GPSCAL0002")).setup();
        // the live page's map opens the calibration from the device marker's info window
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GPSCalibrateActivity.class).putExtra("device_uid", "GPSCAL0002");
        GPSCalibrateActivity page = Robolectric.buildActivity(GPSCalibrateActivity.class, open).setup().get();
        // it asks the tracker every 2 s; the answer with a fix ends it
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(page.isFinishing());
        // Teardown runs in this order: the live page first, then the device leaves the list, then
        // its client stops.
        live.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void turningThePhoneKeepsOneMap() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "gps3@example.org", "pw-gps");
        CloudAccounts.login(api, "gps3@example.org", "pw-gps");
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "GPSCAL0003";
        add.name = "Collar";
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GpsCalibrationActivity.class).putExtra("uid", "GPSCAL0003");
        ActivityController<GpsCalibrationActivity> page = Robolectric.buildActivity(GpsCalibrationActivity.class, intent).setup();
        // recreate takes the activity through destroy and create again, as a rotation does. A map
        // fragment added again on top of the restored one would make the count 2.
        page.recreate();
        idle();
        long maps = page.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalibrationAmapFragment).count();
        assertEquals(1, maps);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition repeatedly, idling the main looper and sleeping 50 ms between checks,
     * for at most 20 s. The final assertion fails the test if the condition still doesn't hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
