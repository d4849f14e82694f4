/*
 * Checks a label's round trip through ObservationViewModel against CloudServer, plus two MapUtils
 * coordinate rules. The server starts once for the class; System.out is redirected into serverLog,
 * which is also handed to CloudAccounts.register, and ServerApiClient is pointed at the server's
 * URL. Stdout is restored after all tests. The label test saves through one view model, then lists
 * and deletes through a second one, polling with waitFor because replies arrive off the main
 * thread. The MapUtils tests call it directly.
 */
package cn.sylato.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.http.ServerApiClient;
import com.sylato.util.MapUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import cn.sylato.my.CloudAccounts;
import cn.sylato.observation.data.MarkerItem;
import cn.sylato.observation.viewmodel.ObservationViewModel;
import stubs.server.CloudServer;

/**
 * Animal labels placed on the observation map are kept by the cloud: a saved label comes back in
 * the list with its id, type, name and point, and a deleted one is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservationLabelsTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Autoflush is on, so server output reaches serverLog at once.
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * Polls up to 50 times, 100 ms apart (about five seconds), idling the main looper between
     * checks so results posted to it are delivered; a last check fails the test when time runs
     * out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aSavedLabelIsListedAgainAndADeletedOneIsGone() throws InterruptedException {
        CloudAccounts.register(ServerApiClient.getApiService(), serverLog, "labels.hunter@example.org", "Secret123");
        CloudAccounts.login(ServerApiClient.getApiService(), "labels.hunter@example.org", "Secret123");
        LatLng stand = new LatLng(46.52, 7.96);
        ObservationViewModel placing = new ObservationViewModel(RuntimeEnvironment.getApplication());
        // The item, the centre and the name are all set to the same place and name that the listed
        // label is checked against below.
        placing.editMarkerItem = new MarkerItem("Deer", "North stand", stand);
        placing.editCenterPoint = stand;
        placing.editMarkerLableName = "North stand";
        placing.saveMarkerToServerList(false);
        // The save fills in marker_id on placing's own item, so a non-null id marks the save as
        // finished.
        waitFor(() -> placing.editMarkerItem.marker_id != null);

        // A new view model holds no labels of its own, so the list it gets can only come from the
        // server.
        ObservationViewModel reopened = new ObservationViewModel(RuntimeEnvironment.getApplication());
        reopened.getMarkerListFromServer();
        waitFor(() -> reopened.getMarkerListFromServerData.getValue() != null);
        assertEquals(1, reopened.mapMarkerDataLists.size());
        MarkerItem listed = reopened.mapMarkerDataLists.get(0);
        assertEquals(placing.editMarkerItem.marker_id, listed.marker_id);
        assertEquals("Deer", listed.icon_category);
        assertEquals("North stand", listed.label_name);
        assertEquals(stand, listed.latLng);

        reopened.deleteMarkerToServer(listed.marker_id);
        waitFor(() -> reopened.doDeleteMarkerData.getValue() != null);
        // The old value is cleared first, so the next waitFor waits for the fresh list instead of
        // passing on the one fetched before the delete.
        reopened.getMarkerListFromServerData.setValue(null);
        reopened.getMarkerListFromServer();
        waitFor(() -> reopened.getMarkerListFromServerData.getValue() != null);
        assertTrue(reopened.mapMarkerDataLists.isEmpty());
    }

    @Test
    public void gpsPointsOutsideChinaKeepTheirPlaceAndOnesInsideTakeTheOffsetBothWays() {
        // 46.52, 7.96 lies outside China, so the converted point must be identical, with zero
        // tolerance.
        com.amap.api.maps.model.LatLng alps = MapUtils.getAmapFromGps(new LatLng(46.52, 7.96));
        assertEquals(46.52, alps.latitude, 0);
        assertEquals(7.96, alps.longitude, 0);

        com.amap.api.maps.model.LatLng beijing = MapUtils.getAmapFromGps(new LatLng(39.9042, 116.4074));
        // Beijing must move by more than 0.0005 degrees on both axes, while converting back only
        // has to land within 0.0002 of the start.
        assertTrue(Math.abs(beijing.latitude - 39.9042) > 0.0005 && Math.abs(beijing.longitude - 116.4074) > 0.0005);
        LatLng back = MapUtils.getGpsFromAmap(beijing.latitude, beijing.longitude);
        assertEquals(39.9042, back.latitude, 0.0002);
        assertEquals(116.4074, back.longitude, 0.0002);
    }

    @Test
    public void emptyAndOffTheGlobePointsAreNotUsable() {
        assertTrue(MapUtils.isGpsOk(new LatLng(46.52, 7.96)));
        // 0,0 counts as unusable, and null returns false rather than throwing.
        assertEquals(false, MapUtils.isGpsOk(new LatLng(0, 0)));
        assertEquals(false, MapUtils.isGpsOk((LatLng) null));
    }
}
