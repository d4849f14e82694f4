package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;



import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer;
import com.sylato.p4p.P4PCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.bean.EventResult;
import cn.sylato.player.fragment.PlayerTFFragment;

/**
 * The card playback page of a camera: the day's recordings on the camera's card are listed; a
 * tapped one streams from the card and a seek moves the camera within it; a downloaded one is
 * saved into the phone's album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
public class CardPlaybackTest {
    private Device device;
    private ActivityController<PlaybackTFActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        DeviceManagerment.DeviceList.remove(device);
        device.stopClient();
    }

    /** Links to the camera as the device list does and opens its card recordings, listed. */
    private ListView openCardList(String uid) throws Exception {
        device = new Device(RuntimeEnvironment.getApplication(), uid, "secret");
        DeviceManagerment.DeviceList.add(device);
        device.startClient(false, false);
        // logged in and its session stored: the camera's login answer can come before the sid does
        waitFor(() -> device.isConnectSuccess() && device.getSid() != 0);
        // the camera's login block (what it can do, e.g. the timeline) is read in the background
        waitFor(() -> {
            cn.sylato.mv.data.busevent.PlayerEventClientLoginCB login = cn.sylato.mvvm.bus.RxBus.getDefault().getStickyEvent(cn.sylato.mv.data.busevent.PlayerEventClientLoginCB.class);
            return login != null && uid.equals(login.getDid());
        });
        page = Robolectric.buildActivity(PlaybackTFActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaybackTFActivity.class).putExtra("device_uid", uid)).setup();
        giveSurfaces(page.get().getWindow().getDecorView());
        ListView rows = page.get().findViewById(R.id.video_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        return rows;
    }

    @Test
    public void aTappedRecordingStreamsAndSeeks() throws Exception {
        P4PCamera camera = P4PCamera.register("CARDPLAY01", "secret");
        ListView rows = openCardList("CARDPLAY01");
        EventResult first = (EventResult) rows.getAdapter().getItem(0);
        EventResult second = (EventResult) rows.getAdapter().getItem(1);
        // The page plays the first one on opening; the rows' pictures come down from the card.
        waitFor(() -> camera.cardPlayTime() == first.getStTime() && camera.isVideoOn());
        waitFor(() -> first.getThumbnail() != null);

        // A tap within a second of the last start is let go by the list, so the user taps again.
        View secondRow = rows.getAdapter().getView(1, null, rows).findViewById(R.id.item);
        waitFor(() -> {
            secondRow.performClick();
            return camera.cardPlayTime() == second.getStTime() && camera.isVideoOn();
        });
        long frames = camera.framesSent();
        waitFor(() -> camera.framesSent() >= frames + 5);

        PlayerTFFragment player = (PlayerTFFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        player.seekTo(30_000);
        waitFor(() -> camera.cardPlayTime() == second.getStTime() + 30);
    }

    @Test
    public void aDownloadedRecordingLandsInTheAlbum() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        P4PCamera.register("CARDLOAD01", "secret");
        ListView rows = openCardList("CARDLOAD01");
        EventResult second = (EventResult) rows.getAdapter().getItem(1);

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.download_flag_container).performClick();
        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/XegaPro");
        java.io.FilenameFilter ofThisCamera = (dir, name) -> name.contains("CARDLOAD01");
        waitFor(() -> second.isDownloadFinish() && album.list(ofThisCamera) != null && album.list(ofThisCamera).length == 1);
        String saved = album.list(ofThisCamera)[0];
        assertTrue(saved, saved.contains("SDCARDVIDEODOWNLOAD") && saved.endsWith(".mp4"));
        assertTrue(new File(album, saved).length() > 0);
    }

    @Test
    public void aMotionEventSeenIsListedAndPlays() throws Exception {
        P4PCamera camera = P4PCamera.register("CARDMOTION1", "secret");
        int at = (int) (System.currentTimeMillis() / 1000) / 60 * 60 + 7; // off the card's half-hour recordings
        // The camera sees motion and records it on its card (its cloud, with no plan, keeps nothing).
        assertEquals(404, camera.uploadRecording(stubs.server.CloudServer.start(), at, 2));
        ListView rows = openCardList("CARDMOTION1");
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount() && row < 0; i++) {
            row = ((EventResult) rows.getAdapter().getItem(i)).getStTime() == at ? i : -1;
        }
        assertTrue(row >= 0);
        View item = rows.getAdapter().getView(row, null, rows).findViewById(R.id.item);
        waitFor(() -> {
            item.performClick();
            return camera.cardPlayTime() == at && camera.isVideoOn();
        });
    }

    @Test
    public void aTimelineCameraPlaysTheDayOnItsTimelineAndSeeksByDrag() throws Exception {
        P4PCamera camera = P4PCamera.register("CARDLINE01", "secret");
        camera.setFeatures("timeline");
        ListView rows = openCardList("CARDLINE01");
        EventResult newest = (EventResult) rows.getAdapter().getItem(0);
        EventResult before = (EventResult) rows.getAdapter().getItem(1);
        PlayerTFFragment player = (PlayerTFFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        cn.sylato.player.view.timelineview.TimelineTextureView line = player.getView().findViewById(R.id.timeline_view);
        // The day's recordings are on the timeline; today's newest plays (the timeline moves onto it as its
        // time comes), and the loading view goes once it streams.
        waitFor(() -> line.getVisibility() == View.VISIBLE && line.hasHighlight() && camera.cardPlayTime() == newest.getStTime()
                && newest.isPlaying() && player.getView().findViewById(R.id.play_loading_view).getVisibility() == View.GONE);

        // Dragged to the right by 9/10 of its width (2160 s back, between two recordings): the next one plays.
        line.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), line.getWidth(), line.getHeight());
        line.getSurfaceTextureListener().onSurfaceTextureSizeChanged(new android.graphics.SurfaceTexture(0), line.getWidth(), line.getHeight());
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 20, action, line.getWidth() * (0.5f + 0.09f * Math.min(i, 10)), 40, 0));
        }
        waitFor(() -> camera.cardPlayTime() == before.getStTime());
    }

    @Test
    public void aSeekWhilePausedMovesTheCameraWithinTheRecording() throws Exception {
        P4PCamera camera = P4PCamera.register("CARDPAUSE1", "secret");
        ListView rows = openCardList("CARDPAUSE1");
        EventResult first = (EventResult) rows.getAdapter().getItem(0);
        waitFor(() -> camera.cardPlayTime() == first.getStTime() && camera.isVideoOn());

        PlayerTFFragment player = (PlayerTFFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        player.pausePlayer();
        player.seekTo(20_000);
        waitFor(() -> camera.cardPlayTime() == first.getStTime() + 20);
    }

    /** The host draws the page: each player view gets its surface (Robolectric draws nothing). */
    private static void giveSurfaces(android.view.View view) {
        if (view instanceof com.cysatec.widget.PlayerView) {
            ((com.cysatec.widget.PlayerView) view).onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
