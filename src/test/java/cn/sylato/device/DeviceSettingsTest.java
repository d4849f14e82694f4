package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.ServerApiClient;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.p4p.P4PCamera;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.device.tape.DefenceSettingActivity;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.my.CloudAccounts;
import cn.sylato.settings.R;
import cn.sylato.start.AppLauncher;

/**
 * A device's settings from the program's start: the settings page opens on a camera the account
 * owns, and its pages read and set the camera's values through the camera stand-in; the rename
 * reaches the cloud server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.sylato.mediaplayer.ShadowAndroidUBIAMediaPlayer.class, instrumentedPackages = "com.sylato.mediaplayer")
public class DeviceSettingsTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;
    private static int accounts;

    private final AppLauncher app = new AppLauncher();
    private Device device;
    private P4PCamera camera;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                serverLog.write(b);
                stdout.write(b);
            }
        }, true));
        AppLauncher.startCloudServer();
    }

    @AfterClass
    public static void restoreOutput() {
        System.setOut(stdout);
    }

    @After
    public void tearDown() {
        if (device != null) {
            DeviceManagerment.DeviceList.remove(device);
            device.stopClient();
        }
    }

    /** An account owning camera uid on the server, its camera online, and the app on its settings page. */
    private void openSettings(String uid, String name) throws InterruptedException {
        openSettings(uid, name, d -> { });
    }

    /** As above, with what the camera reports it can do set on the device before the page opens. */
    private void openSettings(String uid, String name, java.util.function.Consumer<Device> features) throws InterruptedException {
        ApiService api = ServerApiClient.getApiService();
        String account = "settings" + (++accounts) + "@example.org";
        CloudAccounts.register(api, serverLog, account, "secret1");
        CloudAccounts.login(api, account, "secret1");
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = name;
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());

        camera = P4PCamera.register(uid, "secret");
        device = new Device(RuntimeEnvironment.getApplication(), uid, "secret");
        device.deviceInfo.nickName = name;
        device.deviceInfo.owner = 1;
        DeviceManagerment.DeviceList.add(device);
        if (features == null) {
            // Not reached yet: the live page opened on it links to it.
            app.start();
            app.tap("Agree");
            openRoute("/player/live/activity/preview", uid);
            return;
        }
        device.startClient(false, false);
        // The link counts as up before the login callback has read the camera's info block into
        // deviceInfo; the features are set once it has (its last step posts this event).
        waitFor(() -> {
            PlayerEventClientLoginCB login = RxBus.getDefault().getStickyEvent(PlayerEventClientLoginCB.class);
            return login != null && uid.equals(login.getDid());
        });
        features.accept(device);

        app.start();
        app.tap("Agree");
        // The live page opens the settings this way.
        openRoute("/settings/main", uid);
        assertTrue(app.current().getClass().getName(), app.current() instanceof DeviceSettingActivity);
    }

    private void openRoute(String route, String uid) {
        ARouter.getInstance().build(route).withString("device_uid", uid).navigation(app.current());
        app.settle();
    }

    /** The camera's settings block as it holds it now. */
    private byte[] cameraSettings() {
        return camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ, null).get(0).data;
    }

    @Test
    public void renamingTheDeviceReachesTheServer() throws InterruptedException {
        openSettings("SETNAME01", "Porch");
        assertTrue(app.screen().toString(), app.screen().toString().contains("Porch"));

        app.tap("General settings");
        app.tap("Change the name of the device");
        ((EditText) app.current().findViewById(R.id.name_et)).setText("Garage door");
        app.tap("Save");

        UbiaApiType_DeviceListV2Request list = new UbiaApiType_DeviceListV2Request();
        String devices = new com.google.gson.Gson().toJson(ServerApiClient.getApiService().callGetDeviceListV2(list).blockingFirst());
        assertTrue(devices, devices.contains("Garage door"));
        assertEquals("Garage door", device.deviceInfo.nickName);
    }

    @Test
    public void anEmptyNameIsRefused() throws InterruptedException {
        openSettings("SETNAME02", "Porch");
        app.tap("General settings");
        app.tap("Change the name of the device");
        ((EditText) app.current().findViewById(R.id.name_et)).setText("   ");
        app.tap("Save");
        assertEquals("Input name", toast());
        UbiaApiType_DeviceListV2Request list = new UbiaApiType_DeviceListV2Request();
        String devices = new com.google.gson.Gson().toJson(ServerApiClient.getApiService().callGetDeviceListV2(list).blockingFirst());
        assertTrue(devices, devices.contains("Porch"));
        assertEquals("Porch", device.deviceInfo.nickName);
    }

    @Test
    public void videoFlipIsSetOnTheCamera() throws InterruptedException {
        // Its hardware (package 19) has the anti-flicker setting; older ones show no such row.
        openSettings("SETVIDEO01", "Yard", d -> d.deviceInfo.hardware_pkg = 19);
        tapRow("Video");
        assertTrue(app.current() instanceof DeviceSettingVideoActivity);
        app.tap("Flip the picture");
        assertCameraHolds(1, 50);
        app.tap("Anti-flicker: 50 Hz");
        assertCameraHolds(1, 75);
    }

    @Test
    public void timeFormatAndTimeZoneAreSetOnTheCamera() throws InterruptedException {
        openSettings("SETTIME01", "Shed", d -> d.deviceInfo.isTimeSettingsFunction = 1);
        app.tap("General settings");
        app.tap("Time settings");
        assertTrue(app.current() instanceof DeviceSettingTimeActivity);
        ListView formats = app.current().findViewById(R.id.setting_select_list);
        formats.performItemClick(null, 2, 2);
        app.settle();
        assertCameraHolds(2, 280);
        app.tap("Sync time with the phone");
        assertCameraHolds(java.util.TimeZone.getDefault().getRawOffset() / 3600000, 69);
    }

    @Test
    public void aRecordingLengthIsSetOnTheCamera() throws InterruptedException {
        openSettings("SETREC01", "Porch");
        tapRow("Recording");
        assertTrue(app.current() instanceof DeviceSettingRecordActivity);
        ListView lengths = app.current().findViewById(R.id.list_view);
        lengths.performItemClick(null, 2, 2);
        app.settle();
        // This camera's firmware takes the row's number counted from 1.
        assertCameraHolds(3, AVIOCTRLDEFs.SET_VALUE_DELAY_TIME);
    }

    @Test
    public void thePetsNewNameIsKeptByTheServer() throws InterruptedException {
        // The pet tracker's guard and low-power map pages open this page.
        openSettings("SETPET01", "Rex");
        ARouter.getInstance().build("/settings/pet/info_setting").withString("device_uid", "SETPET01").navigation(app.current());
        app.settle();
        assertTrue(app.current() instanceof cn.sylato.device.pet.PetInfoSettingActivity);
        app.tap("Pet name");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_view)).setText("Max");
        dialog.findViewById(R.id.ok_btn).performClick();
        android.widget.TextView shown = app.current().findViewById(R.id.tv_pet_name);
        waitFor(() -> "Max".equals(shown.getText().toString()));
        UbiaApiType_DeviceListV2Request list = new UbiaApiType_DeviceListV2Request();
        String devices = new com.google.gson.Gson().toJson(ServerApiClient.getApiService().callGetDeviceListV2(list).blockingFirst());
        assertTrue(devices, devices.contains("Max"));
    }

    @Test
    public void ptzSpeedIsSetOnTheCamera() throws InterruptedException {
        openSettings("SETPTZ01", "Gate", d -> {
            d.deviceInfo.ptz = 1;
            d.deviceInfo.speedLevel = 1;
        });
        tapRow("Pan and tilt");
        assertTrue(app.current() instanceof DeviceSettingPtzActivity);
        View speed = app.current().findViewById(R.id.sb_speed);
        float x = speed.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        speed.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        speed.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        app.settle();
        int progress = ((com.warkiz.widget.IndicatorSeekBar) speed).getProgress();
        assertTrue(progress > 1);
        waitFor(() -> camera.ptzSpeed() == progress);
    }

    @Test
    public void aovWorkModeIsSetOnTheCamera() throws InterruptedException {
        openSettings("SETAOV01", "Field", d -> d.deviceInfo.aov_workmode = 1);
        tapRow("AOV work mode");
        assertTrue(app.current() instanceof DeviceSettingAovWorkModeActivity);
        app.tap("Power saving");
        assertCameraHolds(2, 288);
    }

    @Test
    public void aDetectionScheduleIsKeptByTheCamera() throws InterruptedException {
        openSettings("SETSCHED01", "Barn", d -> d.deviceInfo.defence = 1);
        tapRow("Motion detection");
        assertTrue(app.current() instanceof DeviceSettingMotionActivity);
        click(R.id.setting_schedule_tv);
        assertTrue(app.current() instanceof DefenceSettingActivity);
        app.tap("Add a schedule");
        assertTrue(app.current() instanceof cn.sylato.device.tape.DefenceSettingTimeActivity);
        ((android.widget.CheckBox) app.current().findViewById(R.id.day_sat)).setChecked(false);
        ((android.widget.CheckBox) app.current().findViewById(R.id.day_sun)).setChecked(false);
        ((android.widget.TimePicker) app.current().findViewById(R.id.start_time)).setHour(8);
        ((android.widget.TimePicker) app.current().findViewById(R.id.end_time)).setHour(18);
        ((android.widget.TimePicker) app.current().findViewById(R.id.end_time)).setMinute(0);
        app.tap("Save");
        assertTrue(app.current() instanceof DefenceSettingActivity);
        waitFor(() -> camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ, null).get(0).data[8 + 6] == 18);
        byte[] schedule = camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_VALID_TIME_REQ, null).get(0).data;
        assertEquals(0x3e, schedule[8 + 1]);
        assertEquals(8, schedule[8 + 4]);
        assertEquals(18, schedule[8 + 6]);
        ListView tasks = app.current().findViewById(R.id.task_lv);
        assertEquals(1, tasks.getAdapter().getCount());
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("08:00-18:00 ", ((android.widget.TextView) row.findViewById(R.id.time_tv)).getText().toString());
    }

    @Test
    public void switchingToTheUsersSimCardIsDone() throws InterruptedException {
        openSettings("SETSIM01", "Road");
        ARouter.getInstance().build("/settings/switch_sim").withString("uid", "SETSIM01").navigation(app.current());
        app.settle();
        assertTrue(app.current() instanceof DeviceSettingSimCardActivity);
        ((EditText) app.current().findViewById(R.id.set_apn_name_et)).setText("internet");
        click(R.id.sim_first_cb);
        click(R.id.next_btn);
        assertCameraHolds(1, 303);
        assertEquals("internet", camera.simApn);
        assertTrue(app.screen().toString(), app.screen().toString().contains("The SIM card has been switched."));
    }

    @Test
    public void motionDetectionIsTurnedOffOnTheCamera() throws InterruptedException {
        openSettings("SETMOTION01", "Hall");
        tapRow("Motion detection");
        assertTrue(app.current() instanceof DeviceSettingMotionActivity);
        click(R.id.setting_motion_iv);
        waitFor(() -> cameraSettings()[52] == 0 && cameraSettings()[56] == 0);
    }

    @Test
    public void anInCarAovCamerasMotionSectionShowsWhileMotionIsOn() throws InterruptedException {
        // An AOV camera (type 36) in a car, without the new function; its motion detection is on.
        openSettings("SETMOTIONCAR1", "Van", d -> {
            d.deviceInfo.incar = 1;
            d.deviceInfo.deviceType = 36;
        });
        tapRow("Motion detection");
        assertTrue(app.current() instanceof DeviceSettingMotionActivity);
        assertTrue(((DeviceSettingMotionActivity) app.current()).getViewModel().advancedSettings.motionSensitivity > 0);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.setting_motion_content_ll).getVisibility());
    }

    @Test
    public void aClearedZoneIsKeptByTheCamera() throws InterruptedException {
        openSettings("SETZONE01", "Drive", d -> d.deviceInfo.dt_area = 1);
        tapRow("Motion detection");
        app.tap("Detection zone");
        assertTrue(app.current() instanceof DeviceSettingZoneActivity);
        cn.sylato.widget.RectView grid = app.current().findViewById(R.id.rect_view1);
        waitFor(() -> grid.getRectData()[0] == (byte) 0xff);
        app.tap("Clear");
        app.tap("Save");
        // The upper half of the picture (rows 0-8 of 18, 22 cells a row) is left out.
        waitFor(() -> camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOVE_DET_RECT_REQ, null).get(0).data[0] == 0);
        byte[] zone = camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOVE_DET_RECT_REQ, null).get(0).data;
        assertEquals(0, zone[0]);
        assertEquals((byte) 0xff, zone[40]);
    }

    @Test
    public void theAlarmPageTurnsPersonDetectionOnAndKeepsTracking() throws InterruptedException {
        // The camera tracks people (setting 270) and detects motion.
        openSettings("SETALARM01", "Gate house", d -> camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VALUE_REQ,
                new byte[]{0, 0, 0, 0, 0, 0, 0x0e, 0x01, 1, 0, 0, 0}));
        tapRow("Motion detection");
        app.tap("Anti-false-alarm detection");
        assertTrue(app.current() instanceof DeviceSettingAlarmActivity);
        click(R.id.setting_alarm_human_tv);
        // Person and motion exclude each other here: motion goes off, person on, tracking stays.
        assertCameraHolds(0, 52);
        assertCameraHolds(1, AVIOCTRLDEFs.SET_VALUE_HUMAN_DET);
        assertEquals(1, cameraSettings()[AVIOCTRLDEFs.SET_VALUE_HUMAN_TRACE]);
    }

    @Test
    public void theAlarmPageTurnedNoLongerShowsItsViewModelInTheOldViews() {
        // Turning the phone makes the page anew; its view model lives on.
        org.robolectric.android.controller.ActivityController<DeviceSettingAlarmActivity> page =
                org.robolectric.Robolectric.buildActivity(DeviceSettingAlarmActivity.class).setup();
        cn.sylato.settings.databinding.ActivitySettingAlarmBinding old =
                androidx.databinding.DataBindingUtil.findBinding(page.get().findViewById(R.id.setting_enable_tv));
        page.recreate();
        cn.sylato.settings.databinding.ActivitySettingAlarmBinding now =
                androidx.databinding.DataBindingUtil.findBinding(page.get().findViewById(R.id.setting_enable_tv));
        now.getViewModel().enableChecked.set(1);
        assertTrue(now.hasPendingBindings());
        assertTrue(!old.hasPendingBindings());
    }

    @Test
    public void theAudioResetSendsTheCamerasVolumesBack() throws InterruptedException {
        openSettings("SETAUDIO01", "Nursery", d -> d.deviceInfo.audioVolume = 1);
        byte[] volumes = new byte[12];
        volumes[6] = 5;
        volumes[7] = 7;
        camera.handle(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_AUDIO_VOL_REQ, volumes);
        tapRow("Audio");
        assertTrue(app.current() instanceof DeviceSettingAudioActivity);
        android.widget.TextView input = app.current().findViewById(R.id.setting_input_tv);
        waitFor(() -> "5".equals(input.getText().toString()));
        app.tap("Reset the volume");
        app.tap("Microphone");
        // The camera takes commands in order: once it has the microphone it has had the reset.
        assertCameraHolds(1, AVIOCTRLDEFs.SET_VALUE_MIC_MUTE);
        assertEquals(5, cameraSettings()[59]);
        assertEquals(7, cameraSettings()[58]);
    }

    @Test
    public void theFirmwarePageShowsTheCamerasVersion() throws InterruptedException {
        openSettings("SETOTA01", "Attic");
        app.tap("Firmware update");
        assertTrue(app.current() instanceof DeviceSettingOtaActivity);
        String shown = ((android.widget.TextView) app.current().findViewById(R.id.setting_fw_current_tv)).getText().toString();
        assertEquals("23.1.2.3", shown);
    }

    @Test
    public void theNewerFirmwareTheLivePageOffersIsFlashedByTheCamera() throws Exception {
        // The device list opens the live page; once linked it asks the cloud server for newer firmware.
        routeThroughThisApp();
        openSettings("SETOTA02", "Loft", null);
        assertTrue(app.current() instanceof cn.sylato.player.activity.LiveActivity);
        app.tap("OK");
        assertTrue(app.current() instanceof DeviceSettingOtaActivity);
        String offered = ((android.widget.TextView) app.current().findViewById(R.id.setting_fw_new_tv)).getText().toString();
        assertEquals("23.1.2.4", offered);
        app.tap("Update");
        // The camera fetches the file, restarts on it and the app logs in to it again.
        waitFor(() -> "23.1.2.4".equals(device.deviceInfo.firmwareVersion));
        // The camera's restart ends the update: the page says so (a later toast may replace it).
        waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> "The update has finished.".equals(textIn(t.getView()))));
    }

    @Test
    public void theLivePageReadsTheFirmwareOfferBeforeTheCamerasSettingsReplyClearsIt() throws InterruptedException {
        openSettings("SETOTA03", "Porch", d -> { });
        // At its login the live page asks the cloud for newer firmware and the camera for its
        // settings; here the cloud's answer lands first and the camera's reply (it sets lastFwVer
        // back to 0) right behind it.
        int[] offered = new int[1];
        android.os.Handler page = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            offered[0] = device.deviceInfo.lastFwVer;
            return false;
        });
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
        try {
            device.advancedSettings.getLastVersionV3(RuntimeEnvironment.getApplication(), device, device.deviceInfo.firmwareVersion, "", page);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        byte[] settings = cameraSettings();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> com.sylato.util.IOTypeRespHelper.onGetAdvancedSettings(device, settings, "SETOTA03"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // 23.1.2.4 over the camera's 23.1.2.3: offered as the camera's own firmware, not its module's
        assertEquals(0x010204, offered[0]);
    }

    /**
     * ARouter keeps the context it was first started with (one Application on a phone; one a test
     * here): the live page's routes without a context go through it.
     */
    private static void routeThroughThisApp() throws Exception {
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void theLivePageLeftForItsSettingsKeepsItsLastPicture() throws Exception {
        routeThroughThisApp();
        openSettings("SETSNAP01", "Shed", null);
        app.tap("Cancel");
        waitFor(device::isOnFirstFrame);
        // An earlier test's last click time would make this tap count as a double click.
        cn.sylato.util.UbiaUtil.initLastClickTime();
        app.tap("tv_title_setting");
        assertTrue(app.current() instanceof DeviceSettingActivity);
        // The paused live page stops its video and saves its last picture for the device list
        // (which it then tells to refresh).
        waitFor(() -> new com.cysatec.database.DeviceDB(RuntimeEnvironment.getApplication()).getSnapShot("SETSNAP01") != null);
    }

    @Test
    public void removingTheDeviceTakesItOffTheAccount() throws InterruptedException {
        openSettings("SETREMOVE01", "Cellar");
        app.tap("Remove");
        // The dialog's Remove unlocks after a three-second countdown.
        View remove = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.sylato.UBell.R.id.ok_btn);
        waitFor(remove::isEnabled);
        remove.performClick();
        waitFor(() -> DeviceManagerment.getDevice("SETREMOVE01") == null);
        UbiaApiType_DeviceListV2Request list = new UbiaApiType_DeviceListV2Request();
        String devices = new com.google.gson.Gson().toJson(ServerApiClient.getApiService().callGetDeviceListV2(list).blockingFirst());
        assertTrue(devices, !devices.contains("SETREMOVE01"));
        app.settle();
        assertTrue(!(app.current() instanceof DeviceSettingActivity));
    }

    /** The text of the last toast (the app's toasts are a view with an icon and a text). */
    private static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = textIn(((android.view.ViewGroup) view).getChildAt(i));
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    /** Taps the row of the settings list that bears this name. */
    private void tapRow(String name) {
        ListView rows = app.current().findViewById(R.id.gd_main);
        cn.sylato.device.ui.SettingMainAdapter adapter = (cn.sylato.device.ui.SettingMainAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.DataSource.get(i).settingName)) {
                rows.performItemClick(rows, i, i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + app.screen());
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        app.settle();
    }

    /** The camera takes commands on its own thread: waits until its settings block holds value at offset. */
    private void assertCameraHolds(int value, int offset) throws InterruptedException {
        waitFor(() -> cameraSettings()[offset] == value);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
