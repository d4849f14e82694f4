/*
 * Drives the relay add page and the offline Wi-Fi page against BleCamera stubs that
 * BleCameraInRange puts in range. Each scenario places a stub at its own address and waits until
 * BleManager's scan list holds it under the first six characters of its UID. It then stores that
 * entry in the static BleManager.currDevice and only after that builds the page, so the page
 * starts with the device already chosen. Results are checked on both sides: the dialog or next
 * activity the page leaves on the host, and the Wi-Fi name, password and bind token the stub
 * recorded.
 */
package cn.sylato.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.sylato.bean.LocalInfo;
import cn.sylato.device.R;
import cn.sylato.device.ui.config.OfflineWifiPasswordActivity;
import cn.sylato.device.ui.relay.AddevConnectRelayBleActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import stubs.device.BleCamera;

/**
 * Adding a relay router over Bluetooth: the phone finds it by its advertisement, links to its
 * GATT service, reads its full UID back, hands it the Wi-Fi and asks for the bind result (the page
 * then says it was added); a router
 * that drops every link ends the add on the result page. An offline camera takes its new Wi-Fi over
 * Bluetooth only when it is encrypted with its own password.
 */
@RunWith(RobolectricTestRunner.class)
public class BleProvisioningTest {

    /**
     * Makes one stub reachable and returns the intent that opens the relay page for it. The caller
     * builds the activity from this intent, so BleManager.currDevice must already be set when this
     * returns.
     */
    private static Intent openRelayPage(BleCamera camera, String address) throws InterruptedException {
        BleCameraInRange.place(camera, address);
        // The scan list is looked up by the UID's first six characters, so for
        // "RLYBLE00000000000001" the key is "RLYBLE". Stubs in one run must differ within their
        // first six characters, or a lookup can return an earlier stub.
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList(camera.uid.substring(0, 6)) != null);
        Device found = BleManager.getBleDeviceFromList(camera.uid.substring(0, 6));
        assertNotNull("the router's advertisement was scanned", found);
        // The relay path is only exercised for a GATT advertisement; any other type fails here,
        // before a page is built.
        assertEquals(Device.BLE_TYPE_GATT, found.bleType);
        // This is a static field, so it keeps whatever the last test set. Each test assigns it
        // before building its page.
        BleManager.currDevice = found;
        // The place the page adds the router to: id 1, country "de", zone 8, handed over as the
        // "local" extra.
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setCountry_code("de");
        home.setZoneId(8);
        // The "token" extra is "AbCdE123", but the router is expected to keep only its first five
        // characters, "AbCdE" (see the bindToken assertion). The ssid and key extras match the
        // network the first scenario puts in the router's range.
        return new Intent(RuntimeEnvironment.getApplication(), AddevConnectRelayBleActivity.class)
                .putExtra("uid", found.getUid()).putExtra("isBle", true).putExtra("local", home)
                .putExtra("devName", "Hall").putExtra("token", "AbCdE123").putExtra("requestId", "r1")
                .putExtra("ssidStr", "HomeWifi").putExtra("key", "wifi-pass");
    }

    @Test
    public void relayFoundOverBluetoothGetsTheWifiAndIsAdded() throws Exception {
        BleCamera router = new BleCamera("RLYBLE00000000000001", "admin", 100, false);
        // The stub joins HomeWifi only with this password, so the success dialog also shows that
        // the page passed the key through unchanged.
        router.networksInRange.put("HomeWifi", "wifi-pass");
        AddevConnectRelayBleActivity page = Robolectric.buildActivity(AddevConnectRelayBleActivity.class,
                openRelayPage(router, "00:11:22:33:44:01")).setup().get();

        // Polls until the latest dialog is showing and contains the text, and gives up silently
        // when the wait ends. The assertion that follows is what fails if it never showed.
        BleCameraInRange.waitFor(() -> dialogShows("Congratulations"));
        assertTrue("the page says the router was added", dialogShows("Congratulations"));
        // selectUidStr must hold the full 20-character UID, not the six-character prefix the scan
        // matched on.
        assertEquals("the full UID was read back", router.uid, page.getViewModel().selectUidStr);
        assertEquals("HomeWifi", router.wifiSsid);
        assertEquals("wifi-pass", router.wifiPassword);
        // "AbCdE" is the first five characters of the "AbCdE123" token extra.
        assertEquals("AbCdE", router.bindToken);
    }

    @Test
    public void relayThatDropsEveryLinkEndsOnTheResultPage() throws Exception {
        BleCamera router = new BleCamera("RLYOFF00000000000002", "admin", 100, false);
        // The stub drops every connection attempt, so the page can only give up; nothing is ever
        // written to it.
        router.refuseConnections = true;
        Activity page = Robolectric.buildActivity(AddevConnectRelayBleActivity.class,
                openRelayPage(router, "00:11:22:33:44:02")).setup().get();

        // A one-element array lets the lambda below keep the started intent, since a local
        // variable captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment inside the
        // condition is the only place that intent is kept.
        BleCameraInRange.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertNotNull("the page gave up", next[0]);
        assertEquals(AddevResultTimeOutActivity.class.getName(), next[0].getComponent().getClassName());
        // The stub never received a Wi-Fi name, so the give-up happened before any provisioning
        // write.
        assertEquals(null, router.wifiSsid);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string.
     * contentEquals compares the characters of any CharSequence, so styled text still matches,
     * while a partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the most recently created dialog is checked, and only while it is showing. A dismissed
     * or older dialog with the same text does not count.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static OfflineWifiPasswordActivity sendOfflineWifi(BleCamera camera, String address, String appPassword)
            throws InterruptedException {
        // Uses "new-pass-1" as the Wi-Fi password typed into both password fields.
        return sendOfflineWifi(camera, address, appPassword, "new-pass-1");
    }

    /**
     * Places the stub, selects it as the current BLE device and registers a Device under the
     * camera's UID with appPassword. It then opens the offline Wi-Fi page, types the network name
     * "NewWifi" and the password twice, and presses Next. The page is returned without waiting for
     * the result.
     */
    private static OfflineWifiPasswordActivity sendOfflineWifi(BleCamera camera, String address, String appPassword,
            String wifiPassword) throws InterruptedException {
        BleCameraInRange.place(camera, address);
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList(camera.uid.substring(0, 6)) != null);
        BleManager.currDevice = BleManager.getBleDeviceFromList(camera.uid.substring(0, 6));
        // The password given here is the one the page has for the camera. The scenarios vary it
        // against the stub's own password to make encryption succeed or fail.
        DeviceManagerment.addNewAddDeviceToList(new Device(RuntimeEnvironment.getApplication(), camera.uid, appPassword));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineWifiPasswordActivity.class)
                .putExtra("isBle", true).putExtra("is4G", false).putExtra("uid", camera.uid);
        OfflineWifiPasswordActivity page = Robolectric.buildActivity(OfflineWifiPasswordActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edtSSID)).setText("NewWifi");
        ((EditText) page.findViewById(R.id.edit_key)).setText(wifiPassword);
        ((EditText) page.findViewById(R.id.edt_key_confirm)).setText(wifiPassword);
        // Advances the host clock one second on the main looper, so work the page posted during
        // setup and while the fields changed runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The click handler is called directly with a null view; the page reads the typed fields
        // itself.
        page.onClickGoNext(null);
        return page;
    }

    /**
     * Waits (at most ~20 s) with the host's clock going no faster than the real one: the page gives
     * the send 30 s by the host's clock, while the link is opened on a thread that runs in real time.
     */
    private static void waitInRealTime(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms host time plus 100 ms real sleep, about 20 s of each. The
        // loop leaves as soon as the condition holds, and the condition is checked before every
        // round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Runs whatever is already due on the main looper without moving the clock, so a dialog
        // posted during the last sleep is showing before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineCameraTakesTheEncryptedWifiOnlyWithItsPassword() throws Exception {
        BleCamera camera = new BleCamera("OFFCAM00000000000003", "cam-pass-1", 3, false);
        // The page's password for this camera matches the stub's own "cam-pass-1", so the camera
        // can read what the page encrypted.
        sendOfflineWifi(camera, "00:11:22:33:44:03", "cam-pass-1");
        waitInRealTime(() -> dialogShows("Wi-Fi reset successful"));
        assertTrue(dialogShows("Wi-Fi reset successful"));
        assertEquals("NewWifi", camera.wifiSsid);
        assertEquals("new-pass-1", camera.wifiPassword);
        // Dismissing the success dialog makes sure the next dialogShows check sees the second
        // exchange's dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // "OFFCBM" differs from the first stub's "OFFCAM" in its six-character prefix, so the scan
        // lookup finds this stub and not the one still in range from above.
        BleCamera other = new BleCamera("OFFCBM00000000000004", "its-own-pass", 3, false);
        // The page still uses "cam-pass-1", while this stub only accepts "its-own-pass". The stub
        // must refuse the Wi-Fi, and its wifiSsid stays null.
        sendOfflineWifi(other, "00:11:22:33:44:04", "cam-pass-1");
        waitInRealTime(() -> dialogShows("Wi-Fi connection failed"));
        assertTrue(dialogShows("Wi-Fi connection failed"));
        assertEquals(null, other.wifiSsid);
    }

    @Test
    public void offlineCameraTakesAWifiPasswordWithAccents() throws Exception {
        BleCamera camera = new BleCamera("OFFCCM00000000000005", "cam-pass-1", 3, false);
        // A password with non-ASCII letters must arrive at the stub character for character, which
        // the final assertion checks.
        sendOfflineWifi(camera, "00:11:22:33:44:05", "cam-pass-1", "Grüße-aus-Köln");
        waitInRealTime(() -> dialogShows("Wi-Fi reset successful"));
        assertEquals("NewWifi", camera.wifiSsid);
        assertEquals("Grüße-aus-Köln", camera.wifiPassword);
    }

}
