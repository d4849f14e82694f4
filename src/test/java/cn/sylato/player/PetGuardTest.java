/*
 * Opens a simulated pet tracker's live page, whose guard map fragment holds a PetGuardViewModel.
 * The tests check the phone location the view model keeps, the mode a walk sets on the tracker,
 * and the low-battery dialog. The Before step registers the tracker with a device type and a pet
 * position, connects it, and sets its recorder mode to 0, waiting until the tracker holds that
 * mode. It also grants location, records map privacy consent and sets the phone's last GPS fix,
 * all before building the page, since the page reads these as it starts. tearDown destroys the
 * live page and removes and stops the device.
 */
package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.ServiceSettings;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.p4p.P4PCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.sylato.player.activity.GPSCalibrateActivity;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.fragment.PetGuardAMapFragment;
import cn.sylato.player.viewmodel.PetGuardViewModel;

/**
 * A pet tracker's live page opens on its guard map: a walk started there puts the tracker in
 * its power-saving walking mode; when the tracker says its battery is low, its link ends and the page in front
 * shows the low-power dialog, whose OK goes back to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PetGuardTest {
    private P4PCamera tracker;
    private Device device;
    private ActivityController<LiveActivity> live;

    @Before
    public void openTheTrackersLivePage() throws Exception {
        tracker = P4PCamera.register("PETGUARD01", "secret");
        tracker.setDeviceType(25);
        tracker.setPetPosition(48.85, 2.35);
        device = new Device(RuntimeEnvironment.getApplication(), "PETGUARD01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        // A known starting mode means the walk test sees the change to 4 come from its own taps.
        device.advancedSettings.setPetRecorderMode(0, 0, 0, "");
        waitFor(() -> tracker.petMode() == 0);
        // as from the start: the host granted location, the main screen agreed to the map terms
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // These calls record the map privacy terms as shown and agreed before any map is created.
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        // This last known GPS fix is what the guard map reads as the phone's position.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(48.86);
        phone.setLongitude(2.34);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        live = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "PETGUARD01")).setup();
        // Two seconds of looper time let the page attach its fragments and start its reads before
        // any test looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        live.pause().stop().destroy();
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void theGuardMapKeepsWhereThePhoneIs() throws Exception {
        // Picks the guard map fragment out of the page's fragments by type; get() throws, failing
        // the test, if that fragment was never added.
        PetGuardViewModel guard = ((PetGuardAMapFragment) live.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PetGuardAMapFragment).findFirst().get()).viewModel;
        waitFor(() -> guard.lastPhoneLatLng != null);
        // The kept latitude must match the phone fix set in the Before step.
        assertEquals(48.86, guard.lastPhoneLatLng.latitude, 0.01);
    }

    @Test
    public void aWalkStartedOnTheGuardMapPutsTheTrackerInWalkingMode() throws Exception {
        // the guard map has read the tracker's mode (the page it shows follows that mode)
        PetGuardViewModel guard = ((PetGuardAMapFragment) live.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PetGuardAMapFragment).findFirst().get()).viewModel;
        waitFor(() -> guard.getModeSuccessData.getValue() != null);
        live.get().findViewById(R.id.rl_pet_walking_item).performClick();
        // idle lets the work posted by the first click finish before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        live.get().findViewById(R.id.btn_pet_antilost_mode).performClick();
        // a walk starts in the power-saving walking mode (4)
        waitFor(() -> tracker.petMode() == 4);
    }

    @Test
    public void aLowBatteryNoticeShowsTheBackDialogWhoseOkGoesHome() throws Exception {
        Intent calibrate = new Intent(RuntimeEnvironment.getApplication(), GPSCalibrateActivity.class).putExtra("device_uid", "PETGUARD01");
        // This second page sits in front of the live page, and the dialog must appear on it.
        Activity front = Robolectric.buildActivity(GPSCalibrateActivity.class, calibrate).setup().get();
        tracker.reportLowBattery();
        // The dialog is looked up by tag in the android.app fragment manager, not the support one.
        waitFor(() -> front.getFragmentManager().findFragmentByTag("PetLowPowerBackDialog") != null);
        Fragment dialog = front.getFragmentManager().findFragmentByTag("PetLowPowerBackDialog");
        // ok_btn is taken from another module's R class.
        dialog.getView().findViewById(cn.sylato.UBell.R.id.ok_btn).performClick();
        waitFor(() -> shadowOf(front).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent peeked above; its target must be the home
        // screen's main activity.
        assertEquals("cn.sylato.home.activity.MainActivity", shadowOf(front).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheLowBatteryDialogShowing() throws Exception {
        Intent calibrate = new Intent(RuntimeEnvironment.getApplication(), GPSCalibrateActivity.class).putExtra("device_uid", "PETGUARD01");
        Activity front = Robolectric.buildActivity(GPSCalibrateActivity.class, calibrate).setup().get();
        tracker.reportLowBattery();
        waitFor(() -> front.getFragmentManager().findFragmentByTag("PetLowPowerBackDialog") != null);
        DialogFragment dialog = (DialogFragment) front.getFragmentManager().findFragmentByTag("PetLowPowerBackDialog");
        // Back is delivered straight to the dialog; once the looper has run, the dialog must still
        // exist and be showing.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    /**
     * Runs up to 600 rounds of 100 ms looper time plus a 50 ms sleep, about 60 s simulated and 30
     * s real. A final assertTrue fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
