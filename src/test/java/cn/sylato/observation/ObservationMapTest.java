/*
 * Opens the observation page in a bare FragmentActivity against CloudServer, for an account whose
 * one camera has reported its state. A label is then created, moved and deleted through the page's
 * buttons, and each step is checked in the cloud through the API. The camera reaches the page
 * through the static DeviceManagerment.DeviceList, which the test adds to and removes from.
 * Location permissions and the map privacy agreement are set before the page opens. The map
 * fragment keeps its markers in private maps, so the field helper reads them by reflection.
 */
package cn.sylato.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.model.Marker;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListItem;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.sylato.my.CloudAccounts;
import cn.sylato.observation.data.MarkerItem;
import cn.sylato.observation.fragment.MarkerAmapFragment;
import cn.sylato.observation.fragment.ObservationFragment;
import stubs.server.CloudServer;

/**
 * The observation map: the account's camera on it with the state it reported to the cloud, and a
 * label added, moved and deleted there, as the cloud keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservationMapTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;
    /**
     * The base URL returned by start() is kept because reportState needs it again later.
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

    /** The main screen agrees to the map services' privacy terms before any map page opens. */
    @org.junit.Before
    public void agreeMapPrivacy() {
        // Both privacy calls, show and then agree, run before each test, ahead of any map page
        // being opened.
        com.amap.api.services.core.ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Runs up to 200 rounds of 100 ms, about twenty seconds. The looper is idled once more after
     * the loop, so work queued by the last reply runs before the final check.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static List<UbiaApiType_MapMarkerListItem> cloudLabels() {
        // Reads the labels straight from the cloud with a blocking call, so the assertions check
        // what the server holds rather than what the page shows.
        return ServerApiClient.getApiService().callMapMarkerList(new UbiaApiType_MapMarkerListRequest()).blockingFirst().getData().items;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    public void theCameraIsOnTheMapWithItsStateAndALabelIsAddedMovedAndDeleted() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "observer@example.org", "Secret123");
        // The token from login is handed to HttpClient before any device call is made.
        HttpClient.getInstance().setToken(CloudAccounts.login(api, "observer@example.org", "Secret123"), null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "OBSCAM0001";
        add.name = "Ridge";
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        // reportState must answer 200, and 64 is the battery value the page is later expected to
        // show.
        assertEquals(200, P4PCamera.register("OBSCAM0001", "secret").reportState(server, 64, false, 3));
        // The local camera has the same uid and name as in the cloud. Its latitude 46.52 is what
        // the new label's latitude is compared against, because that label is placed at the map's
        // centre.
        Device camera = new Device(RuntimeEnvironment.getApplication(), "OBSCAM0001", "secret");
        camera.deviceInfo.nickName = "Ridge";
        camera.deviceInfo.latitude = 46.52;
        camera.deviceInfo.longitude = 7.96;
        DeviceManagerment.DeviceList.add(camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ObservationFragment page = new ObservationFragment();
        // commitNow attaches the fragment synchronously, so its views exist for initFragmentPage
        // and findViewById.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.initFragmentPage();
        TextView battery = host.findViewById(R.id.device_battery_num);
        waitFor(() -> "64".equals(battery.getText().toString()));
        // The map is taken as the page's first child fragment.
        MarkerAmapFragment map = (MarkerAmapFragment) page.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> {
            try {
                // Any exception counts as not ready, so the poll retries instead of failing.
                return ((Map<String, Marker>) field(map, "devMarkerLists")).containsKey("OBSCAM0001");
            } catch (Exception e) {
                return false;
            }
        });

        // a new label at the map's centre, the camera's place
        host.findViewById(R.id.iv_hunter_edit_head).performClick();
        // Runs what the head click posted before apply is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.tv_apply).performClick();
        waitFor(() -> cloudLabels().size() == 1);
        UbiaApiType_MapMarkerListItem saved = cloudLabels().get(0);
        // The latitude comes back as a string, so it is parsed and compared within 1e-6 degrees.
        assertEquals(46.52, Double.parseDouble(saved.geo_point.lat), 1e-6);
        Map<String, Marker> labels = field(map, "animalMarkerLists");
        // The map is keyed by the cloud's marker id, so this ties the label on the map to the one
        // the server saved.
        waitFor(() -> labels.containsKey(saved.marker_id));

        // moved: tapped, the map moved under it, applied
        MarkerItem item = page.viewModel.mapMarkerDataLists.get(0);
        // Taps the marker; both the centre and the edited item then get the new place, 46.53,
        // 7.97, before apply.
        map.updateMarkerOnClick(labels.get(saved.marker_id), item);
        page.viewModel.editCenterPoint = new com.google.android.gms.maps.model.LatLng(46.53, 7.97);
        page.viewModel.editMarkerItem.setLatLng(page.viewModel.editCenterPoint);
        host.findViewById(R.id.tv_apply).performClick();
        // The move counts only when the server's label reads 46.53, and the count staying at 1
        // shows it was updated rather than added.
        waitFor(() -> Math.abs(Double.parseDouble(cloudLabels().get(0).geo_point.lat) - 46.53) < 1e-6);
        assertEquals(1, cloudLabels().size());

        // deleted: tapped, then delete
        map.updateMarkerOnClick(labels.get(saved.marker_id), page.viewModel.mapMarkerDataLists.get(0));
        // The marker was tapped again with the current list item just before, so delete acts on
        // that label.
        host.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> cloudLabels().isEmpty());
        DeviceManagerment.DeviceList.remove(camera);
    }
}
