package cn.sylato.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.huawei.hms.push.RemoteMessage;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import cn.sylato.my.CloudAccounts;
import cn.sylato.push.huawei.HuaweiPushReceiver;
import stubs.server.CloudServer;

/**
 * A push token that the phone gets while signed in reaches the cloud under the account, and a
 * device message pushed to the phone shows as a notification that opens the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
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

    /** Registers the account with the code the server logged and signs in as the app does. */
    private static void signIn(ApiService api, String account) {
        String password = HttpClient.getInstance().get_replace_str(
                new String(Base64.encode(hmac_sha1.getHmacSHA1("secret1", ""))));
        CloudAccounts.register(api, serverLog, account, password);
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = password;
        UbiaApiType_LoginV3ReplyData reply = api.callLoginV3(login).blockingFirst();
        User user = UserManager.getInstance().getUser();
        user.setUserName(account);
        user.setUserToken(reply.getData().Token);
        UserManager.getInstance().setUser(user);
        api.updateApiContextLoginInfo(reply.getData().Token, reply.getData().uuid);
    }

    /** Waits up to 3 s for the line, then lets the app take the cloud's reply. */
    private static boolean waitForServerLog(String line) throws InterruptedException {
        int settle = 5;
        for (int i = 0; i < 30 && settle > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            if (serverLog.toString().contains(line)) {
                settle--;
            }
        }
        return serverLog.toString().contains(line);
    }

    @Test
    public void tokenGotWhileSignedInIsSentToTheCloud() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        signIn(ServerApiClient.getApiService(), "push@example.org");
        FirebaseMessaging.getInstance().setTestToken("fcm-token-1");

        PushManagement.ensureInitialized(app, "test");
        String sent = "push token of push@example.org on google: fcm-token-1";
        assertTrue(serverLog.toString(), waitForServerLog(sent));
    }

    @Test
    public void tokenGotWhileLoggingInIsSentOnceTheLoginIsAccepted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        signIn(ServerApiClient.getApiService(), "late@example.org");
        PushManagement.PushTokenLogin login = PushManagement.beginPushTokenLogin();

        PushManagement.onProviderTokenAvailable(app, PushManagement.TOKEN_PROVIDER_HONOR, "honor-token-1");
        String sent = "push token of late@example.org on honor: honor-token-1";
        assertFalse(waitForServerLog(sent));
        PushManagement.onLoginPushTokensAccepted(app, login);
        assertTrue(serverLog.toString(), waitForServerLog(sent));
    }

    @Test
    public void deviceMessageShowsAsNotification() {
        Bundle message = new Bundle();
        message.putString("data", "{\"title\":\"Motion detected\",\"content\":{\"device_uid\":\"CAM0042\","
                + "\"device_name\":\"Garden\",\"event\":\"1\",\"timestamp\":\"1700000000\",\"message_id\":\"42\"}}");
        Robolectric.setupService(HuaweiPushReceiver.class).onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Garden", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Motion detected", shadowOf(shown.get(0)).getContentText());
        // Tapping it opens the device's live page with the device and the message, which the page marks read.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("cn.sylato.player.activity.LiveActivity", tapped.getComponent().getClassName());
        assertEquals("CAM0042", tapped.getStringExtra("device_uid"));
        assertEquals("42", tapped.getStringExtra("ubia_msg_id"));
        assertEquals("1", tapped.getStringExtra("ubia_msg_category"));
    }
}
