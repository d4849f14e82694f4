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

    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void theOfferedProfileIsDownloadedAndEnabledOnTheCamerasCard() throws Exception {
        // Robolectric starts no service on bindService: the eSIM library's service is handed over as
        // Android would, and the country code is the one logging in keeps
        Application app = RuntimeEnvironment.getApplication();
        RTEuiccService service = Robolectric.setupService(RTEuiccService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RTEuiccService.class),
                new ComponentName(app, RTEuiccService.class), service.onBind(null));
        new ActivityHelper(app).saveConfig("COUNTRYCODE", "E2");
        BleCamera camera = new BleCamera("REDCAM00000000000005", "admin", 1, true);
        EuiccCard card = camera.insertCard("89049032000001000000000000000005");
        card.offerProfile("MATCH-R1", null, "89860000000000000055", "data plan");
        BleCameraInRange.place(camera, "00:11:22:33:44:05");
        BleCameraInRange.waitFor(() -> BleManager.getBleDeviceFromList("REDCAM") != null);
        BleManager.currDevice = BleManager.getBleDeviceFromList("REDCAM");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRedTeaActivity.class)
                .putExtra("uid", camera.uid).putExtra("eid", "89049032000001000000000000000005")
                .putExtra("iccid", "89860000000000000055").putExtra("event_ac_code", "LPA:1$smdp.example$MATCH-R1");
        AddevRedTeaActivity page = Robolectric.buildActivity(AddevRedTeaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.btn_update).performClick();

        BleCameraInRange.waitFor(() -> dialogShows("Activation successful"));
        assertTrue(dialogShows("Activation successful"));
        assertEquals(Integer.valueOf(1), card.profileStates().get("89860000000000000055"));
    }
}
