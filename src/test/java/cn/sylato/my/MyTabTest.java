/*
 * Robolectric tests that run the My tab's screens against a local cloud stub, which is started
 * once per class. Its console output is captured so the tests can wait on, and read, what the
 * server logged: call results, verification codes and removals. Most tests sign a fresh account in
 * through the stub's API and save its session where the screens read it. They then build an
 * activity, tap a view or call its handler, and poll with the main looper idled until a log line,
 * view or file shows the effect. Last, they ask the cloud again, by a new login or a list call, to
 * confirm the change was kept.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sylato.my.account.FaceAddActivity;
import cn.sylato.my.account.MyAccountActivity;
import cn.sylato.my.account.MyAccountActivityRemove;
import cn.sylato.my.notificaton.activity.NotificationSettingActivity;
import cn.sylato.my.notificaton.activity.PushTypeSettingActivity;
import cn.sylato.my.repository.MyViewModelFactory;
import cn.sylato.my.ui.AboutActivity;
import cn.sylato.my.ui.MyCheckNetActivity;
import cn.sylato.my.ui.MyCouponActivity;
import cn.sylato.my.ui.MyGuideActivity;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;
import stubs.server.CloudServer;

/**
 * The My tab's jobs as the user does them: the nickname and the account removal reach the cloud,
 * a camera's alert switch and the push type are kept by the cloud, about shows the version and
 * the app guide shows the guides again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Shared by every test in the class and never cleared, so log checks rely on each test using
     * its own account name, and lastCode takes the newest match.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Kept so stopServer can put the real console back.
     */
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // The redirect must come before the server starts, so that the stub's log lines land in
        // serverLog. Autoflush makes each line readable as soon as it is printed.
        System.setOut(new PrintStream(serverLog, true));
        // The stub's base URL becomes the app's API URL, so every ServerApiClient call in the
        // tests and screens reaches it.
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped before the console is restored, so any last log lines still go to
        // the buffer.
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * Robolectric gives each test a new Application, while the view model factories keep the one
     * they were first made with (on a phone there is one): dropping them lets the view models read
     * this test's saved session.
     */
    @Before
    public void forgetTheViewModelFactories() throws ReflectiveOperationException {
        // The fields are private statics, so setAccessible is needed, and set(null, …) clears them
        // with no instance; the next lookup then builds a new factory on this test's Application.
        Field mine = MyViewModelFactory.class.getDeclaredField("INSTANCE");
        mine.setAccessible(true);
        mine.set(null, null);
        Field android = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        android.setAccessible(true);
        android.set(null, null);
        // The double-tap guard's last tap (a static) is on the clock of an earlier test.
        Field lastTap = cn.sylato.util.UbiaUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // Zero puts the last recorded tap at the clock's start rather than at a time from an
        // earlier test.
        lastTap.set(null, 0L);
    }

    /**
     * Polls up to 200 times with 100 ms sleeps, about 20 seconds, and runs queued main-looper
     * tasks after each sleep so that callbacks posted by network threads are delivered. On timeout
     * it returns quietly and leaves the assertion that follows to fail. The final idle drains
     * tasks posted after the condition became true. An interrupt restores the flag and ends the
     * wait early.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock pass the app's double-tap guard before the next tap. */
    private static void pause() {
        // Advances the paused main looper's clock by five minutes and runs whatever becomes due,
        // such as countdowns and delayed posts, without sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    /** A new account signed in, its session kept where the screens read it. */
    private static String signedIn(String account) {
        // Registration and login go through the stub API with the fixed password Secret123, which
        // loginAgain and the removal check reuse. The token is saved under TOKEN and USER_NAME for
        // the screens and also set on the shared HttpClient, so direct API calls are signed in
        // too.
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, account, "Secret123");
        String token = CloudAccounts.login(api, account, "Secret123");
        ActivityHelper helper = new ActivityHelper(RuntimeEnvironment.getApplication());
        helper.saveConfig("TOKEN", token);
        helper.saveConfig("USER_NAME", account);
        HttpClient.getInstance().setToken(token, null);
        return token;
    }

    /**
     * A fresh login returns the account data as the cloud holds it, so tests read the nickname and
     * notice type from here rather than from the app's own state.
     */
    private static UbiaApiType_LoginV3ReplyData.Data loginAgain(String account) {
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = "Secret123";
        return ServerApiClient.getApiService().callLoginV3(login).blockingFirst().getData();
    }

    private static String lastCode(String account) {
        // Pattern.quote keeps the dots in the address literal. The loop keeps the last match, so
        // the newest code sent to the account wins, and the result is null if none was logged.
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(account) + ": (\\d+)").matcher(serverLog.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Collects texts depth-first in layout order, including buttons and check boxes since they are
     * TextViews. Visibility is checked only on the TextView itself, so children of a hidden group
     * are still visited.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void aNewNicknameReachesTheCloud() {
        signedIn("nick.my@example.org");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The pause moves the clock past the double-tap guard before the handler is called
        // directly with a null view.
        pause();
        account.onClickNickName(null);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_view)).setText("Porch keeper");
        input.findViewById(R.id.ok_btn).performClick();
        // Result 0 in the log means the update call succeeded, so the cloud can be asked for the
        // stored name.
        waitFor(() -> serverLog.toString().contains("updateUserInfo -> 0"));
        assertEquals("Porch keeper", loginAgain("nick.my@example.org").extra.get("display_name"));
        // The page shows the new nickname.
        TextView shown = account.findViewById(R.id.my_nickname_tv);
        // The label may be set after the server's reply is handled, so it is polled as well.
        waitFor(() -> "Porch keeper".contentEquals(shown.getText()));
        assertEquals("Porch keeper", shown.getText().toString());
    }

    @Test
    public void theAccountIsRemovedWithTheCodeTheCloudSent() {
        signedIn("remove.my@example.org");
        MyAccountActivityRemove remove = Robolectric.buildActivity(MyAccountActivityRemove.class).setup().get();
        View button = remove.findViewById(R.id.remove_btn);
        // The button is enabled after a three second countdown.
        waitFor(button::isEnabled);
        assertTrue(button.isEnabled());
        pause();
        // The handler is called directly with the now-enabled button.
        remove.removeAccount(button);
        // The dialog is found by its send-code view, so the wait ends only once the code-entry
        // dialog is the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_code) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edit_view)).setText(lastCode("remove.my@example.org"));
        pause();
        code.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> serverLog.toString().contains("account removed: remove.my@example.org"));
        // A null token from a login with the old password shows the account is gone from the
        // cloud.
        assertNull(CloudAccounts.login(ServerApiClient.getApiService(), "remove.my@example.org", "Secret123"));
        // After removal the app opens the login screen; the intent is read from the Application,
        // where the start was recorded.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("cn.sylato.login.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void aCamerasAlertsSwitchedOffAndThePushTypeAreKept() {
        signedIn("alerts.my@example.org");
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = "CAMALERT01";
        add.name = "Garden";
        // The camera is added in the cloud first, so the account has a device record whose alert
        // flag can be changed and listed.
        ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst();
        Device camera = new Device(RuntimeEnvironment.getApplication(), "CAMALERT01", "admin");
        camera.deviceInfo.nickName = "Garden";
        camera.deviceInfo.notice = 1;
        // The screen builds its rows from this static list, so it is replaced by the one camera
        // with alerts on (notice 1).
        DeviceManagerment.DeviceList.clear();
        DeviceManagerment.DeviceList.add(camera);

        ActivityController<NotificationSettingActivity> screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        // The push type row is for phones with Google's services; this one has none.
        assertEquals(View.GONE, screen.get().findViewById(R.id.setting_noti_rl).getVisibility());
        RecyclerView rows = screen.get().findViewById(R.id.deviceRecyclerView);
        waitFor(() -> texts(rows).contains("Garden"));
        // Row 0 is the only camera in the list.
        CheckBox alerts = rows.getChildAt(0).findViewById(R.id.checkbox_noti);
        assertTrue(alerts.isChecked());
        pause();
        alerts.performClick();
        // The in-memory flag drops to 0 once the switch is handled; the device list call then
        // shows that the cloud kept it off too.
        waitFor(() -> camera.deviceInfo.notice == 0);
        assertEquals(0, camera.deviceInfo.notice);
        assertEquals(Boolean.FALSE, ServerApiClient.getApiService().callGetDeviceListV2(new UbiaApiType_DeviceListV2Request())
                .blockingFirst().getData().infos.get(0).is_notice_enabled);

        PushTypeSettingActivity type = Robolectric.buildActivity(PushTypeSettingActivity.class).setup().get();
        pause();
        // Tapping this row is expected to set notice type 1 in the cloud, which the fresh login
        // then reads.
        type.findViewById(R.id.setting_call_rl).performClick();
        waitFor(() -> serverLog.toString().contains("ChangeNoticeType -> 0"));
        assertEquals(1, loginAgain("alerts.my@example.org").notice_type);
        // The static device list is cleared, so later tests do not see this camera.
        screen.destroy();
        DeviceManagerment.DeviceList.clear();
    }

    @Test
    public void aboutShowsTheVersionAndTheGuideCanBeSeenAgain() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version string comes from the build and is compared as an exact literal.
        assertEquals("v1.0.0.2611271736", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

        // The main guide is marked as seen first, so the final check proves the screen reset it.
        SharedPreferencesMaganger.setGuilded(RuntimeEnvironment.getApplication(), "GUIDE_MAIN");
        assertFalse(SharedPreferencesMaganger.isNeedGuile(RuntimeEnvironment.getApplication(), "GUIDE_MAIN"));
        MyGuideActivity guide = Robolectric.buildActivity(MyGuideActivity.class).setup().get();
        pause();
        guide.findViewById(R.id.guide_more_rl).performClick();
        // Confirming the dialog both closes the screen and clears the guided flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(SharedPreferencesMaganger.isNeedGuile(RuntimeEnvironment.getApplication(), "GUIDE_MAIN"));
    }

    private static String toastText() {
        // The text is read from the toast's view, so this works only for toasts that have one;
        // visible lines are joined with spaces.
        List<String> lines = texts(ShadowToast.getLatestToast().getView());
        return String.join(" ", lines);
    }

    @Test
    public void theCouponsTheOperatorGaveAreListed() {
        signedIn("coupon.my@example.org");
        // The 20 is expected to appear on the row as "20%".
        CloudServer.grantCoupon("coupon.my@example.org", "Spring offer", 20, 30);
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        RecyclerView rows = coupons.findViewById(R.id.recycler_view);
        waitFor(() -> texts(rows).contains("Spring offer"));
        // The message argument prints every listed text if the assertion fails.
        assertTrue(texts(rows).toString(), texts(rows).contains("Spring offer"));
        assertTrue(texts(rows).toString(), texts(rows).contains("20%"));
        // With at least one row, the empty-list view is hidden.
        assertEquals(View.GONE, coupons.findViewById(R.id.empty_view).getVisibility());
    }

    /** The phone's album as the media store shows it: one picture. */
    public static class Album extends ContentProvider {
        /**
         * Set by the test before the provider is registered; each query returns this file's path.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI, projection and selection, and returns one row: the picture's path
            // and a null orientation.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
            cursor.addRow(new Object[]{picture.getAbsolutePath(), null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing, since the screens only read from the album.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aFacePhotoPickedFromTheAlbumIsUploaded() throws IOException {
        signedIn("face.my@example.org");
        // USER_UUID names the files the photo is kept under, face-uuid and then face-uuid.jpg.
        new ActivityHelper(RuntimeEnvironment.getApplication()).saveConfig("USER_UUID", "face-uuid");
        Album.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(Album.picture)) {
            // A real 40×40 JPEG is written, so the screen has an image it can decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers Album under the media store's authority, so the result URI below resolves to
        // it.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);

        FaceAddActivity face = Robolectric.buildActivity(FaceAddActivity.class).setup().get();
        pause();
        // Upload with no photo chosen is refused.
        face.findViewById(R.id.add_face_btn).performClick();
        assertEquals(face.getString(R.string.my_face_phone_empty), toastText());
        face.findViewById(R.id.add_phone_btn).performClick();
        pause();
        face.openSysAlbum(null);
        Intent pick = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Album answers any URI, so the result only has to carry a media-store content URI.
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face-uuid");
        // The copy named after the uuid appears once the pick is handled, and only then is the
        // upload button tapped.
        waitFor(kept::exists);
        pause();
        face.findViewById(R.id.add_face_btn).performClick();
        // The screen finishes after a successful upload, which is the signal the wait uses.
        waitFor(face::isFinishing);
        assertTrue(face.isFinishing());
        assertEquals(face.getString(R.string.my_account_upload_success), toastText());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "face-uuid.jpg").length() > 0);
    }

    @Test
    public void anAccountPhotoPickedFromTheAlbumIsUploaded() {
        signedIn("photo.my@example.org");
        new ActivityHelper(RuntimeEnvironment.getApplication()).saveConfig("USER_UUID", "photo-uuid");
        Robolectric.setupContentProvider(cn.sylato.start.AppLauncher.PhoneMediaStore.class, MediaStore.AUTHORITY);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The screen creates this directory at start; the pick comes after it exists.
        waitFor(() -> new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/XegaPro/temp").exists());
        pause();
        account.openSysAlbum(null);
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(cn.sylato.start.AppLauncher.albumPicture("me.jpg", null)));
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo-uuid.jpg");
        waitFor(kept::exists);
        assertTrue(kept.length() > 0);
        assertEquals(account.getString(R.string.my_account_upload_success), toastText());
    }

    @Test
    public void theNetworkCheckShowsAResultForEachServer() {
        MyCheckNetActivity check = Robolectric.buildActivity(MyCheckNetActivity.class).setup().get();
        int[] spinners = {R.id.pb1, R.id.pb2, R.id.pb3, R.id.pb4, R.id.pb5, R.id.pb6, R.id.pb7, R.id.pb8, R.id.pb9, R.id.pb10, R.id.pb11};
        // The eleventh spinner is waited on as the sign that the checks are done; the loop below
        // then confirms that every row stopped.
        waitFor(() -> check.findViewById(R.id.pb11).getVisibility() == View.GONE);
        // The phone's country comes from the cloud; each server's row then stops spinning.
        assertTrue(serverLog.toString().contains("v1/ip2region -> 0"));
        for (int spinner : spinners) {
            assertEquals(View.GONE, check.findViewById(spinner).getVisibility());
        }
        // The cloud server answered: the row shows how long it took.
        assertTrue(((TextView) check.findViewById(R.id.textView_11)).getText().toString().matches("\\d+ms"));
    }
}
