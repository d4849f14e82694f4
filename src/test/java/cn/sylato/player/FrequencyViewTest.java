/*
 * Drives FrequencyViewActivity under Robolectric against cameras registered for each test. Each
 * test registers a camera uid, adds a Device for it to the shared DeviceManagerment.DeviceList,
 * starts its client, and waits for login and a nonzero sid. Only then does it open the page,
 * either through the router or from an Intent carrying device_uid and frequency_view_mode. The
 * assertions read the camera's own state, the page's fragments and views, or the dialogs
 * Robolectric recorded. Teardown runs in this order: the page goes through its lifecycle to
 * destroy, the device leaves the shared list, and its client stops. Each test uses its own uid.
 */
package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.p4p.P4PCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.sylato.player.activity.FrequencyViewActivity;
import cn.sylato.player.fragment.FrequencyViewFragment;
import cn.sylato.player.fragment.LiveCalibrationFragment;

/**
 * The frequency view, opened by its route as the preset panel opens it: the camera's live picture
 * with the frequency-view panel under it.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyViewTest {

    /**
     * The router does not launch an activity under Robolectric; it only records the started
     * Intent. So the test checks that Intent's target class, then builds the activity from that
     * very Intent, keeping the device_uid and mode 0 the route set.
     */
    @Test
    public void theRouteOpensTheLivePictureWithTheFrequencyPanel() throws Exception {
        P4PCamera camera = P4PCamera.register("FREQVIEW01", "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), "FREQVIEW01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);

        ARouter.getInstance().build("/player/live/activity/frequency_view").withString("device_uid", "FREQVIEW01")
                .withInt("frequency_view_mode", 0).navigation();
        // The wait only peeks, so it does not use up the recorded Intent; the next line takes it
        // off the queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FrequencyViewActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<FrequencyViewActivity> page = Robolectric.buildActivity(FrequencyViewActivity.class, opened).setup();
        // Live video counts as showing once the registered camera reports its video on. By then
        // both fragments must be attached and the page must not be finishing.
        waitFor(camera::isVideoOn);
        assertFalse(page.get().isFinishing());
        assertTrue(page.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LiveCalibrationFragment));
        assertTrue(page.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FrequencyViewFragment));

        // The page is destroyed while its device is still listed; only then is the device removed
        // from the shared list and its client stopped.
        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    /**
     * Mode 1 opens the page straight into calibration. Success is the completion text appearing
     * anywhere in the view tree of the latest dialog, found through LiveControlsTest.shows.
     */
    @Test
    public void calibrationFromTheLivePagesTipEndsCompleteOnceTheCameraHasFoundItsEnds() throws Exception {
        P4PCamera.register("FREQVIEW02", "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), "FREQVIEW02", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);

        // mode 1: the live page's calibration tip was accepted; a one-lens camera calibrates at once
        ActivityController<FrequencyViewActivity> page = Robolectric.buildActivity(FrequencyViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrequencyViewActivity.class)
                        .putExtra("device_uid", "FREQVIEW02").putExtra("frequency_view_mode", 1)).setup();
        String complete = RuntimeEnvironment.getApplication().getString(R.string.play_calibration_complete_you_can_continue_setting);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && LiveControlsTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), complete));

        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    /**
     * Features and device type are set on the camera before this device's client starts. The Guard
     * row's presence is then read from the page.
     */
    @Test
    public void theGuardRowAsksForAGuardPositionFirst() throws Exception {
        P4PCamera camera = P4PCamera.register("FREQVIEW03", "secret");
        camera.setFeatures("ptz+time");
        camera.setDeviceType(1);
        Device device = new Device(RuntimeEnvironment.getApplication(), "FREQVIEW03", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);

        // a camera that guards in its presets and is not on a battery: the Guard row shows
        ActivityController<FrequencyViewActivity> page = Robolectric.buildActivity(FrequencyViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrequencyViewActivity.class)
                        .putExtra("device_uid", "FREQVIEW03").putExtra("frequency_view_mode", 0)).setup();
        CheckBox guard = page.get().findViewById(R.id.cb_enable_guard);
        waitFor(guard::isShown);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_guard), guard.getText().toString());
        // With no guard position set, the tap must raise the start-watch tip and leave the box
        // unchecked. The wait checks every recorded dialog that is still showing, not only the
        // latest one.
        guard.performClick();
        String tip = RuntimeEnvironment.getApplication().getString(R.string.player_frequency_view_dialog_start_watch);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && LiveControlsTest.shows(d.getWindow().getDecorView(), tip)));
        assertFalse(guard.isChecked());

        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    /**
     * Both devices are connected one after the other before the page opens on the first. newIntent
     * then hands the second uid to the already running activity.
     */
    @Test
    public void aNewIntentForAnotherCameraShowsThatCamera() throws Exception {
        P4PCamera.register("FREQVIEW04", "secret");
        P4PCamera other = P4PCamera.register("FREQVIEW05", "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), "FREQVIEW04", "secret");
        Device second = new Device(RuntimeEnvironment.getApplication(), "FREQVIEW05", "secret");
        DeviceManagerment.DeviceList.add(device);
        DeviceManagerment.DeviceList.add(second);
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        second.startClient(false, false);
        waitFor(() -> second.isConnectSuccess() && second.getSid() != 0);

        ActivityController<FrequencyViewActivity> page = Robolectric.buildActivity(FrequencyViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrequencyViewActivity.class)
                        .putExtra("device_uid", "FREQVIEW04").putExtra("frequency_view_mode", 0)).setup();
        // the running screen is handed the other camera
        page.newIntent(new Intent(RuntimeEnvironment.getApplication(), FrequencyViewActivity.class)
                .putExtra("device_uid", "FREQVIEW05").putExtra("frequency_view_mode", 0));
        // Success means the second camera's video is on and the activity's getIntent now carries
        // the second uid.
        waitFor(other::isVideoOn);
        assertEquals("FREQVIEW05", page.get().getIntent().getStringExtra("device_uid"));

        page.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        DeviceManagerment.DeviceList.remove(second);
        device.stopClient();
        second.stopClient();
    }

    /**
     * Polls at most 200 rounds. Each round moves the paused main looper on by 100 ms and sleeps 50
     * ms of real time so work off the main thread can progress. That is about 10 s of sleeping and
     * 20 s of looper time at most. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
