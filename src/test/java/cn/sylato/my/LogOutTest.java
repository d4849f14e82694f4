/*
 * Drives the whole app through AppLauncher, from start to logout. The account is registered
 * directly on the server in region E2, with the password already hashed. The test then taps
 * through the privacy agreement, the login form, the Me tab and Log out. It passes only if
 * LoginActivity is in front again and the server logged a logout with code 0. System.out is teed,
 * so each byte goes both to serverLog and to the real console.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.http.Base64;
import com.http.HttpClient;
import com.http.hmac_sha1;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import cn.sylato.home.activity.MainActivity;
import cn.sylato.login.LoginActivity;
import cn.sylato.start.AppLauncher;

/** From the program's start: log in, Me, Log out, OK: the session ends and the login form shows. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        // Each byte is copied to both streams; autoflush is on so the log is readable as soon as a
        // line is printed.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                serverLog.write(b);
                stdout.write(b);
            }
        }, true));
        AppLauncher.startCloudServer();
    }

    @AfterClass
    public static void restoreOutput() {
        System.setOut(stdout);
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLoginForm() {
        // The login form sends the password hashed, as the register page does.
        String password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1("Secret123", ""))));
        // Registered in region E2, the region the login form will use for this phone.
        CloudAccounts.register(com.http.ServerApiClient.getApiService(), serverLog, "leave.my@example.org", password, "E2");
        AppLauncher app = new AppLauncher();
        app.start();
        app.tap("Agree");
        // After Agree the app shows either the login form directly or the country step first; up
        // to 20 settles are allowed for either button to appear.
        for (int i = 0; i < 20 && !app.screen().contains("[Log in]") && !app.screen().contains("[Next]"); i++) {
            app.settle();
        }
        // Only the country step lacks the Log in button, and Next leaves it.
        if (!app.screen().contains("[Log in]")) {
            app.tap("Next");
        }
        app.type("Please enter your email", "leave.my@example.org");
        app.type("Password", "Secret123");
        app.tap("Log in");
        // The login waits on server replies, so up to 10 settles are allowed before MainActivity
        // must be in front.
        for (int i = 0; i < 10 && !(app.current() instanceof MainActivity); i++) {
            app.settle();
        }
        assertTrue(app.current().getClass().getName(), app.current() instanceof MainActivity);
        app.tap("Me");
        // If a dialog with Cancel covers the Me tab, it is dismissed so Log out can be tapped.
        if (app.screen().contains("[Cancel]")) {
            app.tap("Cancel");
        }
        app.tap("Log out");
        app.tap("OK");
        for (int i = 0; i < 10 && !(app.current() instanceof LoginActivity); i++) {
            app.settle();
        }
        assertEquals(LoginActivity.class, app.current().getClass());
        // The log line shows the server answered the logout call with code 0.
        assertTrue(serverLog.toString().contains("v1/logout -> 0"));
    }
}
