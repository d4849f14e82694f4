/*
 * Sets up a camera whose eSIM card offers one profile under one matching code. It then opens the
 * red-card page with a different activation code and waits for the download-failure dialog.
 * Finally it checks that the card holds no profile.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torleren.card.EuiccCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sylato.device.ble.BleCameraInRange;
import stubs.device.BleCamera;

/** An activation code the profile server doesn't know ends the red-card page on its failure result. */
@RunWith(RobolectricTestRunner.class)
public class RedCardBadCodeTest {

    @Test
    public void aBadActivationCodeEndsInTheDownloadFailure() throws Exception {
        BleCamera camera = new BleCamera("REDCBC00000000000008", "admin", 1, true);
        EuiccCard card = camera.insertCard("89049032000001000000000000000008");
        // The profile is offered under MATCH-R8, while the activation code given to the page ends
        // in NO-SUCH-CODE.
        card.offerProfile("MATCH-R8", null, "89860000000000000088", "data plan");
        RedCardJobTest.placeRedCardCamera(camera, "00:11:22:33:44:08");
        RedCardJobTest.updateWith(camera, "89049032000001000000000000000008", "89860000000000000088",
                "LPA:1$smdp.example$NO-SUCH-CODE");

        BleCameraInRange.waitFor(() -> RedCardJobTest.dialogShows("Downloading failed"));
        assertTrue(RedCardJobTest.dialogShows("Downloading failed"));
        // profileStates is empty only if no profile was downloaded or enabled.
        assertEquals("nothing was put on the card", 0, card.profileStates().size());
    }
}
