/*
 * Checks the live view model without any page. After the device for a simulated camera is added to
 * the shared list and logged in, the view model gets the uid and a LivePlayerManager for that
 * device. Its onResume and onPause alone must then turn the camera's video on and off. tearDown
 * removes the device from the list and stops it.
 */
package cn.sylato.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysatec.Device;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.p4p.P4PCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;

/**
 * The live view of one camera: showing the page asks the camera for its video, leaving it stops
 * the video.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private Device device;

    @After
    public void tearDown() {
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void showingTheLiveViewStartsTheCamerasVideoAndLeavingItStopsIt() throws Exception {
        P4PCamera camera = P4PCamera.register("LIVEVIEW01", "secret");
        device = new Device(RuntimeEnvironment.getApplication(), "LIVEVIEW01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);

        LiveSingleFragmentViewModel viewModel = new LiveSingleFragmentViewModel(RuntimeEnvironment.getApplication());
        // initData gets the uid first, and the player manager is set before onResume runs, so that
        // the resume has a manager to ask for video through.
        viewModel.initData("LIVEVIEW01");
        viewModel.setLivePlayerManager(new LivePlayerManager(device));
        viewModel.onResume();
        waitFor(camera::isVideoOn);

        viewModel.onPause();
        viewModel.cancelOfflineTimer("LiveViewTest");
        // The wait fails the test if the camera still sends video 20 s after the pause.
        waitFor(() -> !camera.isVideoOn());
        assertFalse(camera.isVideoOn());
    }

    /**
     * This wait only sleeps and never runs the main looper, so it suits conditions changed by the
     * network threads. It gives up after 20 s and then fails through assertTrue.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
