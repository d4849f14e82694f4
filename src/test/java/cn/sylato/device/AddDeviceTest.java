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
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sylato.bean.LocalInfo;
import cn.sylato.device.ui.config.AddevWifiPasswordActivity;
import cn.sylato.device.ui.connect.AddevConnectFourActivity;
import cn.sylato.device.ui.connect.AddevQrCodeActivity;
import stubs.server.CloudServer;

/**
 * Adding a camera to the account on the cloud: a Wi-Fi camera reads the Wi-Fi from the page's QR
 * code and announces its UID; a 4G camera is reached by the UID scanned from its label. Either
 * way the page signs in to the camera, sets it up and adds it to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    private static String hashed(String password) {
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /** Registers the account with the code the server logged and logs in. */
    private static void signUp(ApiService api, String account) {
        String token = api.callGetTemporaryToken(new UbiaApiType_GetTemporaryTokenRequest()).blockingFirst().getData().token;
        UbiaApiType_SendCodeRequest send = new UbiaApiType_SendCodeRequest();
        send.account = account;
        send.token = token;
        send.type = 1L;
        send.mode = 1L;
        api.callSendCode(send).blockingFirst();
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
        reg.password = hashed("secret1");
        api.callRegisterV2(reg).blockingFirst();
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = hashed("secret1");
        UbiaApiType_LoginV3ReplyData reply = api.callLoginV3(login).blockingFirst();
        api.updateApiContextLoginInfo(reply.getData().Token, reply.getData().uuid);
    }

    private static boolean accountHas(ApiService api, String uid) {
        return api.callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst().toString().contains(uid);
    }

    @Test
    public void cameraThatReadTheQrCodeLandsInTheAccount() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "qr@example.org");
        String uid = "QRCAM0000000000000001";
        P4PCamera camera = P4PCamera.register(uid, "admin");
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setLocalName("Home");
        home.setCountry_code("1A");
        home.setZoneId(8);

        UbiaApiType_DeviceAddTokenRequest tokenRequest = new UbiaApiType_DeviceAddTokenRequest();
        tokenRequest.family_id = home.getId();
        tokenRequest.name = "Porch";
        UbiaApiType_DeviceAddTokenReplyData.Data addToken = api.callDeviceAddToken(tokenRequest).blockingFirst().getData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevQrCodeActivity.class)
                .putExtra("ssidStr", "HomeWifi").putExtra("key", "wifi-pass").putExtra("local", home).putExtra("devName", "Porch")
                .putExtra("token", addToken.temp_token).putExtra("requestId", addToken.request_id);
        Robolectric.buildActivity(AddevQrCodeActivity.class, intent).setup();

        boolean announced = false;
        for (int i = 0; i < 150 && !accountHas(api, uid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!announced && WiFiDirectConfig.GetSocketSrcPort() != 0) {
                camera.announcePairing(InetAddress.getLoopbackAddress(), WiFiDirectConfig.GetSocketSrcPort() & 0xffff);
                announced = true;
            }
            Thread.sleep(100);
        }
        assertTrue("the camera announced itself", announced);
        assertTrue("the camera is in the account", accountHas(api, uid));
    }

    @Test
    public void fourGCameraWithItsUidScannedLandsInTheAccount() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "four@example.org");
        String uid = "FOURG000000000000001";
        P4PCamera.register(uid, "iotCam31");
        LocalInfo home = new LocalInfo();
        home.setId(2);
        home.setLocalName("Cabin");
        home.setCountry_code("1A");
        home.setZoneId(8);
        UbiaApiType_DeviceAddTokenRequest tokenRequest = new UbiaApiType_DeviceAddTokenRequest();
        tokenRequest.family_id = home.getId();
        UbiaApiType_DeviceAddTokenReplyData.Data addToken = api.callDeviceAddToken(tokenRequest).blockingFirst().getData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevConnectFourActivity.class)
                .putExtra("uid", uid).putExtra("is4G", true).putExtra("local", home).putExtra("devName", "Gate")
                .putExtra("token", addToken.temp_token).putExtra("requestId", addToken.request_id);
        Robolectric.buildActivity(AddevConnectFourActivity.class, intent).setup();

        for (int i = 0; i < 150 && !accountHas(api, uid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("the camera is in the account", accountHas(api, uid));
    }

    private static void typeWifi(AddevWifiPasswordActivity page, String ssid, String password) {
        ((EditText) page.findViewById(R.id.edtSSID)).setText(ssid);
        ((EditText) page.findViewById(R.id.edit_key)).setText(password);
        ((EditText) page.findViewById(R.id.edt_key_confirm)).setText(password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onClickGoNext(null);
    }

    @Test
    public void wifiPasswordOfSixIsRefusedAndAGoodOneOpensTheQrPageWithABindCode() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        signUp(api, "wifi@example.org");
        LocalInfo home = new LocalInfo();
        home.setId(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevWifiPasswordActivity.class).putExtra("local", home);
        AddevWifiPasswordActivity page = Robolectric.buildActivity(AddevWifiPasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onClickGoNext(null);

        typeWifi(page, "HomeWifi", "123456");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        typeWifi(page, "HomeWifi", "wifi-pass");
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(AddevQrCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wifi-pass", next.getStringExtra("key"));
        assertEquals(5, next.getStringExtra("token").length());
        assertFalse(next.getStringExtra("requestId").isEmpty());
    }
}
