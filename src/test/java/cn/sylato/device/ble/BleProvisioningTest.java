package cn.sylato.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.cysatec.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import cn.sylato.bean.LocalInfo;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.relay.AddevConnectRelayBleActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import stubs.device.BleCamera;

/**
 * Adding a relay router over Bluetooth: the phone finds it by its advertisement, links to its
 * GATT service, reads its full UID back, hands it the Wi-Fi and asks for the bind result; a router
 * that drops every link ends the add on the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class BleProvisioningTest {

    private static Intent openRelayPage(BleCamera camera, String address) throws InterruptedException {
        BleCameraInRange.place(camera, address);
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList(camera.uid.substring(0, 6)) != null);
        Device found = BleManager.getBleDeviceFromList(camera.uid.substring(0, 6));
        assertNotNull("the router's advertisement was scanned", found);
        assertEquals(Device.BLE_TYPE_GATT, found.bleType);
        BleManager.currDevice = found;
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setCountry_code("de");
        home.setZoneId(8);
        return new Intent(RuntimeEnvironment.getApplication(), AddevConnectRelayBleActivity.class)
                .putExtra("uid", found.getUid()).putExtra("isBle", true).putExtra("local", home)
                .putExtra("devName", "Hall").putExtra("token", "AbCdE123").putExtra("requestId", "r1")
                .putExtra("ssidStr", "HomeWifi").putExtra("key", "wifi-pass");
    }

    @Test
    public void relayFoundOverBluetoothGetsTheWifiAndIsNamedNext() throws Exception {
        BleCamera router = new BleCamera("RLYBLE00000000000001", "admin", 100, false);
        router.networksInRange.put("HomeWifi", "wifi-pass");
        Activity page = Robolectric.buildActivity(AddevConnectRelayBleActivity.class,
                openRelayPage(router, "00:11:22:33:44:01")).setup().get();

        Intent[] next = new Intent[1];
        BleCameraInRange.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertNotNull("the page went on", next[0]);
        assertEquals(AddevInfoNameActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("the full UID was read back", router.uid, next[0].getStringExtra("uid"));
        assertEquals("HomeWifi", router.wifiSsid);
        assertEquals("wifi-pass", router.wifiPassword);
        assertEquals("AbCdE", router.bindToken);
    }

    @Test
    public void relayThatDropsEveryLinkEndsOnTheResultPage() throws Exception {
        BleCamera router = new BleCamera("RLYOFF00000000000002", "admin", 100, false);
        router.refuseConnections = true;
        Activity page = Robolectric.buildActivity(AddevConnectRelayBleActivity.class,
                openRelayPage(router, "00:11:22:33:44:02")).setup().get();

        Intent[] next = new Intent[1];
        BleCameraInRange.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertNotNull("the page gave up", next[0]);
        assertEquals(AddevResultTimeOutActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(null, router.wifiSsid);
    }
}
