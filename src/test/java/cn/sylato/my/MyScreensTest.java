/*
 * Tests the My tab's screens against the cloud server replacement, which is started once per
 * class. System.out is captured into serverLog, both to read verification codes and to wait for
 * server log lines. signedIn registers and logs in through CloudAccounts, then saves TOKEN and
 * USER_NAME through ActivityHelper, so screens built with Robolectric.buildActivity open as that
 * user. waitFor polls with real sleeps and main-looper idles so server replies can arrive between
 * rounds, and pause advances the looper clock between taps. Where a screen sends a change up to
 * the cloud, the result is checked by querying the API directly.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.http.ServerApiClient;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.sylato.my.friend.MyFriendActivity;
import cn.sylato.my.friend.MyFriendPermissionActivity;
import cn.sylato.my.help.WebHelpActivity;
import cn.sylato.my.repository.MyViewModelFactory;
import cn.sylato.my.ui.MySettingActivity;
import cn.sylato.util.ActivityHelper;
import stubs.server.CloudServer;

/**
 * The My tab's screens: the friends list with the cameras shared with each friend and the
 * permissions of one share, the help page, and the app settings that go up to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {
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

    /**
     * Robolectric gives each test a new Application, while the factory of the My screens' view
     * models keeps the one it was first made with (on a phone there is one); dropping it lets the
     * view models read this test's saved session.
     */
    @Before
    public void forgetTheViewModelFactory() throws ReflectiveOperationException {
        Field instance = MyViewModelFactory.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * At most 200 rounds of 100 ms, about 20 s. It returns quietly if the condition never holds,
     * and the assertion that follows reports the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the clock pass the app's double-tap guard before the next tap. */
    private static void pause() {
        // idleFor also runs every main-looper task that falls due within those five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    /**
     * Each call replaces both the saved session and the ApiService's login context, so the account
     * signed in last is the one in effect.
     */
    private static String signedIn(String account) {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, account, "Secret123");
        String token = CloudAccounts.login(api, account, "Secret123");
        ActivityHelper helper = new ActivityHelper(RuntimeEnvironment.getApplication());
        helper.saveConfig("TOKEN", token);
        helper.saveConfig("USER_NAME", account);
        return token;
    }

    @Test
    public void theFriendsListShowsTheSharedCameraAndItsPermissionsChange() throws InterruptedException {
        ApiService api = ServerApiClient.getApiService();
        // The owner is signed in second, so the owner's session is the one in effect when the
        // friends screen opens.
        String friendToken = signedIn("friend.my@example.org");
        String ownerToken = signedIn("owner.my@example.org");
        // The owner shares camera CAM0200, named Garden, with the friend, using a helper from the
        // home tests.
        cn.sylato.home.ShareListTest.shareCamera(api, ownerToken, friendToken, "CAM0200", "Garden");

        MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
        ExpandableListView list = friends.findViewById(R.id.friend_lv);
        // One group is expected, for the one friend the camera was shared with.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);

        ExpandableListAdapter rows = list.getExpandableListAdapter();
        assertEquals(1, rows.getGroupCount());
        // Row views are built straight from the adapter, with a null convertView, so their texts
        // can be read without a laid-out list.
        View friend = rows.getGroupView(0, true, null, list);
        assertEquals("friend.my@example.org", ((TextView) friend.findViewById(R.id.id_tv)).getText().toString());
        View camera = rows.getChildView(0, 0, true, null, list);
        assertEquals("Garden", ((TextView) camera.findViewById(R.id.device_name_tv)).getText().toString());

        pause();
        camera.findViewById(R.id.share_out_permission_tv).performClick();
        // Robolectric records the started intent instead of launching the screen, so the test
        // builds the permissions screen from that intent itself.
        waitFor(() -> shadowOf(friends).peekNextStartedActivity() != null);
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertNotNull(next);
        MyFriendPermissionActivity permissions = Robolectric.buildActivity(MyFriendPermissionActivity.class, next).setup().get();
        ListView names = permissions.findViewById(R.id.permission_lv);
        // The cloud's six permissions, and the one the screen adds after them.
        waitFor(() -> names.getAdapter().getCount() == 7);
        assertEquals(7, names.getAdapter().getCount());
        pause();
        // The third permission ("Playback") is switched on; the change goes to the cloud at once.
        names.getAdapter().getView(2, null, names).findViewById(R.id.rl_permission_item).performClick();
        waitFor(() -> serverLog.toString().contains("v1/updateSharePermission -> 0"));

        // Switches the API context to the friend to read the granted permissions as the friend
        // sees them, then back to the owner.
        api.updateApiContextLoginInfo(friendToken, null);
        String granted = api.callGetDeviceListV2(new UbiaApiType_DeviceListV2Request()).blockingFirst().getData().infos.get(0).permissions;
        api.updateApiContextLoginInfo(ownerToken, null);
        assertEquals("1,2,3", granted);
    }

    @Test
    public void theHelpPageOpensTheHelpCentreInThePhonesLanguage() {
        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebHelpActivity.class).putExtra("title", "Help")).setup().get();
        // The path holds the phone's language, which is en under Robolectric's default locale.
        assertEquals("https://help.example.com/en?app=XegaPro", shadowOf(help.mWebview).getLastLoadedUrl());
        assertEquals("Help", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, help.findViewById(R.id.customer_ll).getVisibility());
    }

    @Test
    public void theHelpPagesFileFieldOpensThePictureChooser() {
        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebHelpActivity.class).putExtra("title", "Help")).setup().get();
        // A no-op callback and null parameters are enough; returning true means the page handled
        // the file request itself, and the next check expects a chooser intent to have been
        // started.
        assertTrue(help.mWebview.getWebChromeClient().onShowFileChooser(help.mWebview, uris -> { }, null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(help).getNextStartedActivity().getAction());
    }

    @Test
    public void aSettingChangedOnThePhoneGoesUpToTheCloudWhenTheScreenCloses() throws InterruptedException {
        signedIn("settings.my@example.org");
        ActivityController<MySettingActivity> screen = Robolectric.buildActivity(MySettingActivity.class).setup();
        CheckBox mute = screen.get().findViewById(R.id.mute_cb);
        // The expected value is taken before the click, which flips the checkbox.
        boolean muted = !mute.isChecked();
        mute.performClick();
        // Pausing and stopping the screen is what triggers the upload, which the test confirms
        // through the UpdateExtraInfo log line.
        screen.pause().stop();
        waitFor(() -> serverLog.toString().contains("UpdateExtraInfo -> 0"));

        // A fresh login returns extra_info_json as the server now stores it, so the check reads
        // the setting back from the cloud rather than from the phone.
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = "settings.my@example.org";
        login.password = "Secret123";
        String extra = ServerApiClient.getApiService().callLoginV3(login).blockingFirst().getData().extra_info_json;
        assertTrue(extra, extra.contains("\"live_slient\":" + muted));
    }
}
