package cn.sylato.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sylato.login.LoginActivity;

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
}
