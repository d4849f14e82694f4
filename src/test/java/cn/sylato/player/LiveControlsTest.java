/*
 * Exercises LiveActivity, and the pages it leads to, under Robolectric against a camera registered
 * as LIVECTRL01 and a cloud server started once for the class. Before each test, a Device for that
 * uid is added to the shared DeviceManagerment.DeviceList and connected. The live page is then
 * built and given player surfaces until the first frame arrives. After each test, the page held in
 * page is destroyed, and the device is removed and stopped. Tests that replace the page keep the
 * new controller in page so tearDown destroys it; the one that manages its own controllers sets
 * page to null. Static helpers walk view trees for shown views or text, feed touches, and poll
 * conditions while advancing the main looper.
 */
package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.ServiceSettings;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer;
import com.sylato.p4p.P4PCamera;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import cn.sylato.my.CloudAccounts;
import cn.sylato.player.activity.FrequencyViewActivity;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.activity.PlaybackMp4Activity;
import cn.sylato.player.manager.CtrlBarRelayDataManager;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.view.CtrlBarRelay;
import cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel;
import stubs.server.CloudServer;

/**
 * The live page's buttons once the camera's video shows: the status bar shows the camera's
 * signal, mute turns the live sound off, the
 * camera button puts a picture into the album, the record button saves a video, and in landscape
 * holding the mic talks to the camera; presets are added, called and deleted on the camera; an
 * offline camera's page tells why it is offline; when the camera's link drops the reconnect button
 * shows and brings the video back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
public class LiveControlsTest {
    /**
     * Collects everything printed to System.out while the class runs; signIn hands it to
     * CloudAccounts.register.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The System.out that was in place before startServer, kept so stopServer can put it back.
     */
    private static PrintStream stdout;
    private Device device;
    private ActivityController<LiveActivity> page;

    /**
     * Standard output is redirected into serverLog, with autoflush, before the server starts, so
     * anything printed from the server's start onward lands there. The API client is then pointed
     * at the URL that start returns.
     */
    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    /**
     * The server stops before standard output is restored, so anything printed while stopping
     * still goes to serverLog.
     */
    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * Storage and audio permissions are granted before the page is built, so the page sees them
     * from its first start.
     */
    @Before
    public void openLivePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        P4PCamera.register("LIVECTRL01", "secret");
        device = new Device(RuntimeEnvironment.getApplication(), "LIVECTRL01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        page = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "LIVECTRL01")).setup();
        // Player surfaces are handed over right after setup and before the first-frame wait.
        giveSurfaces(page.get().getWindow().getDecorView());
        waitFor(device::isOnFirstFrame);
    }

    /**
     * page may be null when a test took over its controllers. Device removal and stopClient run in
     * every case.
     */
    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void muteAndSnapshotOnTheLivePage() throws Exception {
        // Mute is checked as a change away from whatever state it starts in, so the test holds for
        // either default.
        boolean muted = device.deviceHandleInfo.isLiveAudioMute();
        click(R.id.audio_btn);
        waitFor(() -> device.deviceHandleInfo.isLiveAudioMute() != muted);

        // The shadow resolver records each insert. The snapshot's entry is read from index 0, and
        // its display name must hold the uid.
        ShadowContentResolver album = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        click(R.id.photo_btn);
        waitFor(() -> !album.getInsertStatements().isEmpty());
        ContentValues picture = album.getInsertStatements().get(0).getContentValues();
        assertTrue(picture.getAsString(MediaStore.Images.Media.DISPLAY_NAME).contains("LIVECTRL01"));
    }

    @Test
    public void theRelayBarsCameraButtonAsksForAPictureAndLeavesTheLightAlone() throws Exception {
        // The relay bar is built outside the page with a fresh view model. The observer, tied to
        // the page's lifecycle, sets asked once the camera button posts to savePhotoClickLiveData.
        // Both light fields are captured first so the asserts can show the click left them
        // unchanged.
        LiveFourDeviceFragmentViewModel relay = new LiveFourDeviceFragmentViewModel(RuntimeEnvironment.getApplication());
        boolean[] asked = {false};
        relay.uc.savePhotoClickLiveData.observe(page.get(), value -> asked[0] = true);
        int light = device.deviceInfo.lightstatus;
        int lightTemp = device.deviceInfo.lightStatusTemp;
        CtrlBarRelayDataManager buttons = new CtrlBarRelayDataManager();
        buttons.setDevice(device, 1);
        CtrlBarRelay bar = new CtrlBarRelay(page.get());
        bar.setData(relay, page.get(), device, buttons, 0);

        bar.photoBtn.performClick();
        // Idling the main looper delivers the LiveData value to the observer before asked is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked[0]);
        assertEquals(light, device.deviceInfo.lightstatus);
        assertEquals(lightTemp, device.deviceInfo.lightStatusTemp);
    }

    @Test
    public void theStatusBarShowsTheSignalTheCameraSends() throws Exception {
        // The camera (a Wi-Fi model) sends -55 dBm in its frames: two bars of three.
        View signal = page.get().findViewById(R.id.image_wifi);
        // isShown is true only when the icon and every ancestor are visible, so the signal must
        // read 2 and the status bar must be on screen.
        waitFor(() -> device.getWifiSignal() == 2 && signal.isShown());
    }

    @Test
    public void recordingSavesAVideoOfTheLiveView() throws Exception {
        View loading = page.get().findViewById(R.id.play_loading_view);
        // Recording starts only after the loading view has left.
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        // Saved recordings are looked up in the app's cache DCIM folder; the filter below keeps
        // names holding both VIDEORECORD and the uid.
        java.io.File folder = new java.io.File(cn.sylato.util.FileUtils.getCacheDownloadDCIMDir(RuntimeEnvironment.getApplication()));
        click(R.id.rec_btn);
        waitFor(() -> page.get().findViewById(R.id.recording_view).getVisibility() == View.VISIBLE);
        // About 3.5 s of real time passes, which gives the clock time to reach three seconds.
        long started = System.nanoTime();
        waitFor(() -> System.nanoTime() - started > TimeUnit.MILLISECONDS.toNanos(3500));
        // The recording clock counts the seconds recorded, and is back at 00:00 once it stops.
        TextView clock = page.get().findViewById(R.id.recode_time_txt);
        // String comparison works because the clock is zero-padded mm:ss: 00:03 and 00:04 pass,
        // 00:02 fails.
        waitFor(() -> clock.getText().toString().compareTo("00:03") >= 0);
        click(R.id.rec_btn);
        waitFor(() -> page.get().findViewById(R.id.recording_view).getVisibility() == View.GONE);
        assertEquals("00:00", clock.getText().toString());
        java.io.File[] saved = folder.listFiles((dir, name) -> name.contains("VIDEORECORD") && name.contains("LIVECTRL01"));
        // Exactly one matching non-empty file is required, so a second recording of this uid left
        // in the folder would fail the count.
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

        // The album's row opens it on the MP4 page: its picture shows, the bar counts up to its length, and it ends.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                ShadowAndroidUBIAMediaPlayer.lengthMs(saved[0].getPath()), 0));
        // The media info provider set just above gives every source the length the shadow player
        // reports for the saved file. The MP4 page is then opened in album mode on that path.
        ActivityController<PlaybackMp4Activity> album = Robolectric.buildActivity(PlaybackMp4Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaybackMp4Activity.class)
                        .putExtra("KEY_PLAYBACK_MP4_PAGE_TYPE", "album").putExtra("path", saved[0].getAbsolutePath())).setup();
        giveSurfaces(album.get().getWindow().getDecorView());
        android.widget.SeekBar bar = album.get().findViewById(R.id.time_seek);
        TextView total = album.get().findViewById(R.id.total_time_txt);
        // Playback counts as running once the loading view has left and the seek bar has passed
        // 1000, which is one second in milliseconds.
        waitFor(() -> album.get().findViewById(R.id.play_loading_view).getVisibility() != View.VISIBLE && bar.getProgress() >= 1000);
        // The bar's max is in milliseconds. A 3400 ms file gives max 3400, so the total label must
        // equal PlayerUtils.timeData(3), the whole seconds.
        assertTrue(total.getText().toString(), bar.getMax() >= 3000 && total.getText().toString().equals(PlayerUtils.timeData(bar.getMax() / 1000)));
        int[] reached = {0};
        // reached keeps the highest progress seen across polls. The wait ends once playback got
        // within a second of the end and the bar is back at 0, which is how the end of playback
        // shows.
        waitFor(() -> (reached[0] = Math.max(reached[0], bar.getProgress())) >= bar.getMax() - 1000 && bar.getProgress() == 0);
        album.pause().stop().destroy();
    }

    @Test
    public void inLandscapeTheSideBarsShowAndHoldingTheMicTalksToTheCamera() throws Exception {
        P4PCamera camera = P4PCamera.find("LIVECTRL01");
        View loading = page.get().findViewById(R.id.play_loading_view);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        click(R.id.full_img);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.get().getRequestedOrientation());
        // The requested orientation alone does not rotate the Robolectric device. Adding the land
        // qualifier changes the configuration, and configurationChange delivers it to the activity
        // as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        // shown returns the mic only if it and all its ancestors are VISIBLE, so a mic in a hidden
        // bar is never picked.
        View mic = shown(page.get().getWindow().getDecorView(), R.id.mic_land_img);
        assertTrue("the landscape bar shows the mic", mic != null);

        // Holding the mic talks until it is let go.
        touch(mic, MotionEvent.ACTION_DOWN);
        // Talk is proved on the camera side by the audio bytes it counted. Because touch idles the
        // looper, the device's talk flag must already be off right after ACTION_UP.
        waitFor(() -> camera.talkBytesHeard() > 0);
        touch(mic, MotionEvent.ACTION_UP);
        assertFalse(device.deviceHandleInfo.isTalkOn());
    }

    @Test
    public void aRecordingMadeInLandscapeHoldsTheVideo() throws Exception {
        View loading = page.get().findViewById(R.id.play_loading_view);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        java.io.File folder = new java.io.File(cn.sylato.util.FileUtils.getCacheDownloadDCIMDir(RuntimeEnvironment.getApplication()));
        click(R.id.full_img);
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        // Surfaces are handed out again after the configuration change, so any player view in the
        // new layout has one.
        giveSurfaces(page.get().getWindow().getDecorView());
        click(R.id.rec_land_img);
        long started = System.nanoTime();
        waitFor(() -> System.nanoTime() - started > TimeUnit.MILLISECONDS.toNanos(3500));
        click(R.id.rec_land_img);
        // click already idled the looper, so the file is checked right after stopping. Here its
        // length as the shadow player reads it must reach 3000 ms, not merely be non-empty.
        java.io.File[] saved = folder.listFiles((dir, name) -> name.contains("VIDEORECORD") && name.contains("LIVECTRL01"));
        assertTrue(saved != null && saved.length == 1 && ShadowAndroidUBIAMediaPlayer.lengthMs(saved[0].getPath()) >= 3000);
    }

    @Test
    public void holdingThePortraitMicTalksToTheCamera() throws Exception {
        P4PCamera camera = P4PCamera.find("LIVECTRL01");
        View loading = page.get().findViewById(R.id.play_loading_view);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        // The portrait mic is looked up the same way, through shown, so it must be visible in the
        // portrait layout.
        View mic = shown(page.get().getWindow().getDecorView(), R.id.mic_btn);
        touch(mic, MotionEvent.ACTION_DOWN);
        waitFor(() -> camera.talkBytesHeard() > 0);
        touch(mic, MotionEvent.ACTION_UP);
        assertFalse(device.deviceHandleInfo.isTalkOn());
    }

    /** An account on the cloud server that holds the camera, signed in as the login page does. */
    private static void signIn(String account, String uid) {
        ApiService api = ServerApiClient.getApiService();
        // The password is built the way the login page builds it: HMAC-SHA1 over the two given
        // strings, Base64-encoded, then passed through get_replace_str.
        String password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1("secret1", ""))));
        CloudAccounts.register(api, serverLog, account, password);
        // The token from login is stored both on the user in UserManager and in HttpClient before
        // the device add is sent.
        String token = CloudAccounts.login(api, account, password);
        User user = UserManager.getInstance().getUser();
        user.setUserName(account);
        user.setUserToken(token);
        UserManager.getInstance().setUser(user);
        HttpClient.getInstance().setToken(token, null);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Yard";
        // blockingFirst waits for the add call to answer, so the camera is on the account before
        // the test goes on.
        api.callDeviceAddV2(add).blockingFirst();
    }

    @Test
    public void anOfflineCameraShowsWhyItIsOffline() throws Exception {
        signIn("offline@example.org", "LIVEOFF001");
        // The setup's live page is destroyed first; the new page is kept in page so tearDown
        // destroys it as well.
        page.pause().stop().destroy();
        // The device list shows it offline; no camera answers to its uid.
        Device offline = new Device(RuntimeEnvironment.getApplication(), "LIVEOFF001", "secret");
        offline.deviceInfo.status = 0;
        DeviceManagerment.DeviceList.add(offline);
        // finally removes and stops this extra device even when the wait fails, since tearDown
        // only handles device.
        try {
            page = Robolectric.buildActivity(LiveActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "LIVEOFF001")).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    "The camera has not been online yet"));
            assertEquals(View.VISIBLE, page.get().findViewById(R.id.reconnect_btn).getVisibility());
        } finally {
            DeviceManagerment.DeviceList.remove(offline);
            offline.stopClient();
        }
    }

    /**
     * Depth-first search for a TextView whose text contains the given text. Unlike shown, it
     * ignores visibility, so hidden views also match. FrequencyViewTest uses it too.
     */
    static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPresetIsAddedCalledAndDeletedOnTheCamera() throws Exception {
        // Owner is set to 1 on the device's info before the edit page is built.
        signIn("presets@example.org", "LIVECTRL01");
        device.deviceInfo.owner = 1;
        // The preset list's edit link opens this page over the live page.
        ActivityController<LiveActivity> live = page;
        // page is nulled so tearDown skips it. The live page is only stopped here, staying
        // underneath, and this test destroys it itself.
        page = null;
        live.pause().stop();
        ActivityController<FrequencyViewActivity> edit = Robolectric.buildActivity(FrequencyViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrequencyViewActivity.class).putExtra("device_uid", "LIVECTRL01")).setup();
        giveSurfaces(edit.get().getWindow().getDecorView());
        RecyclerView list = edit.get().findViewById(R.id.lv_ptz_preset);
        // The list starts with a single row; itemView routes the add tap to that row's whole view.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        itemView(list, 0, R.id.addButton).performClick();
        // Slot 0 must exist on the camera and the list must grow to two rows.
        waitFor(() -> P4PCamera.find("LIVECTRL01").preset(0) != null && list.getAdapter().getItemCount() == 2);

        // Row 0 is now the added preset; tapping its body must call preset 0 on the camera.
        itemView(list, 0, R.id.relativeLayout).performClick();
        waitFor(() -> P4PCamera.find("LIVECTRL01").presetCalled() == 0);

        itemView(list, 0, R.id.delete_btn).performClick();
        waitFor(() -> P4PCamera.find("LIVECTRL01").preset(0) == null && list.getAdapter().getItemCount() == 1);
        edit.pause().stop().destroy();
        // live was already paused and stopped, so destroy is the only step left.
        live.destroy();
    }

    @Test
    public void aPresetTappedInTheLivePagesListTurnsTheCamera() throws Exception {
        // The account of the other preset test: the class's cloud keeps the camera with the
        // account that added it first and refuses its presets' pictures to any other.
        signIn("presets@example.org", "LIVECTRL01");
        // A pan-and-tilt camera that keeps two presets.
        P4PCamera camera = P4PCamera.find("LIVECTRL01");
        page.pause().stop().destroy();
        page = null;
        // The client is stopped and restarted around setFeatures. The wait includes isSupportPtz,
        // which confirms the new features reached deviceInfo.
        device.stopClient();
        camera.setFeatures("ptz");
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0 && DeviceUtil.isSupportPtz(device.deviceInfo));
        // Two presets go through the device, in slots 0 and 1; the wait holds until the camera has
        // slot 1.
        device.advancedSettings.setPtzPreset(0, 0, "Door");
        device.advancedSettings.setPtzPreset(1, 0, "Yard");
        waitFor(() -> camera.preset(1) != null);
        page = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "LIVECTRL01")).setup();
        giveSurfaces(page.get().getWindow().getDecorView());
        View loading = page.get().findViewById(R.id.play_loading_view);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);

        // The pan-and-tilt panel's presets row opens the list of presets over the live page.
        click(R.id.ptz_panel_img);
        click(R.id.ll_frequency_view);
        android.widget.ListView list = page.get().findViewById(R.id.lv_ptz_preset);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A ListView creates no rows until measured and laid out. A 1000 by 600 box gives it room
        // for both rows, so getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
        list.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        // Tapping the second row must call preset 1 on the camera.
        waitFor(() -> camera.presetCalled() == 1);
    }

    @Test
    public void aDroppedLinkShowsReconnectAndTappingItBringsTheVideoBack() throws Exception {
        P4PCamera camera = P4PCamera.find("LIVECTRL01");
        View reconnect = page.get().findViewById(R.id.reconnect_btn);
        camera.dropLinks();
        // After the links drop, the page must show reconnect and the camera must report its video
        // off.
        waitFor(() -> reconnect.getVisibility() == View.VISIBLE && !camera.isVideoOn());

        reconnect.performClick();
        waitFor(() -> camera.isVideoOn() && reconnect.getVisibility() == View.GONE);
        // Beyond the button hiding, at least five more frames must be sent, so the stream keeps
        // flowing after reconnect.
        long frames = camera.framesSent();
        waitFor(() -> camera.framesSent() >= frames + 5);
    }

    @Test
    public void theTopBarStaysWhileThePortraitMicTalks() throws Exception {
        P4PCamera camera = P4PCamera.find("LIVECTRL01");
        // The live page's guide was seen on an earlier visit.
        page.pause().stop().destroy();
        // GUIDE_LIVE is marked as seen before the page is rebuilt.
        cn.sylato.util.SharedPreferencesMaganger.setGuilded(RuntimeEnvironment.getApplication(), "GUIDE_LIVE");
        page = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "LIVECTRL01")).setup();
        giveSurfaces(page.get().getWindow().getDecorView());
        View loading = page.get().findViewById(R.id.play_loading_view);
        waitFor(() -> camera.isVideoOn() && loading.getVisibility() != View.VISIBLE);
        View bar = page.get().findViewById(R.id.ctrl_bar_top);
        View mic = shown(page.get().getWindow().getDecorView(), R.id.mic_btn);
        touch(mic, MotionEvent.ACTION_DOWN);
        waitFor(() -> camera.talkBytesHeard() > 0 && bar.getVisibility() == View.VISIBLE);
        // A tap on the video hides the bar and a second tap shows it again, while the talk goes on.
        click(R.id.rl_monitor);
        click(R.id.rl_monitor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, bar.getVisibility());
        touch(mic, MotionEvent.ACTION_UP);
    }

    @Test
    public void theMapShowsThePhonesPlaceWhereItIsWhenTheDeviceHasNoTrack() {
        // the phone is in Beijing: the map's location client gives its fix in the map's own coordinates
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // Robolectric's location manager shadow receives the fix. The map's camera target must
        // then match it within 1e-4 degrees.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        LatLng shown = openMap().getCameraPosition().target;
        assertEquals(39.9, shown.latitude, 1e-4);
        assertEquals(116.4, shown.longitude, 1e-4);
    }

    @Test
    public void theMapsLocateButtonLeavesTheMapWhereItIsWhenNothingHasAPlaceYet() {
        // the phone has no fix and the device no stored place
        AMap map = openMap();
        LatLng shown = map.getCameraPosition().target;
        // With no fix and no stored place, tapping the locate button must leave the map's camera
        // target exactly where it was.
        page.get().findViewById(R.id.iv_orientation).performClick();
        assertEquals(shown, map.getCameraPosition().target);
    }

    /** The live page's map, opened as its Map button does, with the phone's location allowed. */
    private AMap openMap() {
        // Privacy show and agree are recorded with the map library before the map fragment is
        // created, and location permissions are granted.
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The map is shown through the page's own method. Idling the looper then lets its views
        // exist before map3 is looked up.
        page.get().showHideMapFragment();
        shadowOf(Looper.getMainLooper()).idle();
        return ((MapView) page.get().findViewById(R.id.map3)).getMap();
    }

    private static void touch(View view, int action) {
        // Builds a single-pointer event at (1, 1) with down time and event time set to now,
        // dispatches it straight to the view, and recycles it. Idling afterwards runs whatever the
        // view posted.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id in the list's row at this position. */
    private static View itemView(RecyclerView list, int position, int id) {
        // RecyclerView binds no rows until laid out, so it is measured at 1000 by 300 first.
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, which the
        // assert reports.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " shows", row != null);
        // The "+" row takes the tap on the whole row.
        return id == R.id.addButton ? row.itemView : row.itemView.findViewById(id);
    }

    /** The host draws the page: each player view gets its surface (Robolectric draws nothing). */
    private static void giveSurfaces(View view) {
        // Each PlayerView in the tree gets a 640 by 360 surface-available callback, the one a
        // TextureView host sends once its surface is ready.
        if (view instanceof com.cysatec.widget.PlayerView) {
            ((com.cysatec.widget.PlayerView) view).onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Clicks the first shown view with this id on the page. */
    private void click(int id) {
        // Clicks go through shown, so a hidden button fails with its resource name instead of
        // being clicked off screen.
        View view = shown(page.get().getWindow().getDecorView(), id);
        assertTrue("no view shows " + page.get().getResources().getResourceEntryName(id), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(View view, int id) {
        // Depth-first and visibility-gated: a view that is not VISIBLE hides its whole subtree,
        // and the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls until 20 s of real time have passed. Each round moves the main looper on by 100 ms
        // and sleeps 20 ms so work off the main thread can progress. That is at most about a
        // thousand rounds, so looper time can advance by up to roughly 100 s. The final assert
        // fails the test if the condition never held.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
