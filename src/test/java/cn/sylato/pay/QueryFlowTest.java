/*
 * These Robolectric tests check the 4G data screen against the stub cloud server, with standard
 * output captured for the whole class. Each test signs in, adds a camera with a SIM card both on
 * the server and to the app's static device list, then opens QueryFlowActivity with uid and iccid
 * extras and polls the main looper until the reply shows. The ourSim value given to the camera
 * picks which screen state is expected. signIn is also used by PlanPurchaseTest to make its
 * accounts.
 */
package cn.sylato.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import cn.sylato.my.CloudAccounts;
import cn.sylato.pay.activity.QueryFlowActivity;
import stubs.server.CloudServer;

/**
 * The 4G data screen of a device shows its SIM card as the cloud server knows it.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryFlowTest {
    /**
     * Standard output captured for the class; signIn hands it to CloudAccounts.register, which
     * reads the server's registration code from it.
     */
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
    static void signIn(ApiService api, String account, ByteArrayOutputStream serverLog) {
        // Registration and login use the same hashed, Base64-encoded string, passed through
        // get_replace_str, as the password.
        String password = HttpClient.getInstance().get_replace_str(
                new String(Base64.encode(hmac_sha1.getHmacSHA1("secret1", ""))));
        CloudAccounts.register(api, serverLog, account, password);
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = password;
        UbiaApiType_LoginV3ReplyData reply = api.callLoginV3(login).blockingFirst();
        // Putting the name and token on the app's current user makes the app's screens act as this
        // account.
        User user = UserManager.getInstance().getUser();
        user.setUserName(account);
        user.setUserToken(reply.getData().Token);
        UserManager.getInstance().setUser(user);
        // Later API calls carry this token and uuid; each call to signIn replaces the previous
        // account's session.
        api.updateApiContextLoginInfo(reply.getData().Token, reply.getData().uuid);
    }

    /** Adds a 4G camera with this SIM card to the account and to the app's device list. */
    private static Device addCamera(String uid, String iccid, int ourSim) {
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Gate";
        add.icc_id = iccid;
        ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device(app, uid, "admin");
        device.deviceInfo.iccid = iccid;
        // The tests give 1 for a card the screen can query and 0 for a card of another maker.
        device.deviceInfo.ourSim = ourSim;
        DeviceManagerment.DeviceList.add(device);
        return device;
    }

    /**
     * The controller is not kept, so the activity is never destroyed.
     */
    private static QueryFlowActivity open(String uid, String iccid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryFlowActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("iccid", iccid);
        ActivityController<QueryFlowActivity> controller = Robolectric.buildActivity(QueryFlowActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 seconds; it returns quietly on timeout, so callers assert
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardWithoutPlanShowsItsDataUsedUp() throws InterruptedException {
        signIn(ServerApiClient.getApiService(), "flow@example.org", serverLog);
        addCamera("UID4GFLOW0001", "89860012345678901234", 1);

        QueryFlowActivity activity = open("UID4GFLOW0001", "89860012345678901234");
        TextView tip = activity.findViewById(R.id.card_tip);
        waitFor(() -> "The 4G data is used up".contentEquals(tip.getText()));

        assertEquals("The 4G data is used up", tip.getText().toString());
        // The iccid view shows the card number after a ": " prefix.
        assertEquals(": 89860012345678901234", ((TextView) activity.findViewById(R.id.iccid)).getText().toString());
        // With no plan on the card, the usage section is hidden while the recharge button stays
        // visible.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_flow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_charge).getVisibility());
    }

    @Test
    public void cardOfAnotherMakerCannotBeRecharged() throws InterruptedException {
        signIn(ServerApiClient.getApiService(), "other@example.org", serverLog);
        // ourSim 0 marks a card of another maker.
        addCamera("UID4GFLOW0002", "89860099999999999999", 0);

        QueryFlowActivity activity = open("UID4GFLOW0002", "89860099999999999999");
        TextView tip = activity.findViewById(R.id.card_tip);
        waitFor(() -> activity.findViewById(R.id.btn_charge).getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.findViewById(R.id.btn_charge).getVisibility());
        // Both the recharge button and the card's details are hidden for such a card, and the tip
        // explains why.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_card_info).getVisibility());
        assertEquals("This SIM card is not one of ours, so its data can't be queried here", tip.getText().toString());
    }
}
