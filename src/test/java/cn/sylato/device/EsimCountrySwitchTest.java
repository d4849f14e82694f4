/*
 * Opens the eSIM country switch page through Robolectric with a two-letter country string and a
 * numeric code, then checks that the page fails at once. On failure the detail text shows the
 * restart message, the progress stays at 0%, and the view model's finish check holds 2. A second
 * test checks that the retry button is shown and enabled after such a failure.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylato.device.ui.sim.AddevEsimSwitchCountryActivity;

/**
 * The eSIM country switch page refuses a target it can't send (an unknown country) and a phone
 * whose Bluetooth can't reach the device, before any step of the switch runs.
 */
@RunWith(RobolectricTestRunner.class)
public class EsimCountrySwitchTest {

    /**
     * Builds the page through create, start and resume with a fixed uid and the given country
     * extras. It then drains the main looper so that posted work has settled before the caller
     * reads any view.
     */
    private static AddevEsimSwitchCountryActivity open(String iso, int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevEsimSwitchCountryActivity.class)
                .putExtra("uid", "ESIMCAM000000001").putExtra("CRY_CODE_STR", iso).putExtra("CRY_CODE_INT", code);
        AddevEsimSwitchCountryActivity page = Robolectric.buildActivity(AddevEsimSwitchCountryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void unknownCountryAndNoBluetoothFailAtOnce() {
        // Both "zz" and " de" (with a leading space) go through the same three checks, each with
        // the numeric code 49.
        for (AddevEsimSwitchCountryActivity page : new AddevEsimSwitchCountryActivity[]{open("zz", 49), open(" de", 49)}) {
            assertEquals("Update failed please restart your device",
                    ((TextView) page.findViewById(R.id.detail_text)).getText().toString());
            assertEquals("0%", ((TextView) page.findViewById(R.id.progress_text)).getText().toString());
            assertEquals(Integer.valueOf(2), page.getViewModel().resultCheckFinish.getValue());
        }
    }

    @Test
    public void aFailedSwitchOffersRetry() {
        // Only "zz" is opened here; the retry button must be both visible and enabled.
        View retry = open("zz", 49).findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(retry.isEnabled());
    }
}
