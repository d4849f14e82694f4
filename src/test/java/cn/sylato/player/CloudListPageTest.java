/*
 * Runs the cloud recordings page and the AI detail page under Robolectric against a local
 * CloudServer, with standard output captured so account codes can be read from the server's log.
 * The list tests register and sign in an account, add a camera to it, grant a cloud plan, and have
 * the camera upload a recording. They then put a Device with cloud flags into the shared
 * DeviceManagerment list before building AiSearchPlayerActivity for that uid. Assertions poll with
 * waitFor, which runs the main looper while background network work completes. The detail tests go
 * through ARouter, which has to be pointed at the current test's Application first.
 */
package cn.sylato.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import cn.sylato.my.CloudAccounts;
import cn.sylato.player.activity.AiDetailActivity;
import cn.sylato.player.activity.AiSearchPlayerActivity;
import cn.sylato.player.activity.PlaybackMp4Activity;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.util.DateUtil;
import stubs.server.CloudServer;

/**
 * The cloud recordings page of a camera with a cloud plan: today's list shows what the camera
 * uploaded today, and a tapped one opens in the player; the day before, with none, shows the
 * empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudListPageTest {
    /**
     * Collects everything the server prints; CloudAccounts.register reads the new account's code
     * from it, so it must be in place before any registration.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;
    private static String server;
    private Device device;
    private ActivityController<AiSearchPlayerActivity> page;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Auto-flushing, so a line the server prints is visible in serverLog as soon as it is
        // written, not only when a buffer fills.
        System.setOut(new PrintStream(serverLog, true));
        server = CloudServer.start();
        ServerApiClient.setServiceApiUrl(server);
    }

    /**
     * Stops the server shared by the whole class and gives standard output back to the console.
     */
    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * DeviceManagerment.DeviceList is static and outlives the test, so the device added here is
     * removed again or the next test would find it.
     */
    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        DeviceManagerment.DeviceList.remove(device);
    }

    @Test
    public void todaysUploadIsListedATappedOneOpensInThePlayerAndTheDayBeforeIsEmpty() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        // Hashes the password the same way the app does before sign-in; register and login must
        // get the identical string.
        String password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1("secret1", ""))));
        CloudAccounts.register(api, serverLog, "cloudpage@example.org", password);
        String token = CloudAccounts.login(api, "cloudpage@example.org", password);
        User user = UserManager.getInstance().getUser();
        user.setUserName("cloudpage@example.org");
        user.setUserToken(token);
        UserManager.getInstance().setUser(user);
        HttpClient.getInstance().setToken(token, null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "UIDCLOUDPG01";
        add.name = "Porch";
        api.callDeviceAddV2(add).blockingFirst();
        // Gives the camera a cloud plan on the server; the upload below is accepted with 200 only
        // because of this.
        CloudServer.grantCloudService("UIDCLOUDPG01", 30);
        P4PCamera camera = P4PCamera.register("UIDCLOUDPG01", "secret");
        // Start of today with a zero offset, in seconds; the upload at today + 60 falls inside the
        // day the page lists by default.
        int today = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), 0);
        assertEquals(200, camera.uploadRecording(server, today + 60, 15));

        // The device as the device list holds it: the server reports its cloud plan on.
        device = new Device(RuntimeEnvironment.getApplication(), "UIDCLOUDPG01", "secret");
        // The page is built from this in-memory Device, not the server's record, so its cloud
        // flags are set by hand.
        device.deviceInfo.cloud = 1;
        device.deviceInfo.has_cloud_storage = true;
        DeviceManagerment.DeviceList.add(device);
        page = Robolectric.buildActivity(AiSearchPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AiSearchPlayerActivity.class).putExtra("device_uid", "UIDCLOUDPG01")).setup();
        // The page's first fragment holds the list view model whose cloudFileList is checked
        // below.
        LiveCloudListMvFragment list = (LiveCloudListMvFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        ListView rows = page.get().findViewById(R.id.video_list);
        // Waits for the server's answer to fill the list: exactly one row, and the list view shown
        // instead of the empty state.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getVisibility() == View.VISIBLE);
        assertEquals(today + 60, list.viewModel.cloudFileList.get(0).getEtUtc());

        // A tapped recording comes down into the cache and opens in the MP4 player with it.
        arouterOnThisApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Zeroes UbiaUtil's static lastClickTime through reflection, so the row's click is
        // measured from no earlier tap.
        java.lang.reflect.Field lastTap = cn.sylato.util.UbiaUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item).performClick();
        // The recording downloads first and only then is the player started, so this waits for a
        // started-activity intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackMp4Activity.class.getName(), player.getComponent().getClassName());
        assertEquals("cloud", player.getStringExtra("KEY_PLAYBACK_MP4_PAGE_TYPE"));
        byte[] held;
        // Fetches the same file straight from the server's /cloud path, as a reference for what
        // the cache file must hold byte for byte.
        try (InputStream in = new URL(server + "/cloud" + list.viewModel.cloudFileList.get(0).getFileCloudPath()).openStream()) {
            held = in.readAllBytes();
        }
        assertArrayEquals(held, Files.readAllBytes(Paths.get(player.getStringExtra("path"))));

        // Steps the page back one day, where nothing was uploaded.
        page.get().findViewById(R.id.last_day).performClick();
        View empty = page.get().findViewById(R.id.video_empty_ll);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && rows.getVisibility() == View.GONE);
        // startTime moves back exactly one day: today - 86400.
        assertEquals(today - 86400, list.viewModel.startTime);
        assertTrue(list.viewModel.cloudFileList.isEmpty());
        assertEquals(page.get().getString(R.string.album_no_cloud_events_today), ((TextView) page.get().findViewById(R.id.video_tip_txt)).getText().toString());
    }

    @Test
    public void aBirdsDetailShowsWhatTheAiSawAndLinksToItsEncyclopediaPage() throws Exception {
        arouterOnThisApplication();
        // As the cloud list opens it for a recording of a bird.
        ARouter.getInstance().build("/player/playback/activity/AiDetail")
                .withBoolean("isBird", true)
                .withBoolean("isAnimal", false)
                .withString("wiki_url", "https://en.wikipedia.org/wiki/European_robin")
                .withString("confidence_level", "85")
                .withString("bird_name", "Robin")
                .withString("device_uid", "UIDCLOUDPG02")
                .withString("event_id", "7")
                .navigation();
        // Navigation only records an intent on the shadow application; the activity is then built
        // from that intent so it gets the routed extras.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AiDetailActivity detail = Robolectric.buildActivity(AiDetailActivity.class, opened).setup().get();
        // Lets posted view updates run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The name comes from bird_name with a bird prefix, and the similarity from
        // confidence_level with a percent sign.
        assertEquals("Bird: Robin", ((TextView) detail.findViewById(R.id.ai_detail_name)).getText().toString());
        assertEquals("Similarity(85%)", ((TextView) detail.findViewById(R.id.ai_detail_similarity)).getText().toString());
        // No description came with it (and the cloud has none of this bird): that row stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ai_detail_text).getVisibility());

        // The description row carries the encyclopedia link; tapping it starts WebActivity with
        // the url and the bird's name as its title.
        detail.findViewById(R.id.ai_detail_description).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cn.sylato.pay.activity.WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://en.wikipedia.org/wiki/European_robin", web.getStringExtra("url"));
        assertEquals("Robin", web.getStringExtra("title"));
    }

    @Test
    public void aDownloadTappedWhileItsCameraIsOffThePhonesListLetsALaterDownloadRun() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        String password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1("secret1", ""))));
        CloudAccounts.register(api, serverLog, "cloudsave@example.org", password);
        String token = CloudAccounts.login(api, "cloudsave@example.org", password);
        User user = UserManager.getInstance().getUser();
        user.setUserName("cloudsave@example.org");
        user.setUserToken(token);
        UserManager.getInstance().setUser(user);
        HttpClient.getInstance().setToken(token, null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "UIDCLOUDPG03";
        add.name = "Shed";
        api.callDeviceAddV2(add).blockingFirst();
        CloudServer.grantCloudService("UIDCLOUDPG03", 30);
        int today = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), 0);
        // Uploaded at today + 120, inside today's list, with the cloud plan already granted.
        assertEquals(200, P4PCamera.register("UIDCLOUDPG03", "secret").uploadRecording(server, today + 120, 15));
        device = new Device(RuntimeEnvironment.getApplication(), "UIDCLOUDPG03", "secret");
        device.deviceInfo.cloud = 1;
        device.deviceInfo.has_cloud_storage = true;
        DeviceManagerment.DeviceList.add(device);
        page = Robolectric.buildActivity(AiSearchPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AiSearchPlayerActivity.class).putExtra("device_uid", "UIDCLOUDPG03")).setup();
        LiveCloudListMvFragment list = (LiveCloudListMvFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        ListView rows = page.get().findViewById(R.id.video_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getVisibility() == View.VISIBLE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The FileInfo behind row 0; its download status is read directly rather than from the
        // row's views.
        cn.sylato.bean.FileInfo recording = list.viewModel.cloudFileList.get(0);

        // The camera is gone from the phone's device list (say, removed on another phone): nothing comes down.
        DeviceManagerment.DeviceList.remove(device);
        // The download tap is taken while the device is missing from the list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.download_flag_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Status 0 means no download was started or recorded for the recording.
        assertEquals(0, recording.getDownloadDCIMStatus());

        // Back on the list, its download is tapped again and the video comes down.
        DeviceManagerment.DeviceList.add(device);
        // With the device listed again, the same tap goes through to the download.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.download_flag_iv).performClick();
        // Done when the recording's status is 2 and the adapter no longer reports a download in
        // progress.
        waitFor(() -> recording.getDownloadDCIMStatus() == 2 && !list.viewModel.mCloudVideoAdapter.isDownloading);
    }

    @Test
    public void anAnimalsDetailWithoutAnEncyclopediaPageShowsNoLinkToIt() throws Exception {
        arouterOnThisApplication();
        // An animal with no wiki_url extra at all.
        ARouter.getInstance().build("/player/playback/activity/AiDetail")
                .withBoolean("isBird", false)
                .withBoolean("isAnimal", true)
                .withString("confidence_level", "70")
                .withString("bird_name", "Fox")
                .withString("device_uid", "UIDCLOUDPG04")
                .withString("event_id", "8")
                .navigation();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AiDetailActivity detail = Robolectric.buildActivity(AiDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Without a url the link row is hidden rather than shown empty.
        assertEquals(View.GONE, detail.findViewById(R.id.ai_detail_description).getVisibility());
    }

    /** ARouter keeps the Application it was first started with (one a test here): routes without a context go through it. */
    private static void arouterOnThisApplication() throws Exception {
        // Replaces ARouter's static mContext; Robolectric makes a new Application for each test,
        // and navigation without a context would otherwise use an earlier one.
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * Polls for up to 20 seconds, then asserts the condition once more, so a timeout fails the
     * test instead of passing silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Advances the main looper's clock by 100 ms to run due posts, then sleeps 20 ms of
            // real time so network threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
