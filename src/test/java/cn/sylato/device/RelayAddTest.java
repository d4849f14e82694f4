package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.sylato.bean.LocalInfo;
import cn.sylato.device.ble.BleCameraInRange;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.relay.AddevConnectRelayBleActivity;
import cn.sylato.device.ui.relay.AddevRelaySellectTypeActivity;
import stubs.device.BleCamera;

/**
 * A relay router on a network cable, found over Bluetooth: the type page asks the router whether
 * its cable is in, the connect page binds it with the add token, and the router is named next.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayAddTest {

    private static Intent next(Activity page) throws InterruptedException {
        Intent[] next = new Intent[1];
        BleCameraInRange.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertNotNull(page.getClass().getSimpleName() + " went on", next[0]);
        return next[0];
    }

    @Test
    public void wiredRelayIsBoundOverBluetoothAndNamedNext() throws Exception {
        BleCamera router = new BleCamera("RLYWRD00000000000006", "admin", 100, false);
        BleCameraInRange.place(router, "00:11:22:33:44:06");
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList("RLYWRD") != null);
        BleManager.currDevice = BleManager.getBleDeviceFromList("RLYWRD");
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setCountry_code("de");
        home.setZoneId(8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRelaySellectTypeActivity.class)
                .putExtra("uid", "RLYWRD").putExtra("isBle", true).putExtra("isRelay", true).putExtra("local", home)
                .putExtra("devName", "Hall").putExtra("token", "WiReD999").putExtra("requestId", "r6");
        AddevRelaySellectTypeActivity type = Robolectric.buildActivity(AddevRelaySellectTypeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type.onClickLineConnect(null);

        Intent connect = next(type);
        assertEquals(AddevConnectRelayBleActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(true, connect.getBooleanExtra("isLineConnect", false));
        Activity connecting = Robolectric.buildActivity(AddevConnectRelayBleActivity.class, connect).setup().get();

        Intent name = next(connecting);
        assertEquals(AddevInfoNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals(router.uid, name.getStringExtra("uid"));
        assertEquals("WiReD", router.bindToken);
    }
}
