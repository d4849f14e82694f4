/*
 * Shows the fault guide for a camera that is added on the cloud but that nothing in the test ever
 * brings online. The class starts the cloud server replacement once, with System.out redirected
 * into serverLog so CloudAccounts can read the verification code. The test then registers an
 * account through the API, logs in and adds camera CAM0042. It opens FaultGuideActivity for that
 * uid and polls until the tips text fills, expecting the advice to add the camera to Wi-Fi again.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.http.Base64;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import cn.sylato.activity.feedback.FaultGuideActivity;
import stubs.server.CloudServer;

/**
 * The fault guide of a camera that was added but never came online tells the user to power it
 * and add it to Wi-Fi again, as the cloud works it out from what the camera reported.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultGuideTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // From here until stopServer, everything printed to standard output goes into serverLog
        // only, not to the console.
        System.setOut(new PrintStream(serverLog, true));
        // The URL that start returns becomes the base of every ApiService call in this class.
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * The same HMAC-SHA1, Base64 and character replacement LogOutTest applies before registering,
     * so register and login both receive the same hashed string.
     */
    private static String hashed(String password) {
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    /** Registers the account with the code the server logged, logs in and adds one camera. */
    private static void signUpWithCamera(ApiService api, String account, String uid) {
        CloudAccounts.register(api, serverLog, account, hashed("secret1"));
        // The login stores its token in the ApiService, so the device add below runs as this
        // account.
        CloudAccounts.login(api, account, hashed("secret1"));
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Garden";
        // Code 0 is required; otherwise the guide would be asked about a camera the account does
        // not have.
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
    }

    @Test
    public void guideOfACameraNeverOnlineSaysToAddItAgain() throws InterruptedException {
        signUpWithCamera(ServerApiClient.getApiService(), "guide@example.org", "CAM0042");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaultGuideActivity.class).putExtra("uid", "CAM0042");
        // setup drives the activity through create, start and resume before the test reads its
        // views.
        FaultGuideActivity activity = Robolectric.buildActivity(FaultGuideActivity.class, intent).setup().get();
        TextView tips = activity.findViewById(cn.sylato.UBell.R.id.tv_fault_tips);
        // At most 50 rounds of 100 ms, about 5 s in all; the sleep gives the server's reply time
        // to arrive, and idle runs the main-thread work that sets the text.
        for (int i = 0; i < 50 && tips.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tips.getText().toString(), tips.getText().toString().contains("add it to Wi-Fi again"));
    }
}
