package cn.sylato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.activity.PlaybackLocalityListActivity;
import cn.sylato.player.activity.PlaybackMp4Activity;
import cn.sylato.util.FileUtils;
import io.reactivex.disposables.Disposable;

/**
 * The album of a camera lists the recordings and pictures saved for it in the phone's album
 * folder (DCIM/XegaPro), grouped by day; a tapped recording opens the MP4 page, which plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
public class LocalFilesTest {
    private ActivityController<?> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void aSavedRecordingIsListedAndPlays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage is in
        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/XegaPro");
        album.mkdirs();
        File recording = new File(album, FileUtils.getFileNameByType("VIDEORECORD", null, 0, "ALBUM0001", "live", "Porch"));
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 1});
        // The phone's media player reads the recording's length (4 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Files.write(new File(album, FileUtils.getFileNameByType("VIDEORECORD", null, 0, "OTHER0001", "live", "Gate")).toPath(), new byte[]{0, 0, 0, 1});

        ActivityController<PlaybackLocalityListActivity> list = Robolectric.buildActivity(PlaybackLocalityListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaybackLocalityListActivity.class).putExtra("device_uid", "ALBUM0001")).setup();
        page = list;
        RecyclerView days = list.get().findViewById(R.id.rv);
        waitFor(() -> days.getChildCount() == 1 && ((RecyclerView) days.getChildAt(0).findViewById(R.id.rv2)).getChildCount() == 1);
        View item = ((RecyclerView) days.getChildAt(0).findViewById(R.id.rv2)).getChildAt(0);

        item.findViewById(R.id.image_view).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PlaybackMp4Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(recording.getAbsolutePath(), opened.getStringExtra("path"));

        AtomicBoolean shown = new AtomicBoolean();
        Disposable firstFrame = RxBus.getDefault().toObservable(PlayerEventOnFirstFrame.class).subscribe(e -> shown.set(true));
        try {
            ActivityController<PlaybackMp4Activity> player = Robolectric.buildActivity(PlaybackMp4Activity.class, opened).setup();
            page = player;
            giveSurfaces(player.get().getWindow().getDecorView());
            waitFor(shown::get);
        } finally {
            firstFrame.dispose();
        }
    }

    /** The host draws the page: each player view gets its surface (Robolectric draws nothing). */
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
