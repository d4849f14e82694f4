package cn.sylato.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer;
import com.sylato.p4p.P4PCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.player.activity.LiveActivity;

/**
 * The live page's buttons once the camera's video shows: mute turns the live sound off, the
 * camera button puts a picture into the album; when the camera's link drops the reconnect button
 * shows and brings the video back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
public class LiveControlsTest {
    private Device device;
    private ActivityController<LiveActivity> page;

    @Before
    public void openLivePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        P4PCamera.register("LIVECTRL01", "secret");
        device = new Device(RuntimeEnvironment.getApplication(), "LIVECTRL01", "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        waitFor(device::isConnectSuccess);
        page = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("device_uid", "LIVECTRL01")).setup();
        giveSurfaces(page.get().getWindow().getDecorView());
        waitFor(device::isOnFirstFrame);
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    @Test
    public void muteAndSnapshotOnTheLivePage() throws Exception {
        boolean muted = device.deviceHandleInfo.isLiveAudioMute();
        click(R.id.audio_btn);
        waitFor(() -> device.deviceHandleInfo.isLiveAudioMute() != muted);

        ShadowContentResolver album = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        click(R.id.photo_btn);
        waitFor(() -> !album.getInsertStatements().isEmpty());
        ContentValues picture = album.getInsertStatements().get(0).getContentValues();
        assertTrue(picture.getAsString(MediaStore.Images.Media.DISPLAY_NAME).contains("LIVECTRL01"));
    }

    @Test
    public void aDroppedLinkShowsReconnectAndTappingItBringsTheVideoBack() throws Exception {
        P4PCamera camera = P4PCamera.find("LIVECTRL01");
        View reconnect = page.get().findViewById(R.id.reconnect_btn);
        camera.dropLinks();
        waitFor(() -> reconnect.getVisibility() == View.VISIBLE && !camera.isVideoOn());

        reconnect.performClick();
        waitFor(() -> camera.isVideoOn() && reconnect.getVisibility() == View.GONE);
        long frames = camera.framesSent();
        waitFor(() -> camera.framesSent() >= frames + 5);
    }

    /** The host draws the page: each player view gets its surface (Robolectric draws nothing). */
    private static void giveSurfaces(View view) {
        if (view instanceof com.cysatec.widget.PlayerView) {
            ((com.cysatec.widget.PlayerView) view).onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Clicks the first shown view with this id on the page. */
    private void click(int id) {
        View view = shown(page.get().getWindow().getDecorView(), id);
        assertTrue("no view shows " + page.get().getResources().getResourceEntryName(id), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
