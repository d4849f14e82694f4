/*
 * Exercises the pet tracker's map pages against a local cloud server that is started once for the
 * class, with standard output sent into a log buffer for as long as the class runs. The helpers
 * build on one another: addedTo registers and logs in an account and adds a device uid to it,
 * tracker then registers the camera and connects a Device to it, and uploadWalk has that camera
 * post three track points. Most tests open a page and read what it drew, using reflection into
 * private fields of the map object. Some tests feed a view model directly and need no server. The
 * cloud URL, the shared HttpClient token and DeviceManagerment.DeviceList are shared by all tests,
 * so each test that adds a Device removes it and stops its client at its end.
 */
package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.google.android.gms.maps.GoogleMap;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sylato.my.CloudAccounts;
import cn.sylato.player.activity.FindPetActivity;
import cn.sylato.player.activity.PetPhotoPositionActivity;
import cn.sylato.player.activity.PetRecorderLowPowerActivity;
import cn.sylato.player.activity.PetTrackPlaybackActivity;
import cn.sylato.player.fragment.FindPetAMapFragment;
import cn.sylato.player.fragment.PetLowPowerAMapFragment;
import cn.sylato.player.fragment.PetTrackPlaybackMapFragment;
import cn.sylato.player.viewmodel.FindPetViewModel;
import cn.sylato.player.viewmodel.PetLowPowerViewModel;
import cn.sylato.player.viewmodel.PetTrackPlaybackViewModel;
import stubs.server.CloudServer;

/**
 * A pet tracker on the map: where its GPS puts it now (find pet), the walk it sent to the cloud
 * replayed, and the places its cloud pictures were taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PetMapTest {
    /**
     * Collects everything printed to System.out while the class runs, including the server's
     * lines; the same buffer is passed to CloudAccounts.register.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Holds the original System.out so stopServer can put it back.
     */
    private static PrintStream stdout;
    /**
     * The URL returned by CloudServer.start, used for the API client, for the camera's uploads and
     * as the cloud.server.url property.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        // The original stream must be saved before the redirect, or it could not be restored.
        stdout = System.out;
        // Autoflush is on, so each println reaches the buffer at once, with no wait for a flush.
        System.setOut(new PrintStream(serverLog, true));
        server = CloudServer.start();
        // This must be set before any test calls ServerApiClient.getApiService, so every API call
        // goes to this server.
        ServerApiClient.setServiceApiUrl(server);
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped before output is restored, so any lines it prints while stopping
        // still land in the log.
        CloudServer.stop();
        System.setOut(stdout);
    }

    /** The main screen agrees to the map services' privacy terms before any map page opens. */
    @org.junit.Before
    public void agreeMapPrivacy() {
        // Runs before each test, so every map page a test opens finds the terms already shown and
        // agreed; show is set before agree.
        com.amap.api.services.core.ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Polls at most 200 times with a 100 ms sleep, about 20 s in all. The main looper is drained
     * before each sleep so posted callbacks and observers run. The last idle and assert make a
     * timeout fail the test instead of letting it go on.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A new account, logged in, with the pet tracker added to it on the cloud. */
    private static ApiService addedTo(String account, String uid) {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, account, "Secret123");
        // The token goes into the shared HttpClient, so later calls act as this account; each call
        // replaces the previous test's token.
        HttpClient.getInstance().setToken(CloudAccounts.login(api, account, "Secret123"), null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Rex";
        // The add must report code 0 before the test goes on.
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        return api;
    }

    /** The account's pet tracker, added to the cloud, its camera connected. */
    private static Device tracker(String account, String uid) throws InterruptedException {
        // The account and the uid are made on the cloud first; the camera and the Device connect
        // after.
        addedTo(account, uid);
        // The camera is registered before the Device starts its client, so the connection finds
        // it.
        P4PCamera.register(uid, "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), uid, "secret");
        // The Device is added to the global list; the caller must remove it and call stopClient
        // when done.
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        return device;
    }

    @SuppressWarnings("unchecked")
    /** The tracker walks three points, a minute apart, an hour ago; returns when the walk began. */
    private static int uploadWalk(P4PCamera camera) throws IOException {
        // The start is in epoch seconds, one hour before now: if now is 1,700,003,600, start is
        // 1,700,000,000 and the three points are sent at start, start + 60 and start + 120.
        int start = (int) (System.currentTimeMillis() / 1000) - 3600;
        // Latitude and longitude pairs, each 0.001 degree from the one before.
        double[][] path = {{48.850, 2.350}, {48.851, 2.351}, {48.852, 2.352}};
        for (int i = 0; i < path.length; i++) {
            // The position is set before each upload, so each point carries its own place.
            camera.setPetPosition(path[i][0], path[i][1]);
            assertEquals(200, camera.uploadTrackPoint(server, start + 60 * i));
        }
        return start;
    }

    /**
     * Reads the private field named by what from the map of the R.id.map view. The list object
     * itself is returned, not a copy, so a later waitFor on it sees entries added to that same
     * list. The cast is unchecked: T is whatever the caller assigns.
     */
    private static <T> List<T> onMap(FragmentActivity page, String what) throws Exception {
        MapView view = page.findViewById(R.id.map);
        Field f = AMap.class.getDeclaredField(what);
        f.setAccessible(true);
        return (List<T>) f.get(view.getMap());
    }

    @Test
    public void findPetShowsWhereTheTrackersGpsPutsIt() throws Exception {
        Device device = tracker("find.pet@example.org", "PETFIND001");
        // The position is set only after the connection is made, so it is the value the page
        // reads.
        P4PCamera.find("PETFIND001").setPetPosition(48.85, 2.35);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FindPetActivity.class).putExtra("device_uid", "PETFIND001");
        FindPetActivity page = Robolectric.buildActivity(FindPetActivity.class, open).setup().get();
        FindPetViewModel model = new ViewModelProvider(page).get(FindPetViewModel.class);
        // An exact double comparison is sound here, because the same literal 48.85 goes in and
        // comes out.
        waitFor(() -> model.petLocationLatLngFlow.getValue().latitude == 48.85);
        assertEquals(2.35, model.petLocationLatLngFlow.getValue().longitude, 0);
        assertEquals(1, onMap(page, "markers").size());
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void findPetAsksTheAddressOnceForAPointAfterItsMapIsMadeAgain() throws Exception {
        // No tracker is connected to this uid; the view model is driven by hand.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FindPetActivity.class).putExtra("device_uid", "PETFIND002");
        FindPetActivity page = Robolectric.buildActivity(FindPetActivity.class, open).setup().get();
        FindPetViewModel model = new ViewModelProvider(page).get(FindPetViewModel.class);
        // The first point is posted and delivered by the idle below, before the map's view is made
        // again.
        model.petLocationLatLngFlow.setValue(new FindPetViewModel.PetLocation(48.85, 2.35, 1700000000));
        shadowOf(Looper.getMainLooper()).idle();
        // the page's map goes and comes back (its view is made again)
        Fragment map = page.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detach then attach, each committed at once, makes the fragment's view again while the
        // fragment instance stays.
        page.getSupportFragmentManager().beginTransaction().detach(map).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(map).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        int[] asked = {0};
        // The geocoder is replaced only after the reattach, so just the queries made for the next
        // point are counted.
        Field geocoder = FindPetAMapFragment.class.getDeclaredField("geocoderSearch");
        geocoder.setAccessible(true);
        geocoder.set(map, new GeocodeSearch(page) {
            @Override
            public void getFromLocationAsyn(RegeocodeQuery query) {
                asked[0]++;
            }
        });

        // One new point after the reattach; exactly one address query must follow it.
        model.petLocationLatLngFlow.setValue(new FindPetViewModel.PetLocation(48.86, 2.36, 1700000060));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked[0]);
        // The map still holds a single marker after the second point.
        assertEquals(1, onMap(page, "markers").size());
    }

    @Test
    public void theWalkTheTrackerSentIsReplayedWithThePictureTakenOnIt() throws Exception {
        Device device = tracker("walk.pet@example.org", "PETWALK001");
        P4PCamera camera = P4PCamera.find("PETWALK001");
        // The uid gets cloud service here, which the recording upload below needs.
        CloudServer.grantCloudService("PETWALK001", 30);
        // The mode and the track id are sent through the Device; the test waits until the camera
        // reports mode 3 before it uploads the walk.
        device.advancedSettings.setPetRecorderMode(3, 0, 0, "WALK42");
        waitFor(() -> camera.petMode() == 3);
        int start = uploadWalk(camera);
        // The recording is placed at start + 60, the second point's time, so it falls on the walk.
        assertEquals(200, camera.uploadRecording(server, start + 60, 2));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PetTrackPlaybackActivity.class).putExtra("device_uid", "PETWALK001");
        PetTrackPlaybackActivity page = Robolectric.buildActivity(PetTrackPlaybackActivity.class, open).setup().get();
        TextView info = page.findViewById(R.id.tv_track_info);
        waitFor(() -> info.getText().length() > 0);
        // The page reads the track id WALK42, the three points and the one recording from the
        // cloud.
        assertEquals("Walk WALK42: 3 points, 1 photos", info.getText().toString());

        ((SeekBar) page.findViewById(R.id.sb_track_play)).setProgress(60);
        PetTrackPlaybackViewModel model = new ViewModelProvider(page).get(PetTrackPlaybackViewModel.class);
        waitFor(() -> model.getCurrentPlayingTrackFlow().getValue().size() == 2);
        List<Polyline> lines = onMap(page, "polylines");
        // the whole walk, then the part played so far
        assertEquals(3, lines.get(0).getPoints().size());
        waitFor(() -> lines.size() == 2 && lines.get(1).getPoints().size() == 2);

        // This page reads its device from the uid extra, not device_uid.
        Intent photos = new Intent(RuntimeEnvironment.getApplication(), PetPhotoPositionActivity.class).putExtra("uid", "PETWALK001");
        PetPhotoPositionActivity photoPage = Robolectric.buildActivity(PetPhotoPositionActivity.class, photos).setup().get();
        TextView photoInfo = photoPage.findViewById(R.id.tv_photo_position);
        waitFor(() -> photoInfo.getText().toString().equals("1 photos with a place"));
        assertEquals(1, onMap(photoPage, "markers").size());
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void theWalkPlayedSoFarShowsOnTheGoogleMapAfterItIsMadeAgain() throws Exception {
        Device device = tracker("walk.again@example.org", "PETWALK002");
        P4PCamera camera = P4PCamera.find("PETWALK002");
        device.advancedSettings.setPetRecorderMode(3, 0, 0, "WALK43");
        waitFor(() -> camera.petMode() == 3);
        uploadWalk(camera);
        // the phone has Google Play services: the walk is played on Google's map
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The install happens before the page is built, so the page sees the package when it picks
        // its map fragment.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PetTrackPlaybackActivity.class).putExtra("device_uid", "PETWALK002");
        PetTrackPlaybackActivity page = Robolectric.buildActivity(PetTrackPlaybackActivity.class, open).setup().get();
        TextView info = page.findViewById(R.id.tv_track_info);
        waitFor(() -> info.getText().length() > 0);
        Fragment map = page.getSupportFragmentManager().findFragmentById(R.id.fl_track_map);
        // The assertion pins which fragment class was chosen when the package is installed.
        assertTrue(map instanceof PetTrackPlaybackMapFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // the map goes and comes back (its view, and so its map, is made again)
        page.getSupportFragmentManager().beginTransaction().detach(map).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(map).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) page.findViewById(R.id.sb_track_play)).setProgress(60);
        // mMap is read only after the reattach, so the map checked is the one made again.
        Field mMap = PetTrackPlaybackMapFragment.class.getDeclaredField("mMap");
        mMap.setAccessible(true);
        Field polylines = GoogleMap.class.getDeclaredField("polylines");
        polylines.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<com.google.android.gms.maps.model.Polyline> lines =
                (List<com.google.android.gms.maps.model.Polyline>) polylines.get(mMap.get(map));
        // the whole walk, then the part played so far
        waitFor(() -> lines.size() == 2 && lines.get(1).getPoints().size() == 2);
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void theLowPowerPageDrawsOnlyTheNewerWalkWhenItsPollFindsOne() {
        // Built directly on the application; no server or tracker is used.
        PetLowPowerViewModel model = new PetLowPowerViewModel(RuntimeEnvironment.getApplication());
        model.copyPointToLati(walk("WALK1", 1000, 1060, 48.850, 48.851));
        // Two points in the first walk give two entries.
        assertEquals(2, model.serverTrackListGps.size());

        model.copyPointToLati(walk("WALK2", 2000, 2060, 48.860, 48.861));
        // A walk with a later start replaces the list instead of adding to it: still 2 entries,
        // now starting at 48.860.
        assertEquals(2, model.serverTrackListGps.size());
        assertEquals(48.860, model.serverTrackListGps.get(0).latitude, 0);
    }

    /** A walk as the cloud returns it: its id, start and end, a GPS fix at each latitude. */
    private static UbiaApiType_GetDeviceTrackDetailReplyData.Data walk(String id, long start, long end, double... latitudes) {
        UbiaApiType_GetDeviceTrackDetailReplyData.Data data = new UbiaApiType_GetDeviceTrackDetailReplyData.Data();
        data.track_id = id;
        data.start_at = start;
        data.end_at = end;
        data.points = new ArrayList<>();
        for (int i = 0; i < latitudes.length; i++) {
            UbiaApiType_DeviceTrackPoint point = new UbiaApiType_DeviceTrackPoint();
            // The cloud sends coordinates as strings, so the helper stores them the same way.
            point.lat = String.valueOf(latitudes[i]);
            point.lon = "2.35";
            point.source = "device_gps";
            // Point times are offsets of 0, 60, 120 seconds by index.
            point.t = (long) (60 * i);
            data.points.add(point);
        }
        return data;
    }

    @Test
    public void theLowPowerPageAgreesWithTheTracker() throws Exception {
        // the tracker's cloud link reaches this cloud
        System.setProperty("cloud.server.url", server);
        // The try and finally clear the property even when an assertion fails, so later tests do
        // not pick it up.
        try {
            Device device = tracker("low.pet@example.org", "PETLOW0001");
            P4PCamera camera = P4PCamera.find("PETLOW0001");
            camera.setDeviceType(25);
            camera.setPetPosition(48.85, 2.35);
            // it guards the pet in a fence of 90 m; its battery runs low: power-saving guarding
            device.advancedSettings.setPetRecorderMode(1, 1, 0, "");
            device.advancedSettings.setPetEleFanceInfo(1, 0, 48.85, 2.35, 90);
            // The settings reach the camera asynchronously; the test waits until both mode and
            // fence are applied.
            waitFor(() -> camera.petMode() == 1 && camera.petFence()[0] == 1);
            camera.reportLowBattery();
            // A point with the current time, sent after the low-battery report.
            assertEquals(200, camera.uploadTrackPoint(server, (int) (System.currentTimeMillis() / 1000)));

            // as the guard page's "Enter low power mode" opens it
            Intent open = new Intent(RuntimeEnvironment.getApplication(), PetRecorderLowPowerActivity.class)
                    .putExtra("device_uid", "PETLOW0001").putExtra("sit_walk_mode", 2).putExtra("track_id_mode", "")
                    .putExtra("is_fence_open", true);
            PetRecorderLowPowerActivity page = Robolectric.buildActivity(PetRecorderLowPowerActivity.class, open).setup().get();
            PetLowPowerAMapFragment map = (PetLowPowerAMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_low_power_map);
            // The page has decided about GPS once this value is set, so the tip text can be
            // checked.
            waitFor(() -> map.viewModel.isGpsOkOrFailChangeData.getValue() != null);
            // the tracker's point is a GPS fix: the tip tells of low power only, not of a missing fix
            assertEquals(page.getString(R.string.player_low_battery_tip2), ((TextView) page.findViewById(R.id.tv_top_tip_low_power)).getText().toString());
            // its cloud tells the page the tracker's mode and fence
            waitFor(() -> map.viewModel.mRadius == 90);
            assertEquals(2, map.viewModel.petMode);
            assertEquals(1, map.viewModel.eleFenceState);
            DeviceManagerment.DeviceList.remove(device);
            device.stopClient();
        } finally {
            System.clearProperty("cloud.server.url");
        }
    }

    @Test
    public void aTrackerPoweredOnForTheRunTellsItsCloudItsWorkMode() throws Exception {
        ApiService api = addedTo("boot.pet@example.org", "PETBOOT001");
        // powered on as the start command does it (-Dp4p.cameras with type 25, its cloud set): the
        // camera stand-in, loaded afresh, starts it in its static block
        System.setProperty("cloud.server.url", server);
        System.setProperty("p4p.cameras", "PETBOOT001:iotCam31:25");
        try {
            // Initializing the class in a new loader runs its static block again, while the
            // properties are still set; they are cleared right after.
            Class.forName(P4PCamera.class.getName(), true, freshLoader(P4PCamera.class));
        } finally {
            System.clearProperty("p4p.cameras");
            System.clearProperty("cloud.server.url");
        }
        UbiaApiType_GetDevicesInfoRequest info = new UbiaApiType_GetDevicesInfoRequest();
        info.uids = new ArrayList<>(List.of("PETBOOT001"));
        // The reply's data is cast to the info type to read the work mode the tracker sent on
        // startup.
        UbiaApiType_GetDevicesInfoReplyData.Data data = (UbiaApiType_GetDevicesInfoReplyData.Data) api.callGetDevicesInfo(info).blockingFirst().getData();
        assertEquals("1_standard_sitting", data.items.get(0).pet_monitor_work_mode);
    }

    /** A loader that loads the class (and its inner classes) again from its bytes, and all else from the test's loader. */
    private static ClassLoader freshLoader(Class<?> c) {
        return new ClassLoader(c.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Any name that begins with the class's name, such as its nested classes, is
                // defined here again; all others go to the parent as usual.
                if (!name.startsWith(c.getName())) {
                    return super.loadClass(name, resolve);
                }
                // The per-name lock and the findLoadedClass check stop the same name being defined
                // twice by this loader, which would throw.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    // The bytes come from the parent's resource, with dots turned into slashes:
                    // com.sylato.p4p.P4PCamera is read from com/sylato/p4p/P4PCamera.class.
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        // A read failure is reported as the class not being found, with the cause
                        // kept.
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
    }
}
