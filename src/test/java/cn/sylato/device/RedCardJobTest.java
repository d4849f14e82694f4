package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleren.card.EuiccCard;
import com.torleren.lpa.RTEuiccService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.sylato.device.ble.BleCameraInRange;
import cn.sylato.util.ActivityHelper;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import stubs.device.BleCamera;

/**
 * The red-card page puts the plan's eSIM profile on a 4G camera's card over Bluetooth: the eSIM
 * library's APDUs travel as AT+CSIM commands through the camera to its card, which downloads the
 * offered profile and enables it.
 */
@RunWith(RobolectricTestRunner.class)
public class RedCardJobTest {

    static boolean shows(View view, String text) {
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

    static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Robolectric starts no service on bindService: the eSIM library's service is handed over as
     * Android would, and the country code is the one logging in keeps. The camera is then placed in
     * range and is the one being added.
     */
    static void placeRedCardCamera(BleCamera camera, String address) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        RTEuiccService service = Robolectric.setupService(RTEuiccService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RTEuiccService.class),
                new ComponentName(app, RTEuiccService.class), service.onBind(null));
        new ActivityHelper(app).saveConfig("COUNTRYCODE", "E2");
        BleCameraInRange.place(camera, address);
        String prefix = camera.uid.substring(0, 6);
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList(prefix) != null);
        BleManager.currDevice = BleManager.getBleDeviceFromList(prefix);
    }

    /** Opens the red-card page for the offered activation code and taps its update button. */
    static void updateWith(BleCamera camera, String eid, String iccid, String activationCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRedTeaActivity.class)
                .putExtra("uid", camera.uid).putExtra("eid", eid)
                .putExtra("iccid", iccid).putExtra("event_ac_code", activationCode);
        AddevRedTeaActivity page = Robolectric.buildActivity(AddevRedTeaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.btn_update).performClick();
    }

    @Test
    public void theOfferedProfileIsDownloadedAndEnabledOnTheCamerasCard() throws Exception {
        BleCamera camera = new BleCamera("REDCAM00000000000005", "admin", 1, true);
        EuiccCard card = camera.insertCard("89049032000001000000000000000005");
        card.offerProfile("MATCH-R1", null, "89860000000000000055", "data plan");
        placeRedCardCamera(camera, "00:11:22:33:44:05");
        updateWith(camera, "89049032000001000000000000000005", "89860000000000000055", "LPA:1$smdp.example$MATCH-R1");

        BleCameraInRange.waitFor(() -> dialogShows("Activation successful"));
        assertTrue(dialogShows("Activation successful"));
        assertEquals(Integer.valueOf(1), card.profileStates().get("89860000000000000055"));
    }
}
