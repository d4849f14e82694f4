/*
 * These tests drive the ApiService from ServerApiClient against a local CloudServer, which is
 * started once for the class and whose URL becomes the client's service URL. Standard output is
 * sent to an in-memory buffer, so loggedCode can pick out the verification code the server prints.
 * register chains four calls: temporary token, send code, valid code and register, and it returns
 * the first nonzero code so a test can assert which step refused. login returns the whole reply.
 * Both tests share one server and the accounts on it, so each test uses its own account names.
 */
package com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.ApiServiceBase;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CloudServer;

/**
 * Register, log in and list devices through the app's ServerApiClient against the replacement
 * cloud server, and the refusals the app handles: a bad code, a used account, a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    /**
     * This is static so the server's output for the whole class collects in one buffer. It is
     * never cleared, so loggedCode has to look for the last match.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Holds the console stream that was in place before startServer, so stopServer can restore it.
     * Without this, later test classes in the same JVM would print into serverLog.
     */
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Autoflush is on so each println is pushed into the buffer at once, and loggedCode can
        // read it right after callSendCode returns.
        System.setOut(new PrintStream(serverLog, true));
        // The redirect is done first, so anything the server prints from its start onward lands in
        // serverLog.
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        // Drops the global API base that was built for this server's URL; as a static, it would
        // otherwise outlive the class.
        ApiServiceBase.Companion.setGlobalBaseApi(null);
        System.setOut(stdout);
    }

    /** Reads the last code the server logged for the account, as a user would. */
    private static String loggedCode(String account) {
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(account) + ": (\\d+)")
                .matcher(serverLog.toString());
        String code = null;
        // Keeps the last match, because one account can be sent several codes in the class
        // (serverRefusals sends codes to bob three times). The result is null if nothing matched.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** The password text the app's login and register screens send. */
    private static String hashed(String password) {
        // The password is digested with HMAC-SHA1, Base64-encoded and passed through
        // get_replace_str, so the tests send the same text the screens do.
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /**
     * Returns 0 when all four steps succeed; otherwise it returns the code of the first step that
     * refused. When rightCode is false, registration stops at validation.
     */
    private static int register(ApiService api, String account, String password, boolean rightCode) {
        UbiaApiType_GetTemporaryTokenReplyData temp =
                api.callGetTemporaryToken(new UbiaApiType_GetTemporaryTokenRequest()).blockingFirst();
        // The same temporary token is sent with both the send-code and valid-code requests.
        String token = temp.getData().token;
        UbiaApiType_SendCodeRequest send = new UbiaApiType_SendCodeRequest();
        send.account = account;
        send.token = token;
        send.type = 1L;
        send.mode = 1L;
        int sent = api.callSendCode(send).blockingFirst().getCode();
        if (sent != 0) {
            return sent;
        }
        // This runs only after callSendCode has blocked until its reply arrived, so by then the
        // code is already in serverLog.
        String code = loggedCode(account);
        UbiaApiType_ValidCodeRequest valid = new UbiaApiType_ValidCodeRequest();
        valid.account = account;
        valid.token = token;
        // The "x" prefix keeps the right digits but makes the code text wrong.
        valid.code = rightCode ? code : "x" + code;
        int validCode = api.callValidCode(valid).blockingFirst().getCode();
        if (validCode != 0) {
            return validCode;
        }
        UbiaApiType_RegisterV2Request reg = new UbiaApiType_RegisterV2Request();
        reg.account = account;
        reg.password = hashed(password);
        return api.callRegisterV2(reg).blockingFirst().getCode();
    }

    /**
     * Returns the whole reply so callers can check its code and, when the code is 0, read Token
     * and uuid.
     */
    private static UbiaApiType_LoginV3ReplyData login(ApiService api, String account, String password) {
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = hashed(password);
        return api.callLoginV3(login).blockingFirst();
    }

    @Test
    public void registerLoginAndListDevices() {
        ApiService api = ServerApiClient.getApiService();
        assertEquals(0, register(api, "ann@example.org", "secret1", true));

        UbiaApiType_LoginV3ReplyData reply = login(api, "ann@example.org", "secret1");
        assertEquals(0, reply.getCode());
        assertNotNull(reply.getData().Token);
        // Stores the login token and uuid in the API context, so the device add and list calls
        // that follow are made for ann.
        api.updateApiContextLoginInfo(reply.getData().Token, reply.getData().uuid);

        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "CAM0001";
        add.name = "Front door";
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());

        UbiaApiType_DeviceListV2ReplyData list =
                api.callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst();
        assertEquals(0, list.getCode());
        // Exactly one item is expected, since ann is registered only in this test and gets a
        // single device.
        assertEquals(1, list.getData().items.size());
        assertEquals("Front door", list.getData().items.get(0).device_name);
    }

    @Test
    public void serverRefusals() {
        ApiService api = ServerApiClient.getApiService();
        // Order matters. A wrong code gives 10008 before any account exists; the right code then
        // registers bob; a second register gives 20003. After that, a wrong password gives 20005
        // and an unknown account gives 20002.
        assertEquals(10008, register(api, "bob@example.org", "pw", false));
        assertEquals(0, register(api, "bob@example.org", "pw", true));
        assertEquals(20003, register(api, "bob@example.org", "pw", true));
        assertEquals(20005, login(api, "bob@example.org", "wrong").getCode());
        assertEquals(20002, login(api, "nobody@example.org", "pw").getCode());
    }
}
