package com.http.intercepter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.ServerApiClient;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_PushChannelUpdateV4Req;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.User;
import cn.sylato.manager.UserManager;
import stubs.server.CloudServer;

/**
 * When the cloud says the session has expired, the page in front asks the user to log in again,
 * and OK signs the user out and drops the links to the cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws InterruptedException {
        ServerApiClient.setServiceApiUrl(CloudServer.start());
        BaseSingleActivity activity = Robolectric.buildActivity(BaseSingleActivity.class).setup().get();
        User user = UserManager.getInstance().getUser();
        user.setUserName("gone@example.org");
        user.setUserToken("token-the-cloud-forgot");
        ApiService api = ServerApiClient.getApiService();
        api.updateApiContextLoginInfo(user.getUserToken(), "uuid-1");
        P4PCamera.register("EXPIRY01", "secret");
        Device camera = new Device(RuntimeEnvironment.getApplication(), "EXPIRY01", "secret");
        camera.startClient(false, false);
        for (int i = 0; i < 50 && !camera.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue(camera.isConnected());
        DeviceManagerment.DeviceList.add(camera);

        try {
            api.callPushChannelUpdateV4(new UbiaApiType_PushChannelUpdateV4Req()).blockingFirst();
        } catch (RuntimeException refused) {
            // the call itself fails; the interceptor has seen the reply
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.login_fail),
                ((TextView) dialog.findViewById(R.id.tv_view)).getText().toString());

        dialog.findViewById(R.id.ok_btn).performClick();
        for (int i = 0; i < 50 && user.isLogin(); i++) {
            Thread.sleep(100);
        }
        assertFalse(user.isLogin());
        for (int i = 0; i < 50 && camera.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertFalse(camera.isConnected());
    }
}
