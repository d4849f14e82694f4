package cn.sylato.login;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sylato.manager.UserManager;
import cn.sylato.pay.activity.WebActivity;
import stubs.server.CloudServer;

/**
 * An app link opened while signed in: LinkHandlerActivity hands it to HandleLinkUtil, the cloud
 * says the coupon it names can be claimed, and the page of the link opens. Alone in its class:
 * ARouter opens pages through the Application of the first test run in the process.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @BeforeClass
    public static void startServer() {
        LoginJobsTest.startServer();
    }

    @AfterClass
    public static void restoreOutput() {
        LoginJobsTest.restoreOutput();
    }

    @Test
    public void anAppLinkToACouponOpensThePageItNames() throws ReflectiveOperationException {
        LoginJobsTest jobs = new LoginJobsTest();
        jobs.forgetEarlierApplication();
        LoginJobsTest.signUp("link@example.com", "Link1234");
        CloudServer.offerCoupon("C-7", 3);
        jobs.openLoginForm();
        jobs.logIn("link@example.com", "Link1234");

        jobs.app.open("https://eldania.com/app?event=coupon&jump_link="
                + Uri.encode("https://shop.eldania.com/claim?coupon_id=C-7"));
        for (int i = 0; i < 10 && !(jobs.app.current() instanceof WebActivity); i++) {
            jobs.app.settle();
        }

        assertTrue(jobs.app.current().getClass().getName(), jobs.app.current() instanceof WebActivity);
        String url = jobs.app.current().getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith("https://shop.eldania.com/claim?coupon_id=C-7&lang="));
        assertTrue(url, url.contains("&token=" + UserManager.getInstance().getUser().getUserToken() + "&"));
    }
}
