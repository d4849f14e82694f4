package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.ServerApiClient;
import com.sylato.p4p.P4PCamera;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;
import stubs.server.CloudServer;

/**
 * The electronic fence of a pet tracker: switched on around where its GPS puts it, its radius
 * changed and kept when the page is left, switched off again; the tracker holds each.
 */
@RunWith(RobolectricTestRunner.class)
public class PetFenceTest {
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /** The main screen agrees to the map services' privacy terms before any map page opens. */
    @org.junit.Before
    public void agreeMapPrivacy() {
        com.amap.api.services.core.ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static PetEleFenceActivity open(String uid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetEleFenceActivity.class).putExtra("uid", uid).putExtra("sit_walk_mode", 1);
        PetEleFenceActivity page = Robolectric.buildActivity(PetEleFenceActivity.class, intent).setup().get();
        PetEleFenceViewModel model = new ViewModelProvider(page).get(PetEleFenceViewModel.class);
        waitFor(() -> model.isGetDevGpsOk);
        return page;
    }

    @Test
    public void theFenceIsDrawnAroundThePetSavedWithItsRadiusAndRemoved() throws Exception {
        P4PCamera camera = P4PCamera.register("PETFENCE01", "secret");
        camera.setPetPosition(48.85, 2.35);
        Device device = new Device(RuntimeEnvironment.getApplication(), "PETFENCE01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(device::isConnectSuccess);

        PetEleFenceActivity page = open("PETFENCE01");
        ((CheckBox) page.findViewById(R.id.cb_ele_fence_open)).performClick();
        waitFor(() -> camera.petFence()[0] == 1);
        assertEquals(48.85, camera.petFence()[2], 1e-9);
        assertEquals(2.35, camera.petFence()[3], 1e-9);

        page.setEleRio(60);
        page.onBackPressed();
        waitFor(() -> camera.petFence()[4] == 60);
        assertTrue(page.isFinishing());

        PetEleFenceActivity again = open("PETFENCE01");
        CheckBox fence = again.findViewById(R.id.cb_ele_fence_open);
        waitFor(fence::isChecked);
        fence.performClick();
        waitFor(() -> camera.petFence()[0] == 0);
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }
}
