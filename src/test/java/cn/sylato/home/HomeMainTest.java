/*
 * Runs the app from its start screen through AppLauncher against a local cloud server started once
 * per class. Everything printed is copied into serverLog as well as the real standard output, so
 * tests read verification codes and request results (for example "v1/addLocation -> 0") from it.
 * Accounts, cameras, shares and messages are made directly through ApiService by account() and
 * apiLogIn. The app itself is then driven by logIn and AppLauncher's tap, type, settle and screen.
 * Before each test, static singletons that hold the first test's Application or the last tap time
 * are reset through reflection, so each test starts from its own Application.
 */
package cn.sylato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.huawei.hms.push.RemoteMessage;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityListRequest;
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusRequest;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareDoV2Request;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeRequest;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeRequest;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.activity.OfflineSettingActivity;
import cn.sylato.home.activity.share.ShareMainActivity;
import cn.sylato.home.activity.share.SharePermissionActivity;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.home.activity.MessageListActivity;
import cn.sylato.home.activity.local.AddMapActivity;
import cn.sylato.home.activity.local.LocalAddActivity;
import cn.sylato.home.activity.local.LocalListActivity;
import cn.sylato.manager.MessageUnreadManager;
import cn.sylato.my.account.MyAccountActivity;
import cn.sylato.my.help.WebHelpActivity;
import cn.sylato.my.ui.AboutActivity;
import cn.sylato.my.ui.MySettingActivity;
import cn.sylato.my.ui.SecureAndAuthorityActivity;
import cn.sylato.my.map.MapDeviceListActivity;
import cn.sylato.push.huawei.HuaweiPushReceiver;
import cn.sylato.start.AppLauncher;

/**
 * The main screen after logging in from the program's start: the device list shows the cameras
 * of the account on the cloud (or its empty view), and the tab bar switches the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMainTest {
    /**
     * Collects every byte written to standard output for the whole class; it is never cleared, so
     * searches match text from earlier tests too.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    /**
     * JUnit makes a new instance for each test, so each test gets its own launcher.
     */
    private final AppLauncher app = new AppLauncher();

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Tee stream: each byte goes into serverLog and on to the saved real output, so the log
        // stays readable while the tests parse it.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                serverLog.write(b);
                stdout.write(b);
            }
        }, true));
        // Runs after System.setOut, so the server's output is captured from its first line.
        AppLauncher.startCloudServer();
    }

    @Before
    public void forgetEarlierApplication() throws ReflectiveOperationException {
        // Clearing the factory's INSTANCE makes the next request build one for this test's
        // Application rather than reuse one tied to an earlier test.
        java.lang.reflect.Field instance = cn.sylato.login.repository.LoginViewModelFactory.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // The default view model factory (the device list's and others') keeps the Application of the
        // first test (one on a phone): its saved session is an earlier test's account.
        java.lang.reflect.Field android = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        android.setAccessible(true);
        android.set(null, null);
        // The double-tap guard keeps its last tap's time in a static field; the host's clock starts again in each test.
        java.lang.reflect.Field last = cn.sylato.util.UbiaUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @AfterClass
    public static void restoreOutput() {
        // Puts the real standard output back once the class is done, so output after this class is
        // no longer copied into serverLog.
        System.setOut(stdout);
    }

    private static String hashed(String password) {
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /** An account made on the server, in the region of the country the login form finds, with these cameras. */
    private static void account(String account, String... cameras) {
        ApiService api = ServerApiClient.getApiService();
        // The temporary token ties the send-code and check-code calls together as one registration
        // attempt.
        String token = api.callGetTemporaryToken(new UbiaApiType_GetTemporaryTokenRequest()).blockingFirst().getData().token;
        UbiaApiType_SendCodeRequest send = new UbiaApiType_SendCodeRequest();
        send.account = account;
        send.token = token;
        send.type = 1L;
        api.callSendCode(send).blockingFirst();
        // Searches the whole log for this account's code. The loop keeps the last match, so a
        // newer code wins over an older one; if none was logged, code stays null.
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(account) + ": (\\d+)").matcher(serverLog.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        UbiaApiType_ValidCodeRequest valid = new UbiaApiType_ValidCodeRequest();
        valid.account = account;
        valid.token = token;
        valid.code = code;
        api.callValidCode(valid).blockingFirst();
        UbiaApiType_RegisterV2Request reg = new UbiaApiType_RegisterV2Request();
        reg.account = account;
        reg.password = hashed("Secret123");
        reg.lbs_code = "E2";
        // Registration must return code 0, or the test stops before any camera is added.
        assertEquals(0, api.callRegisterV2(reg).blockingFirst().getCode());
        // Logs the API in as the new account, so the device adds below are made under it.
        apiLogIn(account);
        for (int i = 0; i < cameras.length; i++) {
            UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
            add.device_uid = "HOME" + account.charAt(0) + i;
            add.name = cameras[i];
            add.model_num = "0";
            add.login_id = "admin";
            add.login_pwd = "admin";
            assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
        }
    }

    /** The cloud calls of the test go out as this account. */
    private static void apiLogIn(String account) {
        ApiService api = ServerApiClient.getApiService();
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = hashed("Secret123");
        com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData reply = api.callLoginV3(login).blockingFirst();
        // From here on, every ApiService call carries this account's token. The share scenarios
        // switch accounts by calling this again.
        api.updateApiContextLoginInfo(reply.getData().Token, reply.getData().uuid);
    }

    /**
     * Depth-first search for the first EditText whose hint equals the text. String.valueOf turns a
     * missing hint into "null", which only matches a search for "null".
     */
    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(String hint, String text) {
        // A form with no field carrying this hint fails here with a NullPointerException.
        field(app.current().getWindow().getDecorView(), hint).setText(text);
        // Gives listeners and posted work 100 ms of host time on the main looper to react to the
        // new text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** From the program's start: agree, the login form, log in; the main screen comes up. */
    private MainActivity logIn(String account) {
        app.start();
        app.tap("Agree");
        // Settles up to 20 times until the screen shows either the login button or a Next button,
        // whichever comes first.
        for (int i = 0; i < 20 && !app.screen().contains("[Log in]") && !app.screen().contains("[Next]"); i++) {
            app.settle();
        }
        // When the screen shows Next instead of the login form, one tap on Next leads to the form.
        if (!app.screen().contains("[Log in]")) {
            app.tap("Next");
        }
        type("Please enter your email", account);
        type("Password", "Secret123");
        app.tap("Log in");
        // Up to 10 settles for the login to finish and the main screen to be on top; the assertion
        // reports the class actually on top.
        for (int i = 0; i < 10 && !(app.current() instanceof MainActivity); i++) {
            app.settle();
        }
        assertTrue(app.current().getClass().getName(), app.current() instanceof MainActivity);
        return (MainActivity) app.current();
    }

    @Test
    public void deviceListShowsTheAccountsCamerasAndTabsSwitch() {
        account("porch@example.org", "Porch", "Garden");
        // The Porch camera is powered on (it keeps its cloud link); the Garden one is not.
        P4PCamera.register("HOMEp0", "admin");
        MainActivity main = logIn("porch@example.org");
        // Garden is the second camera, so once it shows, both rows are on screen.
        for (int i = 0; i < 10 && !app.screen().contains("Garden"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains("Porch") && app.screen().contains("Garden"));
        // HOMEp0 is registered and HOMEp1 is not, so one row must read Online and the other
        // Offline.
        assertTrue(app.screen().toString(), app.screen().contains("Online") && app.screen().contains("Offline"));
        assertEquals(View.GONE, main.findViewById(R.id.empty_ll).getVisibility());

        app.tap("Me");
        // The Me tab is pager page 3 and the activity's tab index 3; Device is page 0.
        assertEquals(3, main.mPager.getCurrentItem());
        assertEquals(3, main.getCurrTabIndex());
        app.tap("Device");
        assertEquals(0, main.mPager.getCurrentItem());
    }

    /**
     * My > Device locations: a camera with a GPS receiver is on the map at its last fix. The row
     * shows only for an account with such a camera (gnss, from the functions the camera told its
     * cloud); the place is the fix the camera sent its cloud, which the device list carries.
     */
    @Test
    public void deviceLocationsShowsAGpsCameraAtItsLastFix() throws Exception {
        account("gate@example.org", "Gate");
        P4PCamera camera = P4PCamera.register("HOMEg0", "admin");
        // The camera reports gps, which is expected to set bit 29 of the cloud's dev_func for it.
        camera.setFeatures("gps");
        // The powered-on camera keeps its cloud link (every 20 s): it tells the cloud what it can do.
        UbiaApiType_DeviceListV2Request list = new UbiaApiType_DeviceListV2Request();
        // Polls the cloud's list for up to 250 × 100 ms, about 25 s, which is longer than the
        // camera's 20 s link interval. The loop stops once bit 29 of the first camera's dev_func
        // is set.
        for (int i = 0; i < 250 && (ServerApiClient.getApiService().callGetDeviceListV2(list).blockingFirst().getData().infos.get(0).dev_func & (1L << 29)) == 0; i++) {
            Thread.sleep(100);
        }
        camera.setPetPosition(48.8584, 2.2945);
        // The fix is uploaded with the current time in Unix seconds; the server must answer HTTP
        // 200.
        assertEquals(200, camera.uploadTrackPoint(System.getProperty("cloud.server.url"), (int) (System.currentTimeMillis() / 1000)));
        // The phone has Google Play services: the Google map's device list.
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        logIn("gate@example.org");
        for (int i = 0; i < 10 && !app.screen().contains("Gate"); i++) {
            app.settle();
        }
        app.tap("Me");
        app.tap("Device locations");
        assertTrue(app.current().getClass().getName(), app.current() instanceof MapDeviceListActivity);
        // the camera's marker, its info window open: its name
        assertTrue(app.screen().toString(), app.screen().contains("Gate"));
        // The map's camera target must sit on the uploaded fix within 1e-9 degrees, so the page
        // centred on the camera's position and not elsewhere.
        com.google.android.gms.maps.model.LatLng shown = MapDeviceListActivity.getGoogleMap((MapDeviceListActivity) app.current()).getCameraPosition().target;
        assertEquals(48.8584, shown.latitude, 1e-9);
        assertEquals(2.2945, shown.longitude, 1e-9);
    }

    /** The device, told an add code of the account over Bluetooth, binds itself at the cloud. */
    private static void bindsItself(stubs.device.BleCamera device, String name) throws InterruptedException {
        UbiaApiType_DeviceAddTokenRequest ask = new UbiaApiType_DeviceAddTokenRequest();
        ask.name = name;
        // A 16-byte frame: byte 0 is 0xfa, and bytes 6 to 10 hold the first five bytes of the
        // account's temporary add token. The other bytes stay zero, and the token must be at least
        // five bytes long.
        byte[] frame = new byte[16];
        frame[0] = (byte) 0xfa;
        System.arraycopy(ServerApiClient.getApiService().callDeviceAddToken(ask).blockingFirst().getData().temp_token.getBytes(), 0, frame, 6, 5);
        device.answer(frame);
        // Waits until the server logs that this UID bound itself, so the next step sees the device
        // on the account.
        cn.sylato.device.ble.BleCameraInRange.waitFor(() -> serverLog.toString().contains("camera " + device.uid + " bound itself"));
    }

    @Test
    public void aRelayRouterIsListedWithTheCameraThatJoinedIt() throws Exception {
        account("relay@example.org");
        // The router binds first, so the camera that names it as routerUid can join it afterwards.
        bindsItself(new stubs.device.BleCamera("HOMERELAY0", "admin", 100, false), "Hall");
        stubs.device.BleCamera camera = new stubs.device.BleCamera("HOMERELAY1", "admin", 35, false);
        camera.routerUid = "HOMERELAY0";
        bindsItself(camera, "Stairs");
        // The add page then adds the camera as the relay's, with the router's type.
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = camera.uid;
        add.name = "Stairs";
        add.model_num = "0";
        add.dev_type = 100;
        add.zj_type = "zj_camera";
        assertEquals(0, ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst().getCode());
        MainActivity main = logIn("relay@example.org");
        for (int i = 0; i < 10 && !app.screen().contains("Stairs"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains("Hall") && app.screen().contains("Stairs"));
        // With both devices owned by this account, the relay's share-state label stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.relay_share_state_tv).getVisibility());
    }

    /** The relay-camera add page has the relay take a camera: the list shows it under the relay, and the relay's settings list it. */
    @Test
    public void aCameraTheRelayTookIsListedUnderItAndInItsSettings() throws Exception {
        account("relaycam@example.org");
        bindsItself(new stubs.device.BleCamera("HOMERELAY2", "admin", 100, false), "Porch");
        // Makes the router reachable as a powered-on camera before the add page starts.
        P4PCamera.register("HOMERELAY2", "admin");
        stubs.device.BleCamera camera = new stubs.device.BleCamera("HOMERCAM03", "admin", 35, false);
        cn.sylato.device.ble.BleCameraInRange.place(camera, "00:11:22:33:45:03");
        // "HOMERC" is the first six characters of "HOMERCAM03", the key the scan list is looked up
        // by.
        cn.sylato.device.ble.BleCameraInRange.waitFor(() -> cn.sylato.device.ble.BleManager.getBleDeviceFromList("HOMERC") != null);
        cn.sylato.device.ble.BleManager.currDevice = cn.sylato.device.ble.BleManager.getBleDeviceFromList("HOMERC");
        cn.sylato.bean.LocalInfo home = new cn.sylato.bean.LocalInfo();
        home.setCountry_code("de");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.sylato.device.ui.relay.AddevRelayQrCodeActivity.class)
                .putExtra("uid", camera.uid).putExtra("router_uid", "HOMERELAY2").putExtra("isRelay", true)
                .putExtra("isRelayCamera", true).putExtra("isBle", true).putExtra("local", home).putExtra("devName", "Porch");
        org.robolectric.android.controller.ActivityController<cn.sylato.device.ui.relay.AddevRelayQrCodeActivity> page =
                Robolectric.buildActivity(cn.sylato.device.ui.relay.AddevRelayQrCodeActivity.class, intent).setup();
        UbiaApiType_DeviceListV2Request list = new UbiaApiType_DeviceListV2Request();
        // Polls the cloud until its device list has at least one item, which shows the add page
        // has made its add request.
        cn.sylato.device.ble.BleCameraInRange.waitFor(() -> ServerApiClient.getApiService().callGetDeviceListV2(list).blockingFirst().getData().items.size() > 0);
        // Takes the page through pause, stop and destroy, so it is not left running when logIn
        // starts the app.
        page.pause().stop().destroy();

        logIn("relaycam@example.org");
        for (int i = 0; i < 10 && !app.screen().contains("HOMERCAM03"); i++) {
            app.settle();
        }
        // Porch must appear, and before HOMERCAM03 in the screen text. The >= 0 check rules out
        // indexOf returning -1, which would otherwise pass the ordering test.
        assertTrue(app.screen().toString(), app.screen().indexOf("Porch") >= 0 && app.screen().indexOf("Porch") < app.screen().indexOf("HOMERCAM03"));
        app.tap("rl_relay_settings_btn");
        for (int i = 0; i < 10 && !app.screen().contains("HOMERCAM03"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains("[Relay information]") && app.screen().contains("HOMERCAM03"));
    }

    @Test
    public void anAccountWithoutCamerasSeesTheEmptyList() {
        account("empty@example.org");
        MainActivity main = logIn("empty@example.org");
        // One settle is enough here, because the account has no cameras to load.
        app.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_ll).getVisibility());
        assertTrue(app.screen().toString(), app.screen().contains("No devices yet"));

        // A camera added to the account elsewhere shows when the user pulls the list down.
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "HOMEe0";
        add.name = "Cellar";
        add.model_num = "0";
        assertEquals(0, ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst().getCode());
        // Pulls the list down to refresh it; the loop then waits for the new camera, which gets
        // the name Cellar.
        app.pull();
        for (int i = 0; i < 10 && !app.screen().contains("Cellar"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains("Cellar"));
        assertEquals(View.GONE, main.findViewById(R.id.empty_ll).getVisibility());
    }

    /** The phone's back key on the main screen asks once ("Press back again to exit"); a second press within 2 s closes the app. */
    @Test
    public void backOnTheMainScreenAsksFirstAndASecondBackClosesTheApp() {
        account("leave@example.org");
        MainActivity main = logIn("leave@example.org");
        // the Bluetooth question and the guide come first
        app.tap("Not now");
        app.tap("Cancel");
        app.back();
        assertFalse(main.isFinishing());
        // The toast uses a custom layout, so its message is read from the tv_text view.
        assertEquals("Press back again to exit", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_text)).getText().toString());
        // The host clock has not moved since the first press, so this press falls inside the 2 s
        // window and closes the app.
        app.back();
        assertTrue(main.isFinishing());
    }

    /** The add-device pages' way home (after "The device was added.") brings the one main screen back, so two backs still close the app. */
    @Test
    public void addDevicePagesWayHomeBringsTheOpenMainScreenBack() throws ReflectiveOperationException {
        // the add button's route goes through ARouter's Application
        routeThroughThisApp();
        account("added@example.org");
        MainActivity main = logIn("added@example.org");
        app.tap("Add device");
        ((cn.sylato.device.ui.base.BaseDevActivity<?, ?>) app.current()).gotoMain();
        app.settle();
        // The comparison is by identity, so a new MainActivity would fail even if it is on top.
        assertTrue(app.current().getClass().getName(), app.current() == main);
        // the Bluetooth question and the guide that came at log-in are still there
        app.tap("Not now");
        app.tap("Cancel");
        app.back();
        app.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void messagesListTheCamerasMotionAndMarkAllReadClearsIt() throws Exception {
        account("motion@example.org", "Porch");
        // Current time in Unix seconds, the form the upload call takes.
        int now = (int) (System.currentTimeMillis() / 1000);
        // No cloud plan: the recording is refused, the motion event is kept as a device activity.
        assertEquals(403, P4PCamera.register("HOMEm0", "admin")
                .uploadRecording(System.getProperty("cloud.server.url"), now, 2));
        MainActivity main = logIn("motion@example.org");
        // Opens the message list from the main screen's messages entry.
        main.findViewById(R.id.message_ll).performClick();
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof MessageListActivity);

        app.tap("Device activities");
        for (int i = 0; i < 10 && !app.screen().contains("Motion detected"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains("Motion detected") && app.screen().contains("Porch"));
        // The unread marker on the Device activities entry, checked before and after Mark all
        // read.
        View unread = app.current().findViewById(R.id.device_activity_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());

        app.tap("Mark all read");
        for (int i = 0; i < 10 && unread.getVisibility() == View.VISIBLE; i++) {
            app.settle();
        }
        assertEquals(View.GONE, unread.getVisibility());
        // The app's cached unread status must also be cleared, not only the marker on screen.
        assertEquals(Boolean.FALSE, MessageUnreadManager.INSTANCE.getCachedResponse().has_unread);
        // and the launcher icon's message count goes back to 0
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(badge ->
                "android.intent.action.BADGE_COUNT_UPDATE".equals(badge.getAction()) && badge.getIntExtra("badge_count", -1) == 0));
    }

    @Test
    public void aFriendTakingAShareIsInTheOwnersNotificationsAndTappingItMarksItRead() {
        account("gainer@example.org");
        account("donor@example.org", "Porch");
        ApiService api = ServerApiClient.getApiService();
        UbiaApiType_NewShare2DBarcodeRequest barcode = new UbiaApiType_NewShare2DBarcodeRequest();
        barcode.device_uid = "HOMEd0";
        barcode.permissions = "1,2";
        // A single-use code, with valid_min 30.
        barcode.use_limit = 1;
        barcode.valid_min = 30;
        String code = api.callNewShare2DBarcode(barcode).blockingFirst().getData().barcode_2d;
        // The code is taken as the friend, so the API switches accounts before adding the shared
        // device.
        apiLogIn("gainer@example.org");
        UbiaApiType_AddSharedDeviceRequest take = new UbiaApiType_AddSharedDeviceRequest();
        take.barcode_2d = code;
        assertEquals(0, api.callAddSharedDevice(take).blockingFirst().getCode());

        // The owner logs in through the app and must see the friend's acceptance among the
        // notifications.
        MainActivity main = logIn("donor@example.org");
        main.findViewById(R.id.message_ll).performClick();
        app.settle();
        app.tap("Notifications");
        String notice = "gainer@example.org accepted the share of Porch";
        for (int i = 0; i < 10 && !app.screen().contains(notice); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains(notice) && app.screen().contains("(Unread)"));

        app.tap("Device sharing");
        // Waits until the notice no longer carries the "(Unread)" mark after the Device sharing
        // entry is opened.
        for (int i = 0; i < 10 && app.screen().contains("(Unread)"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains(notice) && !app.screen().contains("(Unread)"));
        // The server must also report nothing unread, so marking it read reached the cloud.
        assertEquals(false, api.callGetMessageUnreadStatus(new UbiaApiType_GetMessageUnreadStatusRequest())
                .blockingFirst().getData().has_unread);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
    public void tappingADeviceMessagesPushOpensItsLivePageWhichMarksItRead() throws Exception {
        account("tap@example.org", "Porch");
        int now = (int) (System.currentTimeMillis() / 1000);
        P4PCamera.register("HOMEt0", "admin").uploadRecording(System.getProperty("cloud.server.url"), now, 2);
        UbiaApiType_GetDeviceActivityListRequest list = new UbiaApiType_GetDeviceActivityListRequest();
        list.end = now;
        // The recording upload leaves a device activity on the cloud; the first item's message_id
        // is the one the push below names.
        String messageId = ServerApiClient.getApiService().callGetDeviceActivityList(list).blockingFirst().getData().items.get(0).message_id;
        logIn("tap@example.org");

        // The push names the cloud's message; its notification opens the camera's live page.
        Bundle push = new Bundle();
        // The push payload is JSON holding a title and a content object with the camera's UID,
        // name, event and the cloud's message id.
        push.putString("data", "{\"title\":\"Motion detected\",\"content\":{\"device_uid\":\"HOMEt0\",\"device_name\":\"Porch\",\"event\":\"1\",\"message_id\":\"" + messageId + "\"}}");
        // Calls the push receiver directly with the bundle, as if the push service had delivered
        // it.
        Robolectric.setupService(HuaweiPushReceiver.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Sends the content intent of the first posted notification, the tap that should open the
        // live page.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof cn.sylato.player.activity.LiveActivity);
        boolean unread = true;
        // Polls the cloud's unread status up to 20 times, settling the app between polls, until
        // the live page has marked the message read.
        for (int i = 0; i < 20 && unread; i++) {
            unread = ServerApiClient.getApiService().callGetMessageUnreadStatus(new UbiaApiType_GetMessageUnreadStatusRequest())
                    .blockingFirst().getData().has_unread;
            app.settle();
        }
        assertEquals(false, unread);
    }

    @Test
    public void thePlaceListAndThePlaceFormOpenFromTheMainScreen() {
        account("household@example.org", "Porch");
        MainActivity main = logIn("household@example.org");
        main.findViewById(R.id.ll_home_addr).performClick();
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof LocalListActivity);

        app.tap("Add a place");
        assertTrue(app.current().getClass().getName(), app.current() instanceof LocalAddActivity);
        // A new place gets the name "My home-1" on the form before anything is typed.
        assertEquals("My home-1", ((EditText) app.current().findViewById(R.id.add_input_name_et)).getText().toString());
    }

    @Test
    public void anOfflineCamerasSettingsPageRemovesItFromTheAccount() {
        account("shed@example.org", "Shed");
        MainActivity main = logIn("shed@example.org");
        for (int i = 0; i < 10 && !app.screen().contains("Shed"); i++) {
            app.settle();
        }
        assertTrue(app.screen().toString(), app.screen().contains("Offline"));
        main.findViewById(R.id.list_settings_btn).performClick();
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof OfflineSettingActivity);
        // The offline camera's settings show its UID HOMEs0 and the status Not activated.
        assertTrue(app.screen().toString(), app.screen().contains("HOMEs0") && app.screen().contains("Not activated"));
        // The owner's camera has no SIM card to switch and no Alexa: neither row shows, Share does.
        assertTrue(app.screen().toString(), app.screen().contains("Share"));
        assertFalse(app.screen().toString(), app.screen().contains("Switch SIM card") || app.screen().contains("Alexa"));

        app.tap("Remove device");
        // The first tap opens the confirmation; the second confirms, after which the main screen
        // must be on top and the cloud list empty.
        app.tap("Remove");
        assertTrue(app.current().getClass().getName(), app.current() instanceof MainActivity);
        assertEquals(0, ServerApiClient.getApiService().callGetDeviceListV2(new UbiaApiType_DeviceListV2Request())
                .blockingFirst().getData().infos.size());
    }

    @Test
    public void anOfflineCamerasReasonAsksForBluetoothOnTheHomeScreenAnAddOpensAgain() {
        account("outage@example.org", "Shed");
        logIn("outage@example.org");
        // Adding a device ends on a new home screen, over the one whose Bluetooth prompt is still up.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("home_page_index", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        if (app.screen().contains("[Cancel]")) {
            // the first-run guide
            app.tap("Cancel");
        }
        for (int i = 0; i < 10 && !app.screen().contains("Offline"); i++) {
            app.settle();
        }
        // The reason is asked for on the new home screen opened above, not on the one under it.
        app.tap("Offline reason");
        assertTrue(app.screen().toString(), app.screen().contains("Turn on Bluetooth to find nearby devices"));
    }

    @Test
    public void aFriendsSharedCameraHasNoShareRowInItsSettings() {
        account("guest@example.org");
        account("keeper@example.org", "Porch");
        ApiService api = ServerApiClient.getApiService();
        UbiaApiType_NewShare2DBarcodeRequest barcode = new UbiaApiType_NewShare2DBarcodeRequest();
        barcode.device_uid = "HOMEk0";
        barcode.permissions = "1,2";
        barcode.use_limit = 1;
        barcode.valid_min = 30;
        String code = api.callNewShare2DBarcode(barcode).blockingFirst().getData().barcode_2d;
        apiLogIn("guest@example.org");
        UbiaApiType_AddSharedDeviceRequest take = new UbiaApiType_AddSharedDeviceRequest();
        take.barcode_2d = code;
        assertEquals(0, api.callAddSharedDevice(take).blockingFirst().getCode());

        logIn("guest@example.org");
        for (int i = 0; i < 10 && !app.screen().contains("Porch"); i++) {
            app.settle();
        }
        app.tap("list_settings_btn");
        assertTrue(app.current().getClass().getName(), app.current() instanceof OfflineSettingActivity);
        assertTrue(app.screen().toString(), app.screen().contains("HOMEk0"));
        assertFalse(app.screen().toString(), app.screen().contains("Share"));
        // Closes the settings page and settles, so nothing from it is left open.
        app.current().finish();
        app.settle();
    }

    /** ARouter keeps the Application it was first started with (one a test here): routes without a context go through it. */
    private static void routeThroughThisApp() throws ReflectiveOperationException {
        // Sets the static mContext of the routing library's internal class to this test's
        // Application, so routes started without a context use it.
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void theMeTabsRowsOpenTheirPages() throws ReflectiveOperationException {
        // the help centre's route goes through ARouter's Application
        routeThroughThisApp();
        account("rows@example.org");
        logIn("rows@example.org");
        app.tap("Me");
        // Each row label is paired with the activity its tap must open.
        Object[][] rows = {{"Account", MyAccountActivity.class}, {"Help center", WebHelpActivity.class},
                {"Permissions", SecureAndAuthorityActivity.class}, {"Settings", MySettingActivity.class}, {"About", AboutActivity.class}};
        for (Object[] row : rows) {
            app.tap((String) row[0]);
            assertEquals(row[1], app.current().getClass());
            // Each page is closed again, so the next row is tapped on the Me tab of the same main
            // screen.
            app.current().finish();
            app.settle();
            assertTrue(app.current().getClass().getName(), app.current() instanceof MainActivity);
        }
    }

    @Test
    public void aPlaceAddedOnTheFormIsKeptByTheCloudAndListed() {
        account("attic@example.org");
        MainActivity main = logIn("attic@example.org");
        main.findViewById(R.id.ll_home_addr).performClick();
        app.settle();
        app.tap("Add a place");
        app.type("add_input_province_et", "Oregon");
        app.tap("Done");
        // The server logs each request with its result code; "-> 0" shows the place was saved.
        assertTrue(serverLog.toString(), serverLog.toString().contains("v1/addLocation -> 0"));

        // Opened again, the list is the one the cloud keeps.
        app.current().finish();
        app.settle();
        main.findViewById(R.id.ll_home_addr).performClick();
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof LocalListActivity);
        // The reopened list must show the place the cloud kept, named My home-1 as on the form.
        assertTrue(app.screen().toString(), app.screen().contains("My home-1"));
        // with the country the form had chosen (the phone's, from the cloud)
        assertTrue(app.screen().toString(), app.screen().toString().contains("United States,Oregon,"));
    }

    @Test
    public void aPlaceDeletedOnAnotherPhoneLeavesTheOpenListWhenItComesBack() {
        account("cellar@example.org");
        MainActivity main = logIn("cellar@example.org");
        main.findViewById(R.id.ll_home_addr).performClick();
        app.settle();
        app.tap("Add a place");
        app.type("add_input_province_et", "Oregon");
        app.tap("Done");
        app.current().finish();
        app.settle();
        main.findViewById(R.id.ll_home_addr).performClick();
        app.settle();
        assertTrue(app.screen().toString(), app.screen().contains("My home-1"));

        // The account's other phone deletes the only place while this list is open; the list comes
        // back to the front from the form above it and asks the cloud again.
        com.sylato.serverapi.type.UbiaApiType_DelLocationRequest delete = new com.sylato.serverapi.type.UbiaApiType_DelLocationRequest();
        // The id is read from the app's local place store, whose only entry is the place just
        // added.
        delete.location_id = new com.cysatec.database.LocalDB(RuntimeEnvironment.getApplication()).getLocalList().get(0).getId();
        assertEquals(0, ServerApiClient.getApiService().callDeleteUserLocation(delete).blockingFirst().getCode());
        // Opening the form and closing it brings the list back to the front, which makes it ask
        // the cloud again.
        app.tap("Add a place");
        app.current().finish();
        app.settle();
        // Waits up to 10 settles for the deleted place to leave the list.
        for (int i = 0; i < 10 && app.screen().contains("My home-1"); i++) {
            app.settle();
        }
        assertTrue(app.current().getClass().getName(), app.current() instanceof LocalListActivity);
        assertFalse(app.screen().toString(), app.screen().contains("My home-1"));
    }

    @Test
    public void theMapPickerGoesOnWhenItsAddressHasNoCountry() throws ReflectiveOperationException, InterruptedException {
        android.location.Address edited = new android.location.Address(java.util.Locale.US);
        edited.setLatitude(45.52);
        edited.setLongitude(-122.68);
        // Opens the map picker on an address that has a position but no country.
        AddMapActivity page = Robolectric.buildActivity(AddMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddMapActivity.class).putExtra("map_edit", edited)).setup().get();
        // The phone's geocoder finds a street but no country, so the page asks the cloud for it.
        android.location.Address found = new android.location.Address(java.util.Locale.US);
        found.setLatitude(45.5);
        found.setLongitude(-122.6);
        found.setAddressLine(0, "1 Main St");
        // Reads the page's private geocoder, so its shadow can return the address below.
        java.lang.reflect.Field geocoder = AddMapActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        // The geocoder will return one address with a street line and no country.
        shadowOf((android.location.Geocoder) geocoder.get(page)).setFromLocation(java.util.Collections.singletonList(found));
        page.moveToLocation(new com.google.android.gms.maps.model.LatLng(45.5, -122.6));
        // Always runs 20 rounds of 50 ms real sleep, about 1 s, draining the main looper each
        // time, so the cloud lookup for the country can come back.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page keeps the geocoder's street line, and the assertion below checks that it stays
        // open.
        assertEquals("1 Main St", AddMapActivity.getGeoCoderAddress(page).getAddressLine(0));
        assertFalse(page.isFinishing());
    }

    @Test
    public void thePushTokenThePhoneHasAtStartReachesTheCloudWithTheLogin() {
        account("token@example.org");
        // The token is set before logIn starts the app, so the app already has it at start.
        FirebaseMessaging.getInstance().setTestToken("fcm-start-1");
        try {
            logIn("token@example.org");
            String sent = "push token of token@example.org on google: fcm-start-1";
            for (int i = 0; i < 10 && !serverLog.toString().contains(sent); i++) {
                app.settle();
            }
            assertTrue(serverLog.toString(), serverLog.toString().contains(sent));
        } finally {
            // Clears the test token even when the assertion fails, so later tests start without
            // one.
            FirebaseMessaging.getInstance().setTestToken(null);
        }
    }

    @Test
    public void aCameraSharedFromItsRowReachesTheFriendWithTheVisitorsPermissions() {
        account("visitor@example.org");
        account("lender@example.org", "Porch");
        MainActivity main = logIn("lender@example.org");
        for (int i = 0; i < 10 && !app.screen().contains("Porch"); i++) {
            app.settle();
        }
        // Opens sharing from the camera's row in the device list.
        main.findViewById(R.id.list_share_rl).performClick();
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof ShareMainActivity);
        app.current().findViewById(R.id.share_btn).performClick();
        app.settle();
        app.type("share_account_et", "visitor@example.org");
        app.tap("Next");
        assertTrue(app.current().getClass().getName(), app.current() instanceof SharePermissionActivity);
        app.tap("Next");
        // The share offer reached the server, which logged result code 0.
        assertTrue(serverLog.toString(), serverLog.toString().contains("v1/shareDevice -> 0"));

        // The friend takes the offer; the camera is then in the friend's list with the visitor's permissions.
        apiLogIn("visitor@example.org");
        ApiService api = ServerApiClient.getApiService();
        UbiaApiType_DeviceShareDoV2Request accept = new UbiaApiType_DeviceShareDoV2Request();
        accept.type = 1;
        // Accepts the first pending share event of the friend's notifications, the offer just
        // made.
        accept.uuid = api.callGetEventNotification(new UbiaApiType_GetEventNotificationRequest()).blockingFirst().getData().share_event_ids.get(0);
        assertEquals(0, api.callDeviceShareDoV2(accept).blockingFirst().getCode());
        com.sylato.serverapi.type.UbiaApiType_DeviceListV2ReplyData.Data list =
                api.callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst().getData();
        assertEquals(1, list.infos.size());
        assertEquals("HOMEl0", list.infos.get(0).device_uid);
        // Both values are compared as strings, so they need not share a Java type; the friend's
        // permissions must equal the app's stored visitor permissions.
        assertEquals(String.valueOf(SharedPreferencesMaganger.getGuestPermission(RuntimeEnvironment.getApplication())),
                String.valueOf(list.infos.get(0).permissions));
    }
}
