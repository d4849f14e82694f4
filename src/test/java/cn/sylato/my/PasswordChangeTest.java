/*
 * Robolectric tests of the password-change screen against the cloud stub. Accounts are registered
 * and logged in with the hashed form from sent(), while the screen gets the plain current password
 * in its config. Two tests fill the three fields and call the handler, then check which hashed
 * password the cloud accepts at login. The third presses down on the button while the keyboard is
 * up.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import cn.sylato.my.account.AccountPasswordActivity;
import cn.sylato.util.ActivityHelper;
import stubs.server.CloudServer;

/**
 * Changing the account password on the My tab: the cloud takes the new password; a wrong current
 * password or a weak new one is refused on the phone and the password stays.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    /**
     * Buffers the stub's console output for the class; registration reads it through
     * CloudAccounts.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // The console is redirected before the server starts, so the stub's lines reach serverLog.
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped before the real console is restored.
        CloudServer.stop();
        System.setOut(stdout);
    }

    /** A password as the app's registration and login send it (the change-password call sends it in clear). */
    private static String sent(String password) {
        // HMAC-SHA1 of the password, Base64-encoded, then passed through HttpClient's
        // get_replace_str; the cloud stores this form, so every login check here must use it.
        return HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
    }

    private static AccountPasswordActivity signedIn(String account, String password) {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, account, sent(password));
        String token = CloudAccounts.login(api, account, sent(password));
        // The config is written after setup, so the screen must read TOKEN and the plain
        // USER_PASSWORD when the button is tapped, not when it is created.
        AccountPasswordActivity activity = Robolectric.buildActivity(AccountPasswordActivity.class).setup().get();
        ActivityHelper helper = new ActivityHelper(activity);
        helper.saveConfig("TOKEN", token);
        helper.saveConfig("USER_PASSWORD", password);
        return activity;
    }

    private static void type(AccountPasswordActivity activity, String now, String next, String confirm) {
        ((EditText) activity.findViewById(R.id.old_pwd_et)).setText(now);
        ((EditText) activity.findViewById(R.id.new_pwd_et)).setText(next);
        ((EditText) activity.findViewById(R.id.confirm_pwd_et)).setText(confirm);
        // Calling the handler directly with the button skips the double-tap guard.
        activity.modifyPassword(activity.findViewById(R.id.modify_btn));
    }

    @Test
    public void theCloudTakesTheNewPassword() throws InterruptedException {
        AccountPasswordActivity activity = signedIn("password.owner@example.org", "Secret123");
        type(activity, "Secret123", "Better4567", "Better4567");
        ApiService api = ServerApiClient.getApiService();
        // Polls up to 50 times, about 5 seconds, idling the main looper each time so the reply is
        // handled, until a login with the new password succeeds.
        for (int i = 0; i < 50 && CloudAccounts.login(api, "password.owner@example.org", sent("Better4567")) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(CloudAccounts.login(api, "password.owner@example.org", sent("Better4567")));
        // The old password must now fail, which shows the password was replaced rather than added.
        assertNull(CloudAccounts.login(api, "password.owner@example.org", sent("Secret123")));
    }

    @Test
    public void aWrongCurrentPasswordOrAWeakNewOneIsRefusedOnThePhone() throws InterruptedException {
        AccountPasswordActivity activity = signedIn("password.second@example.org", "Secret123");
        TextView tips = activity.findViewById(R.id.tv_password_tips);

        // Each case fails a different check: a wrong current password, no uppercase letter, and a
        // mismatched confirmation. The tips label shows that check's message.
        type(activity, "Secret999", "Better4567", "Better4567");
        assertEquals(activity.getString(R.string.password_now_error), tips.getText().toString());

        type(activity, "Secret123", "betterpassword", "betterpassword");
        assertEquals(activity.getString(R.string.login_password_must_contain_uppercase), tips.getText().toString());

        type(activity, "Secret123", "Better4567", "Better4568");
        assertEquals(activity.getString(R.string.password_confirm_password_toast), tips.getText().toString());

        // The short wait and idle let any request that was sent finish before the old password is
        // checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CloudAccounts.login(ServerApiClient.getApiService(), "password.second@example.org", sent("Secret123")));
    }

    @Test
    public void tappingTheButtonBesideTheFocusedFieldHidesTheKeyboard() {
        AccountPasswordActivity activity = Robolectric.buildActivity(AccountPasswordActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.old_pwd_et);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(field, 0);

        View button = activity.findViewById(R.id.modify_btn);
        // The down event is placed one pixel inside the button's top-left corner and sent through
        // the decor view, as a real touch would be, before the keyboard's state is checked.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
