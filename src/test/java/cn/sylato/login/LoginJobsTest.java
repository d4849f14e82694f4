package cn.sylato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sylato.start.AppLauncher;
import cn.sylato.login.register.RegisterNameMvActivity;
import cn.sylato.login.resetpassword.ResetPasswordMvActivity;

import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

/**
 * The start area's jobs, each from the program's start against the cloud server replacement:
 * register with an email (the picture code read from the server's log) and log in; a wrong
 * password and an empty field refused; a password reset, then a log in with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    final AppLauncher app = new AppLauncher();

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                serverLog.write(b);
                stdout.write(b);
            }
        }, true));
        AppLauncher.startCloudServer();
    }

    /**
     * The login view model factory keeps the first Application it was given; under Robolectric
     * each test has a new one, so the factory forgets the old one.
     */
    @Before
    public void forgetEarlierApplication() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = cn.sylato.login.repository.LoginViewModelFactory.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @AfterClass
    public static void restoreOutput() {
        System.setOut(stdout);
    }

    /** The last code the server logged under this label for the account. */
    private static String logged(String label, String account) {
        Matcher m = Pattern.compile(label + " for " + Pattern.quote(account) + ": (\\d+)").matcher(serverLog.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private void tap(String text) {
        app.tap(text);
    }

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

    /** Types into the field of the screen in front that shows this hint. */
    private void type(String hint, String text) {
        field(app.current().getWindow().getDecorView(), hint).setText(text);
        // The bound buttons follow the text on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Start, agree to the privacy agreement, and the login form of the country the server found. */
    void openLoginForm() {
        app.start();
        tap("Agree");
        LoginViewModel login = ((LoginActivity) app.current()).getViewModel();
        for (int i = 0; i < 100 && login.countryName.get().isEmpty(); i++) {
            app.settle();
        }
        // A saved last user opens the form at once; else Next leaves the country step.
        if (!app.screen().contains("[Log in]")) {
            tap("Next");
        }
    }

    /** Registers through the register screens; they close back to the login screen, filled in. */
    private void register(String account, String password) {
        tap("Create an account");
        type("Please enter your email", account);
        tap("I have read and agree to the User Agreement and Privacy Policy");
        tap("Next");
        type("Password", password);
        type("Repeat the password", password);
        type("Verification code", logged("captcha", account));
        tap("Register");
        tap("OK");
    }

    /** An account made straight on the server, in the region (E2) of the country it names. */
    static void signUp(String account, String password) {
        ApiService api = ServerApiClient.getApiService();
        String token = api.callGetTemporaryToken(new UbiaApiType_GetTemporaryTokenRequest()).blockingFirst().getData().token;
        UbiaApiType_SendCodeRequest send = new UbiaApiType_SendCodeRequest();
        send.account = account;
        send.token = token;
        send.type = 1L;
        api.callSendCode(send).blockingFirst();
        UbiaApiType_ValidCodeRequest valid = new UbiaApiType_ValidCodeRequest();
        valid.account = account;
        valid.token = token;
        valid.code = logged("verification code", account);
        api.callValidCode(valid).blockingFirst();
        UbiaApiType_RegisterV2Request reg = new UbiaApiType_RegisterV2Request();
        reg.account = account;
        reg.password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password, ""))));
        reg.lbs_code = "E2";
        assertEquals(0, api.callRegisterV2(reg).blockingFirst().getCode());
    }

    void logIn(String account, String password) {
        type("Please enter your email", account);
        type("Password", password);
        int asked = serverLog.toString().split("LoginV3 -> ", -1).length;
        tap("Log in");
        // The account check comes first; the login itself follows its reply.
        for (int i = 0; i < 20 && serverLog.toString().split("LoginV3 -> ", -1).length == asked; i++) {
            app.settle();
        }
        // Then the main screen opens, or a dialog shows the refusal.
        for (int i = 0; i < 20 && app.current() instanceof LoginActivity && !app.screen().contains("dialog:"); i++) {
            app.settle();
        }
    }

    private String shownText() {
        return String.join(" | ", app.screen());
    }

    @Test
    public void registerWithEmailThenLogIn() {
        openLoginForm();
        register("new@example.com", "Secret123");
        assertTrue(serverLog.toString().contains("registered new@example.com"));
        LoginActivity login = (LoginActivity) app.current();

        logIn("new@example.com", "Secret123");

        assertTrue(serverLog.toString().contains("LoginV3 -> 0"));
        assertEquals(Integer.valueOf(0), login.getViewModel().gotoMainLevelData.getValue());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndEmptyFieldsCallNothing() {
        signUp("wrong@example.com", "Right123");
        openLoginForm();
        LoginActivity login = (LoginActivity) app.current();

        logIn("wrong@example.com", "Wrong123");
        assertTrue(serverLog.toString().contains("LoginV3 -> 20005 wrong password"));
        assertTrue(shownText(), shownText().contains("Wrong password"));
        assertFalse(login.isFinishing());

        int before = serverLog.size();
        type("Password", "");
        tap("Log in");
        login.getViewModel().login();
        app.settle();
        assertEquals(serverLog.toString().substring(before), before, serverLog.size());
        assertEquals("Please enter your account",
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(cn.sylato.UBell.R.id.tv_text)).getText().toString());
    }

    @Test
    public void tooManyWrongPasswordsWaitTheTimeTheCloudGives() {
        signUp("locked@example.com", "Right123");
        openLoginForm();
        for (int i = 0; i < 5; i++) {
            logIn("locked@example.com", "Wrong123");
            tap("OK");
        }
        logIn("locked@example.com", "Wrong123");
        assertTrue(serverLog.toString().contains("LoginV3 -> 20012"));

        // Seconds later the login button still counts down the cloud's wait (60 s), not a 3 s one.
        Matcher left = Pattern.compile("\\[(\\d+)\\]").matcher(shownText());
        assertTrue(shownText(), left.find() && Integer.parseInt(left.group(1)) > 3);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        signUp("reset@example.com", "Before123");
        openLoginForm();
        tap("Forgot password?");
        type("Please enter your email", "reset@example.com");
        tap("Send code");
        type("Verification code", logged("verification code", "reset@example.com"));
        tap("Next");
        assertTrue(app.current() instanceof ResetPasswordMvActivity);
        type("New password", "After1234");
        type("Repeat the password", "After1234");
        tap("Done");
        assertTrue(serverLog.toString().contains("password reset for reset@example.com"));
        tap("OK");

        LoginActivity login = (LoginActivity) app.current();
        logIn("reset@example.com", "After1234");
        assertEquals(Integer.valueOf(0), login.getViewModel().gotoMainLevelData.getValue());
    }

    @Test
    public void aResetThatCannotReachTheCloudStaysOnTheResetScreen() {
        signUp("offline@example.com", "Before123");
        openLoginForm();
        tap("Forgot password?");
        type("Please enter your email", "offline@example.com");
        tap("Send code");
        type("Verification code", logged("verification code", "offline@example.com"));
        tap("Next");
        type("New password", "After1234");
        type("Repeat the password", "After1234");
        // the phone loses its way to the cloud
        ServerApiClient.setServiceApiUrl("http://127.0.0.1:1");
        try {
            tap("Done");
            app.settle();
        } finally {
            ServerApiClient.setServiceApiUrl(System.getProperty("cloud.server.url"));
        }
        assertTrue(app.current() instanceof ResetPasswordMvActivity);
        assertFalse(shownText(), shownText().contains("dialog:"));
    }

    @Test
    public void registerRefusesWithoutTheAgreementAndAWeakPassword() {
        openLoginForm();
        tap("Create an account");
        type("Please enter your email", "weak@example.com");
        tap("Next");
        assertFalse(serverLog.toString().contains("captcha for weak@example.com"));
        assertTrue(app.current() instanceof RegisterNameMvActivity);

        tap("I have read and agree to the User Agreement and Privacy Policy");
        tap("Next");
        type("Password", "secret123");
        type("Repeat the password", "secret123");
        type("Verification code", logged("captcha", "weak@example.com"));
        tap("Register");

        assertFalse(serverLog.toString().contains("registered weak@example.com"));
        assertTrue(shownText(), shownText().contains("The password must contain an uppercase letter"));
    }
}
