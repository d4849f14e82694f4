package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.p4p.P4PCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.player.activity.PetEleFenceActivity;
import cn.sylato.player.repository.PlayerViewModelFactory;
import cn.sylato.player.viewmodel.PetEleFenceViewModel;

/**
 * A pet tracker's electronic fence: switching it on from the fence page puts a fence round the
 * pet's last GPS fix on the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class PetEleFenceTest {
    private Device device;
    private ActivityController<PetEleFenceActivity> page;

    @After
    public void tearDown() {
        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void switchingTheFenceOnFencesThePetsLastPositionOnTheTracker() throws Exception {
        P4PCamera tracker = P4PCamera.register("PETFENCE01", "secret");
        tracker.setPetPosition(48.8584, 2.2945);
        device = new Device(RuntimeEnvironment.getApplication(), "PETFENCE01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(device::isConnectSuccess);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetEleFenceActivity.class)
                .putExtra("uid", "PETFENCE01").putExtra("sit_walk_mode", 1).putExtra("ele_fence_mode", 0);
        page = Robolectric.buildActivity(PetEleFenceActivity.class, intent).setup();
        // the page asks the tracker for its mode, fence and position; the position comes after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        PetEleFenceViewModel viewModel = ViewModelProviders.of(page.get(),
                PlayerViewModelFactory.getInstance(RuntimeEnvironment.getApplication())).get(PetEleFenceViewModel.class);
        waitFor(() -> viewModel.lastShowPoint != null);

        page.get().findViewById(R.id.cb_ele_fence_open).performClick();
        waitFor(() -> tracker.petFence()[0] == 1);
        double[] fence = tracker.petFence();
        assertEquals(48.8584, fence[2], 1e-6);
        assertEquals(2.2945, fence[3], 1e-6);
        assertTrue(fence[4] > 0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
