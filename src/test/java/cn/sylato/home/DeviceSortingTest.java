/*
 * Checks that the device order screen saves a reordered list both locally and on a stub cloud
 * server. The class starts CloudServer once and redirects standard output into serverLog, where
 * the server's log text lands for CloudAccounts.register to read. The test creates an account and
 * two cameras through ApiService, fills DeviceManagerment.sortDeviceList and opens the screen. It
 * then taps the second row's top icon and saves. The saved order is compared in the static
 * DeviceManagerment lists and in the uids_sorting the cloud returns.
 */
package cn.sylato.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.sylato.home.activity.DeviceSortingActivity;
import cn.sylato.my.CloudAccounts;
import stubs.server.CloudServer;

/**
 * On the device order screen the owner moves the second camera to the top and saves; the cloud
 * then lists the cameras in that order, and so does the app's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSortingTest {
    /**
     * Buffers everything printed while the class runs, including the server's log lines such as
     * the registration code read by signUp.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Auto-flush is on, so each println reaches serverLog before the next call reads it.
        System.setOut(new PrintStream(serverLog, true));
        // The service URL must be set before ServerApiClient.getApiService is first used in the
        // tests.
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        // Both lists are static, so they are emptied here to keep this class's cameras out of
        // later test classes.
        DeviceManagerment.sortDeviceList.clear();
        DeviceManagerment.sortUidLists.clear();
        CloudServer.stop();
        System.setOut(stdout);
    }

    private static String hashed(String password) {
        // Encodes the password with hmac_sha1, Base64 and get_replace_str, so registration and
        // login send the same string for "secret1".
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /** Registers the account with the code the server logged and logs in; returns its token. */
    private static String signUp(ApiService api, String account) {
        CloudAccounts.register(api, serverLog, account, hashed("secret1"));
        return CloudAccounts.login(api, account, hashed("secret1"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about 5 s, draining the main looper after each sleep so
        // callbacks from the save request run.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Device camera(String uid, String name) {
        ApiService api = ServerApiClient.getApiService();
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = name;
        // A code of 0 is taken as success; any other code stops the test before the screen opens.
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        Device device = new Device(RuntimeEnvironment.getApplication(), uid, "");
        // The local Device carries the same name as the cloud entry, so the rows the screen shows
        // match the cloud's cameras.
        device.deviceInfo.nickName = name;
        return device;
    }

    @Test
    public void movingTheSecondCameraToTheTopIsSavedOnTheCloud() throws InterruptedException {
        signUp(ServerApiClient.getApiService(), "order@example.org");
        Device porch = camera("CAM0201", "Porch");
        Device garden = camera("CAM0202", "Garden");
        DeviceManagerment.sortDeviceList.clear();
        // The screen reads its rows from this static list, which is cleared first so leftovers
        // from other tests do not shift positions.
        DeviceManagerment.sortDeviceList.addAll(Arrays.asList(porch, garden));

        DeviceSortingActivity activity = Robolectric.buildActivity(DeviceSortingActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rv);
        // A RecyclerView only creates its view holders once it is measured and laid out. Without
        // these two calls findViewHolderForAdapterPosition returns null, and the click below would
        // throw.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Position 1 is Garden. Tapping its top icon moves it above Porch, giving the order
        // CAM0202, CAM0201.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_top).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        // Waits up to about 5 s for the screen to finish after saving; the assertions below fail
        // if the save never completed.
        waitFor(activity::isFinishing);

        assertEquals(Arrays.asList("CAM0202", "CAM0201"), DeviceManagerment.sortUidLists);
        assertEquals(Arrays.asList(garden, porch), DeviceManagerment.sortDeviceList);
        // The cloud's uids_sorting must match the local order, which shows the save request
        // reached the server.
        assertEquals(Arrays.asList("CAM0202", "CAM0201"), ServerApiClient.getApiService()
                .callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst().getData().uids_sorting);
    }
}
