/*
 * Drives the red-card test screen against a camera whose card holds two profiles: a provisioning
 * one that is enabled and an operational one that is disabled. The first test reads the list
 * through the view model and deletes the operational profile. The second test opens the red-card
 * page, opens and closes the test screen, and then checks that the shared eSIM manager still
 * answers an EID query with the card's EID. After each test, the manager field of the
 * RedTeaManager singleton is cleared by reflection.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torleren.card.EuiccCard;
import com.torleren.lpa.cardmanager.model.ProfileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import cn.sylato.device.ble.BleCameraInRange;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import cn.sylato.device.ui.redcard.AddevRedcardTestActivity;
import stubs.device.BleCamera;

/**
 * The red-card test screen (opened from the red-card page's title) reads the profiles on the
 * camera's eSIM card and deletes those that are not its provisioning profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RedCardProfilesTest {
    /**
     * ICCIDs of the two profiles; the list read back is checked in this order.
     */
    private static final String PROVISIONING = "89860000000000000071";
    private static final String OPERATIONAL = "89860000000000000079";

    /** The app's eSIM manager outlives a test's application: the next test's screens start it anew. */
    @After
    public void forgetTheEsimManager() throws ReflectiveOperationException {
        // The field is private, so reflection is needed. A missing field throws and fails the
        // teardown.
        java.lang.reflect.Field manager = RedTeaManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(RedTeaManager.get(), null);
    }

    @Test
    public void theCardsProfilesAreReadAndTheOperatorsOneDeleted() throws Exception {
        BleCamera camera = new BleCamera("REDCPL00000000000007", "admin", 1, true);
        EuiccCard card = camera.insertCard("89049032000001000000000000000007");
        // The numbers are profile classes and the flags are enabled states, as the later check
        // reads them back: 1/1 and 2/0.
        card.addProfile(PROVISIONING, 1, "bootstrap", true);
        card.addProfile(OPERATIONAL, 2, "operator", false);
        RedCardJobTest.placeRedCardCamera(camera, "00:11:22:33:44:07");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRedcardTestActivity.class)
                .putExtra("uid", camera.uid).putExtra("is4G", true).putExtra("isBle", true);
        AddevRedcardTestActivity page = Robolectric.buildActivity(AddevRedcardTestActivity.class, intent).setup().get();
        // One second of looper time lets the screen reach the camera before the button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        page.findViewById(R.id.btng_profiles_list).performClick();
        List<String> read = new ArrayList<>();
        // Each round clears the read list and reads a fresh copy of the view model's list, so a
        // partial read leaves no stale entries. The wait ends once both profiles are in.
        BleCameraInRange.waitFor(() -> {
            read.clear();
            for (ProfileInfo p : new ArrayList<>(page.getViewModel().profileLists)) {
                read.add(p.getIccid() + "/" + p.getProfileClass() + "/" + p.getProfileState());
            }
            return read.size() == 2;
        });
        assertEquals(List.of(PROVISIONING + "/1/1", OPERATIONAL + "/2/0"), read);

        page.findViewById(R.id.btn_delete_profile).performClick();
        // Only the operational profile is removed; the provisioning one stays with state 1.
        BleCameraInRange.waitFor(() -> !card.profileStates().containsKey(OPERATIONAL));
        assertFalse(card.profileStates().containsKey(OPERATIONAL));
        assertEquals(Integer.valueOf(1), card.profileStates().get(PROVISIONING));
    }

    /** The test screen, opened from the red-card page and closed again, hands the card back to that page. */
    @Test
    public void theRedCardPageReadsTheCardOnceTheTestScreenIsClosed() throws Exception {
        BleCamera camera = new BleCamera("REDCPL00000000000008", "admin", 1, true);
        camera.insertCard("89049032000001000000000000000008");
        RedCardJobTest.placeRedCardCamera(camera, "00:11:22:33:44:08");
        Robolectric.buildActivity(AddevRedTeaActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddevRedTeaActivity.class)
                .putExtra("uid", camera.uid)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddevRedcardTestActivity.class)
                .putExtra("uid", camera.uid).putExtra("is4G", true).putExtra("isBle", true);
        // The test screen goes through its whole life from create to destroy, so its closing code
        // has run before the manager is asked for the EID.
        Robolectric.buildActivity(AddevRedcardTestActivity.class, intent).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        CompletableFuture<String> eid = new CompletableFuture<>();
        // The callback receives a result code and the EID. 0 followed by the card's EID shows that
        // the manager still reaches the card.
        RedTeaManager.get().getManager().getEid((code, result, msg) -> eid.complete(code + " " + result));
        BleCameraInRange.waitFor(eid::isDone);
        assertEquals("0 89049032000001000000000000000008", eid.get(1, TimeUnit.SECONDS));
    }
}
