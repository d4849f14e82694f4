package cn.sylato.start;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.sylato.login.LoginActivity;
import cn.sylato.splash.SplashActivity;

/**
 * The first start shows the privacy agreement; agreeing opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAgreeOpensLogin() {
        AppLauncher.startCloudServer();
        AppLauncher app = new AppLauncher();
        app.start();
        assertTrue(app.screen().toString(), app.screen().contains("[Agree]"));

        app.tap("Agree");

        assertTrue(app.current().getClass().getName(), app.current() instanceof LoginActivity);
    }

    @Test
    public void leavingTheSplashWithinItsSecondOpensNothing() {
        AppLauncher.startCloudServer();
        AppLauncher app = new AppLauncher();
        app.start();
        app.tap("Agree");

        // The next start waits a second on the splash; the user goes back before it ends.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().finish();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
