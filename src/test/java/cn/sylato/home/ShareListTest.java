/*
 * Robolectric tests that drive the camera-sharing screens against a local stub cloud server.
 * startServer routes System.out into serverLog before starting the server, so signUp can read the
 * registration code the server prints, and stopServer restores the console. Each test signs up a
 * friend and an owner, then uses shareCamera to add a camera and hand it to the friend by QR code
 * through the API. It then stores the owner's token in app config and opens a share screen.
 * Finally it polls with waitFor, draining the main looper, until the screen reflects the cloud's
 * reply.
 */
package cn.sylato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import cn.sylato.home.activity.share.ShareFriendActivity;
import cn.sylato.home.activity.share.ShareMainActivity;
import cn.sylato.my.CloudAccounts;
import cn.sylato.util.ActivityHelper;
import stubs.server.CloudServer;

/**
 * The owner's share list of a camera shows the friend who took its share code, and ending the
 * share takes the friend off the list on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListTest {
    /**
     * Everything printed to System.out while the class runs lands here, the server's log included,
     * and CloudAccounts.register reads each account's code from it.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Autoflush is on, so each line the server prints reaches serverLog at once, before
        // register looks for it.
        System.setOut(new PrintStream(serverLog, true));
        // The URL returned by CloudServer.start is set before any test builds its ApiService, so
        // the tests' calls go to the stub server.
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        // The server is stopped before the console is restored, so its closing output still goes
        // to serverLog.
        System.setOut(stdout);
    }

    private static String hashed(String password) {
        // Register and login both receive the same form of the password: its HMAC-SHA1 digest,
        // Base64 encoded, then passed through get_replace_str.
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /** Registers the account with the code the server logged and logs in; returns its token. */
    private static String signUp(ApiService api, String account) {
        CloudAccounts.register(api, serverLog, account, hashed("secret1"));
        return CloudAccounts.login(api, account, hashed("secret1"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop polls at most 200 times at 100 ms apart, about 20 seconds in all. It returns
        // quietly on timeout, so the assert after each call is what reports a failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Idling the main looper runs the callbacks that background responses have posted, so
            // the adapter or activity can change between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The owner adds the camera and shares it by a QR code that the friend takes; the owner is signed in after. */
    public static void shareCamera(ApiService api, String ownerToken, String friendToken, String uid, String name) {
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = name;
        // A code of 0 is the server's success; any other code stops the test here.
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        UbiaApiType_NewShare2DBarcodeRequest barcode = new UbiaApiType_NewShare2DBarcodeRequest();
        barcode.device_uid = uid;
        // With permissions "1,2", one use and 30 minutes of validity, the friend's single take
        // below uses the code up.
        barcode.permissions = "1,2";
        barcode.use_limit = 1;
        barcode.valid_min = 30;
        String code = api.callNewShare2DBarcode(barcode).blockingFirst().getData().barcode_2d;
        // The friend's token is swapped in so the barcode is redeemed by the friend. The owner's
        // token is restored afterwards, so callers continue as the owner.
        api.updateApiContextLoginInfo(friendToken, null);
        UbiaApiType_AddSharedDeviceRequest take = new UbiaApiType_AddSharedDeviceRequest();
        take.barcode_2d = code;
        assertEquals(0, api.callAddSharedDevice(take).blockingFirst().getCode());
        api.updateApiContextLoginInfo(ownerToken, null);
    }

    @Test
    public void shareListShowsTheFriendAndEndsTheShare() throws InterruptedException {
        ApiService api = ServerApiClient.getApiService();
        String friendToken = signUp(api, "friend@example.org");
        String ownerToken = signUp(api, "owner@example.org");
        shareCamera(api, ownerToken, friendToken, "CAM0100", "Porch");
        // The activity takes the signed-in user from this saved config, not from the api object.
        new ActivityHelper(RuntimeEnvironment.getApplication()).saveConfig("TOKEN", ownerToken);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMainActivity.class).putExtra("uid", "CAM0100");
        ShareMainActivity activity = Robolectric.buildActivity(ShareMainActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.shared_lv);
        // The list fills in asynchronously from the cloud, so its count is polled before rows are
        // read.
        waitFor(() -> list.getAdapter().getCount() == 1);
        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        // Passing a null convertView makes the adapter build a fresh row view for position 0.
        View row = rows.getView(0, null, list);
        assertEquals("friend@example.org", ((TextView) row.findViewById(R.id.share_role_tv)).getText().toString());

        // Tapping pause ends the share. The list dropping to zero rows shows that the reload from
        // the server no longer lists the friend.
        row.findViewById(R.id.share_pause_tv).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void cancelSharingOnTheFriendsPageEndsTheShare() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        String friendToken = signUp(api, "pal@example.org");
        String ownerToken = signUp(api, "lender@example.org");
        shareCamera(api, ownerToken, friendToken, "CAM0200", "Shed");
        new ActivityHelper(RuntimeEnvironment.getApplication()).saveConfig("TOKEN", ownerToken);
        // The double-tap guard's last tap (a static) is on the clock of an earlier test; the user
        // reads the page a moment before tapping.
        java.lang.reflect.Field lastTap = cn.sylato.util.UbiaUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFriendActivity.class)
                .putExtra("uid", "CAM0200").putExtra("share_accout", "pal@example.org");
        ShareFriendActivity page = Robolectric.buildActivity(ShareFriendActivity.class, intent).setup().get();
        page.findViewById(R.id.share_cancel_btn).performClick();
        // The page finishes itself once the cancel request has completed.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        // The friend no longer has the camera.
        api.updateApiContextLoginInfo(friendToken, null);
        // This call runs as the friend and leaves the API context on the friend's token.
        assertEquals(0, api.callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst().getData().infos.size());
    }
}
