/*
 * Runs three relay flows against Bluetooth devices placed in range by BleCameraInRange. The wired
 * flow taps line connect on the type page, follows the started intent into the connect page and
 * waits for a Congratulations dialog. It then checks the selected uid and the token the router
 * holds. The second flow stops the type page while it waits for a cable answer and checks that the
 * page moves on after it restarts. The third registers a relay and has the QR page add a Bluetooth
 * camera to it.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.sylato.bean.LocalInfo;
import cn.sylato.device.ble.BleCameraInRange;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.relay.AddevConnectRelayBleActivity;
import cn.sylato.device.ui.relay.AddevRelayQrCodeActivity;
import cn.sylato.device.ui.relay.AddevRelaySellectTypeActivity;
import com.sylato.p4p.P4PCamera;

import stubs.device.BleCamera;

/**
 * A relay router on a network cable, found over Bluetooth: the type page asks the router whether
 * its cable is in, the connect page binds it with the add token, and says the router was added.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayAddTest {

    /**
     * Polls the page's started-activity queue through BleCameraInRange.waitFor until an intent
     * appears, for about 20 s at most. The one-element array lets the lambda hand the intent out.
     * getNextStartedActivity takes the intent off the queue, so each call returns the next one.
     */
    private static Intent next(Activity page) throws InterruptedException {
        Intent[] next = new Intent[1];
        BleCameraInRange.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertNotNull(page.getClass().getSimpleName() + " went on", next[0]);
        return next[0];
    }

    /**
     * True only while the latest dialog is showing and contains a text view whose text equals
     * Congratulations.
     */
    private static boolean congratulates() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "Congratulations");
    }

    /**
     * Depth-first search of the view tree. The loop condition also checks that the view is a
     * group, so a leaf runs no rounds.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wiredRelayIsBoundOverBluetoothAndAdded() throws Exception {
        // Only the first six characters of the uid are used to find the device in the scan list.
        BleCamera router = new BleCamera("RLYWRD00000000000006", "admin", 100, false);
        BleCameraInRange.place(router, "00:11:22:33:44:06");
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList("RLYWRD") != null);
        // The pages talk to BleManager.currDevice, so it is set before they open.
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
        // A null view is passed because the click handler is called directly.
        type.onClickLineConnect(null);

        Intent connect = next(type);
        assertEquals(AddevConnectRelayBleActivity.class.getName(), connect.getComponent().getClassName());
        // The connect page is told that the router is on a cable.
        assertEquals(true, connect.getBooleanExtra("isLineConnect", false));
        AddevConnectRelayBleActivity connecting = Robolectric.buildActivity(AddevConnectRelayBleActivity.class, connect).setup().get();

        BleCameraInRange.waitFor(() -> congratulates());
        assertEquals("the page says the router was added", true, congratulates());
        // The page holds the full uid learned from the router, though only the six-character
        // prefix RLYWRD was passed in.
        assertEquals(router.uid, connecting.getViewModel().selectUidStr);
        // Of the token WiReD999 the router holds WiReD, its first five characters.
        assertEquals("WiReD", router.bindToken);
    }

    /** The page is left while it waits for the router's cable answer, which never comes: back on it, it goes on. */
    @Test
    public void cableCheckLeftWhileWaitingGoesOnOnceThePageIsBack() throws Exception {
        BleCamera router = new BleCamera("RLYLFT00000000000009", "admin", 100, false);
        // The router turns down every link, so the cable answer never comes.
        router.refuseConnections = true;
        BleCameraInRange.place(router, "00:11:22:33:44:09");
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList("RLYLFT") != null);
        BleManager.currDevice = BleManager.getBleDeviceFromList("RLYLFT");
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setCountry_code("de");
        home.setZoneId(8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRelaySellectTypeActivity.class)
                .putExtra("uid", "RLYLFT").putExtra("isBle", true).putExtra("isRelay", true).putExtra("local", home)
                .putExtra("devName", "Hall").putExtra("token", "LeFt0999").putExtra("requestId", "r9");
        org.robolectric.android.controller.ActivityController<AddevRelaySellectTypeActivity> page =
                Robolectric.buildActivity(AddevRelaySellectTypeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.get().onClickLineConnect(null);
        // The page is stopped while it waits, and ten seconds of looper time then pass with it in
        // the background.
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The page is expected to start the connect page only after it has restarted and resumed.
        page.restart().resume();

        assertEquals(AddevConnectRelayBleActivity.class.getName(), next(page.get()).getComponent().getClassName());
        page.pause().stop().destroy();
    }

    /** A relay camera found over Bluetooth, the relay chosen: the page has the relay take it and says so once the relay lists it. */
    @Test
    public void cameraFoundOverBluetoothJoinsTheRelayItWasGiven() throws Exception {
        // The relay is registered on the P4P side only; the camera is the device found over
        // Bluetooth.
        P4PCamera.register("RLYJON00000000000007", "admin");
        BleCamera camera = new BleCamera("RCAMJN00000000000008", "admin", 35, false);
        BleCameraInRange.place(camera, "00:11:22:33:44:08");
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList("RCAMJN") != null);
        BleManager.currDevice = BleManager.getBleDeviceFromList("RCAMJN");
        LocalInfo home = new LocalInfo();
        home.setId(1);
        home.setCountry_code("de");
        home.setZoneId(8);
        // router_uid names the chosen relay, and isRelayCamera marks the found device as a camera
        // for that relay.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRelayQrCodeActivity.class)
                .putExtra("uid", camera.uid).putExtra("router_uid", "RLYJON00000000000007").putExtra("isRelay", true)
                .putExtra("isRelayCamera", true).putExtra("isBle", true).putExtra("local", home).putExtra("devName", "Hall");
        org.robolectric.android.controller.ActivityController<AddevRelayQrCodeActivity> page =
                Robolectric.buildActivity(AddevRelayQrCodeActivity.class, intent).setup();

        // The wait ends once the relay lists the camera and the page shows its dialog.
        BleCameraInRange.waitFor(() -> congratulates());
        assertTrue("the relay lists the camera and the page says it was added", congratulates());
        // the page is closed: left open, it keeps asking the relay and shows its dialog again in the next test
        page.pause().stop().destroy();
    }
}
