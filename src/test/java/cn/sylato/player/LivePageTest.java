/*
 * Drives the live page of a registered simulated camera through Robolectric and checks what the
 * camera itself records: whether its video is on, the frames it sent, and the joystick commands
 * and direction it received. Before each test, connectTheCamera clears the sticky login event,
 * registers LIVEPAGE01 and waits until its device in the shared device list is logged in and has a
 * session. The pages look the device up there by uid, so it must be added before a page is built.
 * tearDown destroys any page still alive, then removes and stops every device a test added. All
 * waits go through waitFor, which also runs the main looper so the page's posted work happens.
 */
package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.activity.RelayLiveActivity;
import cn.sylato.player.fragment.LiveMultiFragment;

/**
 * The live page of a camera opened as the device list opens it (route extra device_uid): the
 * camera sends its video while the page shows and stops when it is left; the joystick turns it;
 * a two-lens camera shows in the multi view; the relay view shows each camera behind a router.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {
    private P4PCamera camera;
    private Device device;
    private ActivityController<LiveActivity> page;
    private ActivityController<RelayLiveActivity> relayPage;
    /**
     * Extra devices a test connects, such as the relay test's second camera; tearDown removes and
     * stops each of them along with the main device.
     */
    private final java.util.List<Device> others = new java.util.ArrayList<>();

    @Before
    public void connectTheCamera() throws Exception {
        // A sticky login event left by an earlier test would satisfy the two-lens test's first
        // wait at once, before this test's own login block has been read.
        RxBus.getDefault().removeStickyEvent(PlayerEventClientLoginCB.class);
        camera = P4PCamera.register("LIVEPAGE01", "secret");
        device = connect("LIVEPAGE01");
    }

    /** The device as the device list holds it, its link to the camera up. */
    private Device connect(String uid) throws Exception {
        Device added = new Device(RuntimeEnvironment.getApplication(), uid, "secret");
        // The device is added to the shared list before its client starts, because the pages find
        // it there by uid.
        DeviceManagerment.DeviceList.add(added);
        added.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> added.isConnectSuccess() && added.getSid() != 0);
        return added;
    }

    private void openLivePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("device_uid", "LIVEPAGE01");
        // setup() runs create, start and resume and makes the page visible, so the page asks the
        // camera for video straight away.
        page = Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    @After
    public void tearDown() {
        // The check skips destroying a page that the test has already destroyed.
        if (page != null && !page.get().isDestroyed()) {
            page.pause().stop().destroy();
        }
        if (relayPage != null) {
            relayPage.pause().stop().destroy();
        }
        for (Device each : others) {
            DeviceManagerment.DeviceList.remove(each);
            each.stopClient();
        }
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void theOpenPageReceivesTheCamerasFramesUntilItIsLeft() throws Exception {
        openLivePage();
        waitFor(camera::isVideoOn);
        long framesAtStart = camera.framesSent();
        // Waiting for five frames more than at the start shows that video keeps flowing, not just
        // that the stream was switched on.
        waitFor(() -> camera.framesSent() >= framesAtStart + 5);

        page.pause().stop().destroy();
        waitFor(() -> !camera.isVideoOn());
    }

    @Test
    public void pushingTheJoystickTurnsTheCameraAndLettingGoStopsIt() throws Exception {
        openLivePage();
        View joystick = page.get().findViewById(R.id.joystick_view_land);
        // Explicit bounds of 300 by 300 make the touch coordinates below fall inside the view,
        // whatever size layout gave it.
        joystick.layout(0, 0, 300, 300);
        // Counting from the commands already received makes the wait below react only to this
        // touch.
        int before = camera.ptzCommands();

        // The point (290, 150) is 10 px from the right edge, at half height; for it the camera
        // must report direction 3.
        touch(joystick, MotionEvent.ACTION_DOWN, 290, 150);
        waitFor(() -> camera.ptzCommands() > before);
        assertEquals(3, camera.ptzDirection());

        // Lifting the finger at the same point must send a stop, which shows as direction 0.
        touch(joystick, MotionEvent.ACTION_UP, 290, 150);
        waitFor(() -> camera.ptzDirection() == 0);
    }

    @Test
    public void aTwoLensCameraShowsInTheMultiView() throws Exception {
        // The camera has a second lens: its info block, read at login, says so (lens type 4).
        // The first login's block is read in the background; its last step posts this event.
        waitFor(() -> RxBus.getDefault().getStickyEvent(PlayerEventClientLoginCB.class) != null);
        // The new feature is only read at the next login, so the client is stopped and started
        // again, and the wait checks the new lens type.
        camera.setFeatures("twolens");
        device.stopClient();
        device.startClient(false, false);
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0 && device.deviceInfo.vrexttype == 4);
        openLivePage();
        // The multi view is added under the same tag as the single view, so the tag lookup finds
        // it and only its class tells the two apart.
        assertTrue(page.get().getSupportFragmentManager().findFragmentByTag("LiveSingleFragment") instanceof LiveMultiFragment);
        waitFor(camera::isVideoOn);
        long framesAtStart = camera.framesSent();
        waitFor(() -> camera.framesSent() >= framesAtStart + 5);
    }

    @Test
    public void theRelayViewShowsEachCameraBehindTheRouter() throws Exception {
        P4PCamera second = P4PCamera.register("LIVEPAGE02", "secret");
        others.add(connect("LIVEPAGE02"));
        // device_uids carries a JSON array of the cameras behind the router; device_uid is the
        // router's own uid, which is not registered as a camera here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelayLiveActivity.class)
                .putExtra("device_uids", "[\"LIVEPAGE01\",\"LIVEPAGE02\"]")
                .putExtra("device_uid", "LIVEBOX01");
        relayPage = Robolectric.buildActivity(RelayLiveActivity.class, intent).setup();
        waitFor(() -> camera.isVideoOn() && second.isVideoOn());
        long first = camera.framesSent();
        long other = second.framesSent();
        // Both counts must grow by five, so the test fails if either camera stalls while the other
        // streams.
        waitFor(() -> camera.framesSent() >= first + 5 && second.framesSent() >= other + 5);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, dispatches it to
     * the view as the system would, then recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Polls for up to 20 s of real time. Each round advances the main looper's clock by 100 ms, so
     * posted and delayed page work runs, then sleeps 20 ms for the network threads. On timeout,
     * the final assertTrue fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
