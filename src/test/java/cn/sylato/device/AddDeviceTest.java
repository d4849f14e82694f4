/*
 * Robolectric tests that drive the add-camera pages against a local cloud server, which is started
 * once for the class with its console output captured. Each test signs up an account, builds a
 * page from an Intent that carries a home and an add token issued by that server, and lets a
 * registered P4PCamera play the camera's side. The tests then poll. Each round advances the main
 * looper's clock, then sleeps in real time so background threads and network calls can progress,
 * until the account, a dialog or a started Intent shows the expected outcome. Server start and the
 * stdout redirect must come before any sign-up, and the tap-guard reset runs before every test.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceCardInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.time.Duration;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.mlkit.vision.barcode.common.Barcode;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.analyze.Analyzer;

import org.robolectric.shadows.ShadowAudioTrack;


import cn.sylato.bean.LocalInfo;
import cn.sylato.device.ui.CaptureActivity;
import cn.sylato.device.ui.config.AddevCheckFourActivity;
import cn.sylato.device.ui.config.AddevCheckWifiActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.config.AddevResetActivity;
import cn.sylato.device.ui.config.OfflineWifiPasswordActivity;
import cn.sylato.device.ui.main.AddevMainActivity;
import cn.sylato.device.ui.relay.AddevCheckRelayLightActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.device.ui.config.AddevWifiPasswordActivity;
import cn.sylato.device.ui.connect.AddevConnectFourActivity;
import cn.sylato.device.ui.connect.AddevQrCodeActivity;
import cn.sylato.my.CloudAccounts;
import stubs.server.CloudServer;

/**
 * Adding a camera to the account on the cloud: a Wi-Fi camera reads the Wi-Fi from the page's QR
 * code and announces its UID; a 4G camera is reached by the UID scanned from its label. Either
 * way the page signs in to the camera, sets it up and adds it to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Everything printed to stdout while the class runs lands here, and CloudAccounts.register
     * reads the sign-up code from it. The redirect in startServer therefore has to happen before
     * the first signUp.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The real System.out, restored in stopServer so that later test classes print to the console
     * again.
     */
    private static PrintStream stdout;
    /**
     * Base URL returned by CloudServer.start. It is given to ServerApiClient, to cameras in
     * readPairingCode, and to the relay through the cloud.server.url property.
     */
    private static String cloudUrl;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Autoflush is on so each line the server prints reaches serverLog at once, where register
        // can find it.
        System.setOut(new PrintStream(serverLog, true));
        cloudUrl = CloudServer.start();
        // Points the client at the local server before any test asks ServerApiClient for its
        // ApiService.
        ServerApiClient.setServiceApiUrl(cloudUrl);
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped first and stdout restored last, so any output printed while
        // stopping still goes to serverLog.
        CloudServer.stop();
        System.setOut(stdout);
    }

    /** The double-tap guard keeps its last tap's time in a static field, and the host's clock starts again in each test. */
    @Before
    public void forgetTheLastTap() throws ReflectiveOperationException {
        // The field is read and written by reflection with setLong, so it must be a static long.
        // Resetting it to 0 measures each test's first tap against time zero instead of a tap left
        // over from an earlier test.
        java.lang.reflect.Field last = cn.sylato.util.UbiaUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /**
     * Passes the password through hmac_sha1.getHmacSHA1, Base64 and the client's get_replace_str.
     * Because register and login both use this helper, the server receives the same form of the
     * password both times.
     */
    private static String hashed(String password) {
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /** Registers the account with the code the server logged and logs in. */
    private static void signUp(ApiService api, String account) {
        // Login depends on the account already existing, so it must follow register.
        CloudAccounts.register(api, serverLog, account, hashed("secret1"));
        CloudAccounts.login(api, account, hashed("secret1"));
    }

    /** The Wi-Fi QR page's intent for a camera "Porch" in place homeId, with a fresh add token. */
    private static Intent wifiQrPage(ApiService api, int homeId) {
        // The home's id becomes the token request's family_id below, so the token and the page's
        // "local" extra refer to the same place.
        LocalInfo home = new LocalInfo();
        home.setId(homeId);
        home.setLocalName("Home");
        home.setCountry_code("1A");
        home.setZoneId(8);
        UbiaApiType_DeviceAddTokenRequest tokenRequest = new UbiaApiType_DeviceAddTokenRequest();
        tokenRequest.family_id = home.getId();
        tokenRequest.name = "Porch";
        // blockingFirst waits on the test thread for the server's reply. The temp_token and
        // request_id it returns are the values the page receives as "token" and "requestId".
        UbiaApiType_DeviceAddTokenReplyData.Data addToken = api.callDeviceAddToken(tokenRequest).blockingFirst().getData();
        return new Intent(RuntimeEnvironment.getApplication(), AddevQrCodeActivity.class)
                .putExtra("ssidStr", "HomeWifi").putExtra("key", "wifi-pass").putExtra("local", home).putExtra("devName", "Porch")
                .putExtra("token", addToken.temp_token).putExtra("requestId", addToken.request_id);
    }

    private static boolean accountHas(ApiService api, String uid) {
        // Matches on the string form of the whole device-list reply. A UID that appears anywhere
        // in that text counts as present.
        return api.callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst().toString().contains(uid);
    }

    @Test
    public void cameraThatReadTheQrCodeLandsInTheAccount() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "qr@example.org");
        String uid = "QRCAM0000000000000001";
        // The camera is registered under this UID with the password "admin". The 4G tests use
        // "iotCam31" instead.
        P4PCamera camera = P4PCamera.register(uid, "admin");
        Robolectric.buildActivity(AddevQrCodeActivity.class, wifiQrPage(api, 1)).setup();

        // Ensures the camera announces itself only once, however many more rounds the loop runs.
        boolean announced = false;
        // Runs at most 150 rounds of 100 ms looper time plus 100 ms of real sleep, about 15 s of
        // wall time at most. The loop stops early as soon as the account lists the UID.
        for (int i = 0; i < 150 && !accountHas(api, uid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A non-zero source port means the page has opened its socket. The camera then
            // announces to that port on loopback. Masking with 0xffff keeps the low 16 bits as an
            // unsigned port, so -1 would become 65535.
            if (!announced && WiFiDirectConfig.GetSocketSrcPort() != 0) {
                camera.announcePairing(InetAddress.getLoopbackAddress(), WiFiDirectConfig.GetSocketSrcPort() & 0xffff);
                announced = true;
            }
            // idleFor only moves the looper's clock. This real sleep gives the page's and the
            // server's own threads time to run.
            Thread.sleep(100);
        }
        // Asserted separately from the account check, so a failure tells whether the camera never
        // announced or announced without being added.
        assertTrue("the camera announced itself", announced);
        assertTrue("the camera is in the account", accountHas(api, uid));
    }

    /**
     * A Wi-Fi camera whose label was scanned: the QR page waits for the cloud to report the add
     * bound; the camera reads the QR code, binds itself with its add code, and the page says so.
     */
    @Test
    public void labelledWifiCameraBindsItselfWithTheQrCodesAddCode() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "label@example.org");
        String uid = "LBLCAM0000000000001";
        P4PCamera camera = P4PCamera.register(uid, "admin");
        // Unlike the first test, the intent also carries the camera's UID, which puts the page
        // into the path where it already knows the label.
        AddevQrCodeActivity page = Robolectric.buildActivity(AddevQrCodeActivity.class, wifiQrPage(api, 3).putExtra("uid", uid)).setup().get();

        theCameraReadsTheCodeAndIsAdded(api, page, camera, uid);
    }

    @Test
    public void fourGCameraWithItsUidScannedLandsInTheAccount() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "four@example.org");
        String uid = "FOURG000000000000001";
        P4PCamera camera = P4PCamera.register(uid, "iotCam31");
        LocalInfo home = new LocalInfo();
        home.setId(2);
        home.setLocalName("Cabin");
        home.setCountry_code("1A");
        home.setZoneId(8);
        UbiaApiType_DeviceAddTokenRequest tokenRequest = new UbiaApiType_DeviceAddTokenRequest();
        tokenRequest.family_id = home.getId();
        // Unlike wifiQrPage, the token request here carries no device name.
        UbiaApiType_DeviceAddTokenReplyData.Data addToken = api.callDeviceAddToken(tokenRequest).blockingFirst().getData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevConnectFourActivity.class)
                .putExtra("uid", uid).putExtra("is4G", true).putExtra("local", home).putExtra("devName", "Gate")
                .putExtra("token", addToken.temp_token).putExtra("requestId", addToken.request_id);
        Robolectric.buildActivity(AddevConnectFourActivity.class, intent).setup();

        // Same polling as in the QR test: at most 150 rounds, ending once the account lists the
        // UID.
        for (int i = 0; i < 150 && !accountHas(api, uid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("the camera is in the account", accountHas(api, uid));
        // the SIM card the camera reported was added with it: the cloud tells its ICCID
        UbiaApiType_GetDevicesInfoRequest info = new UbiaApiType_GetDevicesInfoRequest();
        info.uids = java.util.Collections.singletonList(uid);
        // Reads the card_info of the first item. card_info may be null, and the assertion below
        // maps that case to null instead of dereferencing it.
        UbiaApiType_DeviceCardInfo card = api.callGetDevicesInfo(info).blockingFirst().getData().items.get(0).card_info;
        assertTrue("the camera has a SIM card", camera.iccid.startsWith("89"));
        // A missing card compares null against the camera's ICCID, so the test fails with an
        // assertion message rather than a NullPointerException.
        assertEquals(camera.iccid, card == null ? null : card.icc_id);
    }

    /** The Wi-Fi page of an add at place 3, gone on from its first step to the Wi-Fi form. */
    private static AddevWifiPasswordActivity openWifiForm() {
        // Only the id is set; the other LocalInfo fields keep their defaults.
        LocalInfo home = new LocalInfo();
        home.setId(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevWifiPasswordActivity.class).putExtra("local", home);
        AddevWifiPasswordActivity page = Robolectric.buildActivity(AddevWifiPasswordActivity.class, intent).setup().get();
        // Runs the page's posted start-up work for a second of looper time before the first step's
        // next is pressed. The null argument stands for the clicked view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onClickGoNext(null);
        return page;
    }

    private static void typeWifi(AddevWifiPasswordActivity page, String ssid, String password) {
        ((EditText) page.findViewById(R.id.edtSSID)).setText(ssid);
        ((EditText) page.findViewById(R.id.edit_key)).setText(password);
        ((EditText) page.findViewById(R.id.edt_key_confirm)).setText(password);
        // Because the looper clock moves a second here, two typeWifi calls in one test press next
        // at least a second apart on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onClickGoNext(null);
    }

    @Test
    public void wifiPasswordOfSixIsRefusedAndAGoodOneOpensTheQrPageWithABindCode() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "wifi@example.org");
        AddevWifiPasswordActivity page = openWifiForm();

        // A six-character password: the page must start nothing and show a dialog instead.
        typeWifi(page, "HomeWifi", "123456");
        // The real sleep gives any background check time to post its result, which idle() then
        // delivers.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closes the refusal so that the second attempt starts with no dialog showing.
        ShadowDialog.getLatestDialog().dismiss();

        typeWifi(page, "HomeWifi", "wifi-pass");
        Intent next = null;
        // Polls up to 50 times at 100 ms for the page to start its next Intent.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(AddevQrCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wifi-pass", next.getStringExtra("key"));
        // The add token the server issued is expected to be five characters long, and the request
        // id must not be empty.
        assertEquals(5, next.getStringExtra("token").length());
        assertFalse(next.getStringExtra("requestId").isEmpty());
    }

    /** A Wi-Fi named like a 5 GHz one is asked about: OK with the box ticked goes on to the QR page, Cancel opens the Wi-Fi settings. */
    @Test
    public void fiveGigahertzAskGoesOnByOkAndToTheWifiSettingsByCancel() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "fiveg@example.org");
        AddevWifiPasswordActivity page = openWifiForm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        typeWifi(page, "Home5G", "wifi-pass");
        // Presses cancel on the dialog that the 5 GHz-style name raised.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        // Skips Intents that name a component, which are explicit page starts, until one without a
        // component, or until none is left. If none is found, settings ends up null.
        while (settings != null && settings.getComponent() != null) {
            settings = shadowOf(page).getNextStartedActivity();
        }
        // When no action-only Intent was started, null is compared and the test fails with an
        // assertion message.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, settings == null ? null : settings.getAction());

        typeWifi(page, "Home5G", "wifi-pass");
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) ask.findViewById(R.id.checkbox)).setChecked(true);
        ask.findViewById(R.id.ok_btn).performClick();
        assertFalse(ask.isShowing());
        // started() is used because other Intents, such as permission requests, may be queued
        // ahead of the QR page.
        assertEquals("Home5G", started(page, AddevQrCodeActivity.class).getStringExtra("ssidStr"));
    }

    /** The phone's Wi-Fi name can't be read while location is allowed: "yes" on the page's ask opens the location switch. */
    @Test
    public void unreadableWifiNameWithLocationAllowedOpensTheLocationSettings() throws Exception {
        // Location permission is granted while no Wi-Fi connection is set, so the name can't be
        // read and an empty SSID is what gets typed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AddevWifiPasswordActivity page = openWifiForm();

        typeWifi(page, "", "wifi-pass");
        // OK on the page's ask is expected to start the system location-settings action.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    /** A Wi-Fi password the user typed stays when the page comes back from another app. */
    @Test
    public void typedWifiPasswordStaysWhenThePageComesBack() throws Exception {
        LocalInfo home = new LocalInfo();
        home.setId(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevWifiPasswordActivity.class).putExtra("local", home);
        org.robolectric.android.controller.ActivityController<AddevWifiPasswordActivity> controller =
                Robolectric.buildActivity(AddevWifiPasswordActivity.class, intent).setup();
        AddevWifiPasswordActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onClickGoNext(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) page.findViewById(R.id.edtSSID)).setText("HomeWifi");
        ((EditText) page.findViewById(R.id.edit_key)).setText("wifi-pass");

        // Pause, stop, restart, start and resume is the path Android takes when the user leaves
        // for another app and comes back without the activity being recreated. That is why page
        // still refers to the live activity.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the password is checked after the round trip; the SSID the test typed is not
        // asserted.
        assertEquals("wifi-pass", ((EditText) page.findViewById(R.id.edit_key)).getText().toString());
    }

    /** The phone is on a Wi-Fi whose name it reads: the name is locked, and its delete button unlocks it for another name. */
    @Test
    public void detectedWifiNameCanBeDeletedAndTypedAnew() throws Exception {
        android.net.wifi.WifiInfo joined = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("HomeWifi");
        // Makes the WifiManager's shadow report this connection, so the page reads "HomeWifi" as
        // the phone's current network.
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(joined);
        AddevWifiPasswordActivity page = openWifiForm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText ssid = page.findViewById(R.id.edtSSID);
        assertEquals("HomeWifi", ssid.getText().toString());
        // A disabled field is how the page locks a detected name.
        assertFalse(ssid.isEnabled());

        View delete = page.findViewById(R.id.iv_delete_ssid);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue(ssid.isEnabled());
        // Deleting both enables the field and empties it.
        assertEquals("", ssid.getText().toString());
    }

    /** The next page the activity starts of the given class (other starts, such as permission asks, are passed over). */
    private static Intent started(Activity from, Class<?> page) throws InterruptedException {
        // Runs up to 200 rounds of 100 ms looper time and 100 ms sleep, about 20 s of wall time.
        // Each round drains every Intent started so far and returns the first whose class matches.
        // Any Intent it passes over is consumed from the queue.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                // Action-only Intents have no component and are skipped without a class check.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(page.getName())) {
                    return next;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(page.getSimpleName() + " was not opened");
    }

    /**
     * Depth-first search of a view tree for a substring. For example, a dialog's decor view
     * holding a layout with a TextView "Congratulations!" matches "Congratulations". EditText is a
     * TextView, so typed text matches too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recently created dialog is searched. If it is absent or hidden, the result
        // is false even when an older dialog is still showing.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void qrCodeOfAWifiCameraScannedFromTheAddPageOpensItsLightCheck() throws Exception {
        signUp(ServerApiClient.getApiService(), "scan@example.org");
        // Camera permission is granted up front; started() would pass over any permission request
        // the page starts anyway.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddevMainActivity main = Robolectric.buildActivity(AddevMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onClickScanQR(null);
        // Robolectric does not launch the started Intent itself, so the scan page is built from
        // the Intent the add page asked for.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(main, CaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String uid = "SCANWIFI000000000001";
        // The scanned label text is "UBIA:1:" followed by the UID.
        scanLabel(capture, "UBIA:1:" + uid);
        Intent next = started(capture, AddevCheckWifiActivity.class);
        assertEquals(uid, next.getStringExtra("uid"));
        // The default given is true, so passing requires the extra to be present and false.
        assertFalse(next.getBooleanExtra("is4G", true));
    }

    /** The scan page, opened from the add page. */
    private static CaptureActivity scanPage() throws InterruptedException {
        // Repeats the opening steps of the scan test above for the tests that start at the scan
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddevMainActivity main = Robolectric.buildActivity(AddevMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onClickScanQR(null);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(main, CaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return capture;
    }

    /** A powered-on relay router told its cloud its type (100): its label opens the relay's light check. */
    @Test
    public void relayRoutersLabelOpensTheRelaysLightCheck() throws Exception {
        signUp(ServerApiClient.getApiService(), "relaylabel@example.org");
        String uid = "RLYLABEL000000000001";
        // the router reaches this cloud
        String cloudBefore = System.setProperty("cloud.server.url", cloudUrl);
        P4PCamera relay = P4PCamera.register(uid, "admin");
        // Device type 100 is what the relay route is expected to read back as "dev_type".
        relay.setDeviceType(100);
        // The try makes the relay power off and the property be restored even when an assertion
        // fails.
        try {
            CaptureActivity capture = scanPage();
            scanLabel(capture, "UBIA:1:" + uid);
            Intent check = started(capture, AddevCheckRelayLightActivity.class);
            assertEquals(uid, check.getStringExtra("uid"));
            assertTrue(check.getBooleanExtra("isRelay", false));
            // The default is true, so the extra must be present and false.
            assertFalse(check.getBooleanExtra("isRelayCamera", true));
            assertEquals(100, check.getIntExtra("dev_type", 0));
        } finally {
            relay.powerOff();
            // A property that was absent before the test is removed rather than left set.
            if (cloudBefore == null) {
                System.clearProperty("cloud.server.url");
            } else {
                System.setProperty("cloud.server.url", cloudBefore);
            }
        }
    }

    /** A photo of a Wi-Fi camera's label, picked from the phone's album, leads where scanning the label does. */
    @Test
    public void labelPhotoPickedFromTheAlbumOpensTheLightCheck() throws Exception {
        signUp(ServerApiClient.getApiService(), "photo@example.org");
        // Registers the app's PhoneMediaStore provider under the MediaStore authority, so album
        // queries in the test resolve to it.
        Robolectric.setupContentProvider(cn.sylato.start.AppLauncher.PhoneMediaStore.class, android.provider.MediaStore.AUTHORITY);
        CaptureActivity capture = scanPage();
        capture.pickPictureFromAblum();
        // The Intent that the scan page started for a result when asked to pick from the album.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(capture).getNextStartedActivityForResult();
        String uid = "PHOTOWIFI00000000001";
        // Delivers a successful pick whose data Uri, made by albumPicture, holds a picture of the
        // label text.
        shadowOf(capture).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(cn.sylato.start.AppLauncher.albumPicture("label.png", "UBIA:1:" + uid)));

        Intent next = started(capture, AddevCheckWifiActivity.class);
        assertEquals(uid, next.getStringExtra("uid"));
    }

    /**
     * A 4G camera added without its label reads the page's code and binds itself over its SIM
     * card with the code's add code; the page learns its UID from the cloud and adds it.
     */
    @Test
    public void fourGCameraAddedWithoutItsLabelBindsItselfWithTheCodesAddCode() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "nolabel@example.org");
        String uid = "NOLABEL4G00000000001";
        P4PCamera camera = P4PCamera.register(uid, "iotCam31");
        try {
            // Null SSID and key with is4G set: a 4G add that starts from the QR page without a
            // label.
            AddevQrCodeActivity page = Robolectric.buildActivity(AddevQrCodeActivity.class, qrPage(api, null, null).putExtra("is4G", true)).setup().get();
            theCameraReadsTheCodeAndIsAdded(api, page, camera, uid);
        } finally {
            // Powered off in finally so the camera does not outlive the test when an assertion
            // fails.
            camera.powerOff();
        }
    }

    /** The camera reads the page's pairing code once it shows; the page then says it was added, and the account holds it. */
    private static void theCameraReadsTheCodeAndIsAdded(ApiService api, AddevQrCodeActivity page, P4PCamera camera, String uid) throws Exception {
        boolean bound = false;
        // Runs up to 200 rounds of 500 ms looper time and 100 ms sleep, ending as soon as the
        // latest dialog shows "Congratulations".
        for (int i = 0; i < 200 && !dialogShows("Congratulations"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The QR data from the page's view model. It is null or empty until the page has
            // produced it, and it is read only once it is set.
            String code = page.getViewModel().createQRImageUrlData.getValue();
            if (!bound && code != null && !code.isEmpty()) {
                // readPairingCode returns a status code, and 200 is required. The camera reads the
                // code only once, through bound.
                assertEquals(200, camera.readPairingCode(code, cloudUrl));
                bound = true;
            }
            Thread.sleep(100);
        }
        assertTrue("the camera read the QR code", bound);
        assertTrue("the page says the camera was added", dialogShows("Congratulations"));
        assertTrue("the camera is in the account", accountHas(api, uid));
    }

    private static boolean toastShows(String text) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view is searched for a substring. A plain toast must match the
        // whole text exactly.
        return toast != null && (toast.getView() != null ? shows(toast.getView(), text) : text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A camera's label read on the scan page opened from the add page. */
    private static void scanLabel(CaptureActivity capture, String label) {
        // The analyzer runs on its own thread, as a camera frame would, with a frame made from the
        // label text. Any result is posted to the main looper, so onScanResultCallback runs only
        // when a later idle, such as the one in started(), drains that looper.
        new Thread(() -> capture.createAnalyzer().analyze(cn.sylato.start.AppLauncher.frameOf(label), new Analyzer.OnAnalyzeListener<Barcode>() {
            @Override
            public void onSuccess(AnalyzeResult<Barcode> result) {
                new android.os.Handler(Looper.getMainLooper()).post(() -> capture.onScanResultCallback(result));
            }

            @Override
            public void onFailure(Exception e) {
            }
        })).start();
    }

    @Test
    public void fourGCameraLabelLeadsToTheLightCheckWhoseNextWaitsForTheTickThenToNaming() throws Exception {
        signUp(ServerApiClient.getApiService(), "label4g@example.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddevMainActivity main = Robolectric.buildActivity(AddevMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onClickScanQR(null);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(main, CaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String uid = "LABEL4G0000000000001";
        // The label ends with ":M:3" after the UID, a form expected to take the 4G route.
        scanLabel(capture, "UBIA:1:" + uid + ":M:3");
        Intent check = started(capture, AddevCheckFourActivity.class);
        assertEquals(uid, check.getStringExtra("uid"));
        assertTrue(check.getBooleanExtra("is4G", false));

        AddevCheckFourActivity page = Robolectric.buildActivity(AddevCheckFourActivity.class, check).setup().get();
        View next = page.findViewById(R.id.yes_btn);
        // Next stays disabled until the box is ticked, and is enabled at once after the tick.
        assertFalse(next.isEnabled());
        ((android.widget.CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(next.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next.performClick();
        // The naming page must receive the same UID and the 4G flag.
        Intent naming = started(page, AddevInfoNameActivity.class);
        assertEquals(uid, naming.getStringExtra("uid"));
        assertTrue(naming.getBooleanExtra("is4G", false));
    }

    @Test
    public void namingPageRefusesAnEmptyName() throws Exception {
        signUp(ServerApiClient.getApiService(), "name@example.org");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevInfoNameActivity.class)
                .putExtra("uid", "NAMECAM0000000000001").putExtra("is4G", true);
        AddevInfoNameActivity page = Robolectric.buildActivity(AddevInfoNameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        EditText name = page.findViewById(R.id.device_name_et);

        // An empty name pressed through next is expected to raise a toast rather than start a
        // page.
        name.setText("");
        page.onClickGoNext(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toastShows(page.getString(R.string.add_input_name)));
    }

    /**
     * Like wifiQrPage but for home 1, with the SSID and key taken from the arguments (either may
     * be null) and no name in the token request.
     */
    private static Intent qrPage(ApiService api, String ssid, String key) {
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setLocalName("Home");
        home.setCountry_code("1A");
        home.setZoneId(8);
        UbiaApiType_DeviceAddTokenRequest tokenRequest = new UbiaApiType_DeviceAddTokenRequest();
        tokenRequest.family_id = home.getId();
        UbiaApiType_DeviceAddTokenReplyData.Data addToken = api.callDeviceAddToken(tokenRequest).blockingFirst().getData();
        return new Intent(RuntimeEnvironment.getApplication(), AddevQrCodeActivity.class)
                .putExtra("ssidStr", ssid).putExtra("key", key).putExtra("local", home).putExtra("devName", "Porch")
                .putExtra("token", addToken.temp_token).putExtra("requestId", addToken.request_id);
    }

    @Test
    public void cameraThatNeverAnswersEndsOnTheTimeOutPageWhichLeadsToTheResetGuide() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "late@example.org");
        AddevQrCodeActivity page = Robolectric.buildActivity(AddevQrCodeActivity.class, qrPage(api, "HomeWifi", "wifi-pass")).setup().get();
        // Advances 3 minutes 5 seconds of looper time in one step, so any timeout of up to three
        // minutes on the page fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(5));

        Intent timeout = started(page, AddevResultTimeOutActivity.class);
        // The default 0 means the extra must be present and equal to 501.
        assertEquals(501, timeout.getIntExtra("ErrorCode", 0));
        AddevResultTimeOutActivity result = Robolectric.buildActivity(AddevResultTimeOutActivity.class, timeout).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = result.getWindow().getDecorView();
        assertTrue(shows(screen, result.getString(R.string.add_connect_time_out)));
        // The time-out page is expected to show both its message and the Wi-Fi name from the QR
        // page's intent.
        assertTrue(shows(screen, "HomeWifi"));

        result.onClickBlueText(null, "reset");
        Intent reset = started(result, AddevResetActivity.class);
        assertTrue(reset.getBooleanExtra("isFromTimeout", false));
        // Building the reset page from the Intent checks that it opens with "isFromTimeout" set
        // without throwing.
        Robolectric.buildActivity(AddevResetActivity.class, reset).setup();
    }

    @Test
    public void cameraThatHeardTheSoundWaveLandsInTheAccount() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "sound@example.org");
        String uid = "SOUNDCAM000000000001";
        P4PCamera camera = P4PCamera.register(uid, "admin");
        java.io.ByteArrayOutputStream sound = new java.io.ByteArrayOutputStream();
        // Collects every byte any AudioTrack writes. The lock is needed because the audio is
        // written from another thread while the loop reads the buffer.
        ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> {
            synchronized (sound) {
                sound.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(ear);
        try {
            Robolectric.buildActivity(AddevQrCodeActivity.class, qrPage(api, "HomeWifi", "wifi-pass")).setup();
            String message = "";
            // Up to 200 rounds, until the decoded sound starts with the digit 8, the SSID, the
            // digit 9 and the password.
            for (int i = 0; i < 200 && !message.startsWith("8HomeWifi9wifi-pass"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                synchronized (sound) {
                    // P4PCamera.hear decodes everything collected so far, so each round sees the
                    // whole sound, not only the newest bytes.
                    message = P4PCamera.hear(sound.toByteArray());
                }
            }
            // On failure, the decoded message is shown as the assertion text.
            assertTrue(message, message.startsWith("8HomeWifi9wifi-pass"));
            // The prefix "8HomeWifi9wifi-pass" is 19 characters, so characters 19 to 22 are four
            // hex digits. Their two bytes are swapped to give the port. For example, "1F90" is
            // 0x1F90, which swaps to 0x901F, and masking with 0xffff gives 36895.
            int port = Short.reverseBytes((short) Integer.parseInt(message.substring(19, 23), 16)) & 0xffff;
            camera.announcePairing(InetAddress.getLoopbackAddress(), port);
            for (int i = 0; i < 150 && !accountHas(api, uid); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue("the camera is in the account", accountHas(api, uid));
        } finally {
            // Removed in finally so that later tests don't keep writing into this buffer.
            ShadowAudioTrack.removeAudioDataListener(ear);
        }
    }

    @Test
    public void offlineCameraWifiPasswordIsCheckedAndAFailedSendIsTold() throws Exception {
        // The Bluetooth route for a Wi-Fi camera that is offline.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineWifiPasswordActivity.class)
                .putExtra("isBle", true).putExtra("is4G", false).putExtra("uid", "OFFLINECAM0000000001");
        OfflineWifiPasswordActivity page = Robolectric.buildActivity(OfflineWifiPasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cn.sylato.device.ui.fragment.OfflineInputWifiFragment form = OfflineWifiPasswordActivity.getInputWifiFragment(page);
        form.getEdtSSID().setText("HomeWifi");
        // A six-character password and its confirmation, which the page must refuse with the
        // password-tip dialog.
        form.getEdtPw().setText("abcdef");
        form.getEdtConfirm().setText("abcdef");
        page.onClickGoNext(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShows(page.getString(R.string.add_sonic_wifi_password_tip)));
        ShadowDialog.getLatestDialog().dismiss();

        form.getEdtPw().setText("wifi-pass");
        form.getEdtConfirm().setText("wifi-pass");
        // A second of looper time separates this next from the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onClickGoNext(null);
        // No camera answers over Bluetooth: after 30 s the page says the Wi-Fi was not set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Polls up to 100 more rounds in case the failure dialog is posted from a background
        // thread after the 31 s idle.
        for (int i = 0; i < 100 && !dialogShows(page.getString(R.string.main_wifi_connection_failed)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(dialogShows(page.getString(R.string.main_wifi_connection_failed)));
    }

    /** A camera whose light-check pictures, positions and relay router are known can be saved or handed on whole. */
    @Test
    public void deviceWithItsPicturesPositionsAndRelayRouterSerializes() throws Exception {
        // Each nested object must be Serializable. Otherwise writeObject throws
        // NotSerializableException and the test fails; the bytes it writes are discarded.
        cn.sylato.bean.DeviceInfo info = new cn.sylato.bean.DeviceInfo();
        info.imageAppearance = new cn.sylato.bean.DeviceImageBean();
        info.geo_points = java.util.Collections.singletonList(new cn.sylato.bean.DeviceListJsonV2Bean.DataBean.GeoPoint());
        info.zj_router_info = new cn.sylato.bean.ZjBelongRouterInfo();
        new java.io.ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);
    }
}
