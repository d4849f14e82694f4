/*
 * Checks a pet camera's light and skill panels, and a pet car's live page, against simulated
 * cameras. The panel tests host the fragment alone through show, passing the device uid and a
 * response built from fixed bytes as arguments, then click its views and wait until the camera
 * reports the chosen values. The car tests open the full live page, give its player views surfaces
 * so the first frame can arrive, and open the panels from the bottom bar. Each test sets device,
 * either through connect or directly, and tearDown removes it from the device list and stops it.
 * Every wait runs the main looper with idle.
 */
package cn.sylato.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer;
import com.sylato.p4p.P4PCamera;
import com.sylato.util.bean.UBIA_IO_GetAmbientLedListResp;
import com.sylato.util.bean.UBIA_IO_MotorGetSkillTypeListResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.fragment.PetLedFragment;
import cn.sylato.player.fragment.PetSkillFragment;

/**
 * A pet camera's mood light and motor skills, set from their panels: the camera ends up with what
 * the user picked. A pet car's live page opens its panel from the bottom bar, offering the skills
 * the car has.
 */
@RunWith(RobolectricTestRunner.class)
public class PetLedAndSkillTest {
    /**
     * The test's one connected device; tearDown needs it set, so every test assigns it.
     */
    private Device device;

    @After
    public void tearDown() {
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void moodLightSwitchedOnInBreathingModeWithBlueReachesTheCamera() throws Exception {
        P4PCamera camera = connect("PETLED0001");
        // the light list as the camera reports it while off: three modes, six colours, three patterns
        byte[] list = {1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 6, 1, 2, 3, 4, 5, 6, 3, 1, 2, 3};
        Bundle args = new Bundle();
        args.putString("device_uid", device.getUid());
        // The panel gets the light list as a serialized argument instead of asking the camera for
        // it.
        args.putSerializable("pet_led_list", new UBIA_IO_GetAmbientLedListResp(list));
        View page = show(new PetLedFragment(), args);
        // While the light is off, the panel keeps its settings hidden.
        assertEquals(View.GONE, page.findViewById(R.id.layout_content_container).getVisibility());

        page.findViewById(R.id.switch_mood_lighting).performClick();
        // The switch sends "on" to the camera; once the camera's first value is 1, the settings
        // must be visible.
        waitFor(() -> camera.petLed()[0] == 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_content_container).getVisibility());

        page.findViewById(R.id.mode_breathing_light).performClick();
        RecyclerView colors = page.findViewById(R.id.recycler_view_colors);
        // Runs the mode click's posted work so the colour rows are bound before one is looked up
        // by adapter position.
        idle();
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        page.findViewById(R.id.tv_pet_apply).performClick();
        // Waiting on the second value gives the apply command time to arrive before the whole
        // array is compared.
        waitFor(() -> camera.petLed()[1] == 2);
        assertArrayEquals(new int[]{1, 2, 3}, camera.petLed());

        page.findViewById(R.id.switch_mood_lighting).performClick();
        // Switching off must clear the camera's first value.
        waitFor(() -> camera.petLed()[0] == 0);
    }

    @Test
    public void chosenSkillStartsOnTheCameraAndStopEndsIt() throws Exception {
        P4PCamera camera = connect("PETSKILL01");
        Bundle args = new Bundle();
        args.putString("device_uid", device.getUid());
        // As with the light list, the skill list is passed in rather than read from the camera.
        args.putSerializable("skill_list", new UBIA_IO_MotorGetSkillTypeListResp(new byte[]{0, 0, 4, 1, 2, 3, 4}));
        View page = show(new PetSkillFragment(), args);
        // Start stays disabled until a skill is picked.
        assertTrue(!page.findViewById(R.id.btnStart).isEnabled());

        RecyclerView skills = page.findViewById(R.id.rvSkillList);
        // The row at adapter position 2 is picked; the camera must then run skill 3.
        skills.findViewHolderForAdapterPosition(2).itemView.performClick();
        page.findViewById(R.id.btnStart).performClick();
        waitFor(() -> camera.petSkill() == 3);

        page.findViewById(R.id.btnStop).performClick();
        waitFor(() -> camera.petSkill() == 0);
    }

    @Test
    @Config(shadows = ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
    public void thePetCarsLivePageOpensItsPanelFromTheBottomBarAndStartsTheSkillTapped() throws Exception {
        // a device list left open by an earlier test would drop this car, which is on no account
        DeviceManagerment.accountSession.reset(() -> { });
        P4PCamera car = P4PCamera.register("PETCAR0001", "secret");
        car.setDeviceType(20);
        device = new Device(RuntimeEnvironment.getApplication(), "PETCAR0001", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "PETCAR0001")).setup();
        // The page's player views get surfaces here, so the video can be drawn and the first frame
        // reported.
        giveSurfaces(live.get().getWindow().getDecorView());
        waitFor(device::isOnFirstFrame);

        // monitor_btn brings up the bottom bar; the skill button may be added or made visible
        // later, so the wait checks both.
        live.get().findViewById(R.id.monitor_btn).performClick();
        waitFor(() -> live.get().findViewById(R.id.llPetSkillBtn) != null
                && live.get().findViewById(R.id.llPetSkillBtn).getVisibility() == View.VISIBLE);
        // the panel goes below the video and has room for its rows
        live.get().findViewById(R.id.llPetSkillBtn).performClick();
        // More than one child means the rows are bound, so a second row exists to tap; after
        // Start, the car must run skill 2.
        waitFor(() -> live.get().findViewById(R.id.rvSkillList) != null
                && ((RecyclerView) live.get().findViewById(R.id.rvSkillList)).getChildCount() > 1);
        ((RecyclerView) live.get().findViewById(R.id.rvSkillList)).getChildAt(1).performClick();
        live.get().findViewById(R.id.btnStart).performClick();
        waitFor(() -> car.petSkill() == 2);
        live.pause().stop().destroy();
    }

    @Test
    @Config(shadows = ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
    public void theLivePageLeftWithItsLightPanelOpenIsReclaimedInTheBackground() throws Exception {
        DeviceManagerment.accountSession.reset(() -> { });
        P4PCamera car = P4PCamera.register("PETCAR0002", "secret");
        car.setDeviceType(20);
        device = new Device(RuntimeEnvironment.getApplication(), "PETCAR0002", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "PETCAR0002")).setup();
        giveSurfaces(live.get().getWindow().getDecorView());
        waitFor(device::isOnFirstFrame);

        live.get().findViewById(R.id.monitor_btn).performClick();
        waitFor(() -> live.get().findViewById(R.id.llPetLedBtn) != null
                && live.get().findViewById(R.id.llPetLedBtn).getVisibility() == View.VISIBLE);
        live.get().findViewById(R.id.llPetLedBtn).performClick();
        waitFor(() -> live.get().findViewById(R.id.switch_mood_lighting) != null);
        // the user goes to the home screen; the system keeps the page's state and then reclaims it
        live.pause().stop().saveInstanceState(new Bundle()).destroy();
        // Reaching this line means saving and destroying the page with the light panel open threw
        // nothing.
        assertTrue(live.get().isDestroyed());
    }

    /**
     * Registers the simulated camera, puts a Device for it in the shared list, starts it and waits
     * for login and a session. The Device is kept in the field so tearDown can stop it.
     */
    private P4PCamera connect(String uid) throws InterruptedException {
        P4PCamera camera = P4PCamera.register(uid, "secret");
        device = new Device(RuntimeEnvironment.getApplication(), uid, "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        return camera;
    }

    /**
     * Robolectric renders nothing, so no texture surface becomes available by itself. This walks
     * the view tree and calls each PlayerView's surface callback with a new 640 by 360
     * SurfaceTexture.
     */
    private static void giveSurfaces(View view) {
        if (view instanceof com.cysatec.widget.PlayerView) {
            ((com.cysatec.widget.PlayerView) view).onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Hosts the fragment alone in a bare FragmentActivity's content view. commitNow adds it at
     * once, and idle runs what its start posted, so requireView returns the built panel.
     */
    private static View show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment.requireView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 20 s of real time, running the main looper's due tasks and sleeping 20 ms
     * each round; the final assertTrue fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
