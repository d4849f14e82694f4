/*
 * Checks the cloud recordings flow without any UI: the camera uploads against a local CloudServer,
 * and LiveCloudListViewModel is queried directly for one day. Its results arrive as messages on an
 * observed event and on a Handler put in place of aliHandler, and the test pumps the main looper
 * until they appear. A signed-in account with the camera added to it is needed before any cloud
 * call.
 */
package cn.sylato.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.http.Base64;
import com.http.HttpClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.http.ServerApiClient;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sylato.bean.FileInfo;
import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import cn.sylato.my.CloudAccounts;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import stubs.server.CloudServer;

/**
 * A camera's cloud recordings: the camera uploads an event while its device has a cloud plan, the
 * cloud list of that day shows it (name, time, length), and its video comes down into the phone's
 * cache to be played. Without a plan the cloud keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordingsTest {
    /**
     * Server output is captured so CloudAccounts.register can read the registration code from it.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;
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

    /**
     * Up to 100 rounds of 50 ms, about 5 s; it never fails by itself, so callers assert
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle delivers anything posted between the final check and the return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account (its code read from the server's log), signed in: the token the cloud calls carry. */
    private static String signIn(String account) {
        ApiService api = ServerApiClient.getApiService();
        // Password hashed the way the app hashes it, used for both registration and login.
        String password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1("secret1", ""))));
        CloudAccounts.register(api, serverLog, account, password);
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = password;
        String userToken = api.callLoginV3(login).blockingFirst().getData().Token;
        User user = UserManager.getInstance().getUser();
        user.setUserName(account);
        user.setUserToken(userToken);
        UserManager.getInstance().setUser(user);
        // The token is also stored on the API client so later calls are made as this user.
        api.updateApiContextLoginInfo(userToken, null);
        return userToken;
    }

    @Test
    public void theDaysCloudListShowsTheUploadedRecordingAndItsVideoComesDown() throws Exception {
        HttpClient.getInstance().setToken(signIn("cloudlist@example.org"), null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "UIDCLOUD0001";
        add.name = "Garden";
        ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst();
        P4PCamera camera = P4PCamera.register("UIDCLOUD0001", "secret");
        // Whole days since the epoch, times 86400: 1,800,000,000 / 86400 truncates to 20833, so
        // day = 1,799,971,200, a UTC midnight.
        int day = 1_800_000_000 / 86400 * 86400;

        // Before the plan is granted the upload is refused with 403, so this recording is never
        // listed.
        assertEquals(403, camera.uploadRecording(server, day + 3600, 15));
        CloudServer.grantCloudService("UIDCLOUD0001", 30);
        assertEquals(200, camera.uploadRecording(server, day + 7200, 15));
        // Accepted, but one day and 60 s after day, outside the [day, day + 86400) range queried
        // below.
        assertEquals(200, camera.uploadRecording(server, day + 86400 + 60, 15));

        LiveCloudListViewModel list = new LiveCloudListViewModel(RuntimeEnvironment.getApplication());
        List<Message> messages = new ArrayList<>();
        // The list's result comes as a Message on this event; its what of 1 is checked below.
        list.uc.setAliHandlerEvent.observeForever(messages::add);
        List<Integer> handled = new ArrayList<>();
        // Replaces aliHandler so the download's reports are recorded by their what codes.
        list.aliHandler = new Handler(Looper.getMainLooper(), m -> handled.add(m.what));
        list.mDevUID = "UIDCLOUD0001";
        list.getCloudSaveListV2(Collections.singletonList("UIDCLOUD0001"), day, day + 86400);
        waitFor(() -> !messages.isEmpty());

        assertEquals(1, messages.get(0).what);
        assertEquals(1, list.cloudFileList.size());
        FileInfo recording = list.cloudFileList.get(0);
        assertEquals(day + 7200, recording.getEtUtc());
        assertEquals(15, recording.getFileTimeLength());
        // The name holds the uid, the time of day + 7200 (02:00:00), the length of 15 and a
        // trailing 0.
        assertEquals("UIDCLOUD0001_20270115_020000_15_0.mp4", recording.getFileName());

        recording.getOss().downloadVideoForUrl(recording, null, 0);
        // The test treats what 256 on the handler as the download having finished.
        waitFor(() -> handled.contains(256));
        assertTrue(handled.contains(256));
        byte[] held;
        try (InputStream in = new URL(server + "/cloud/UIDCLOUD0001/video/UIDCLOUD0001_20270115_020000_15_0.mp4").openStream()) {
            held = in.readAllBytes();
        }
        // The cached file at getFileLocatPath must equal what the server holds for that name.
        assertArrayEquals(held, Files.readAllBytes(Paths.get(recording.getFileLocatPath())));
    }
}
