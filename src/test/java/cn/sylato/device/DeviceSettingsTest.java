package cn.sylato.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sylato.my.CloudAccounts;
import cn.sylato.settings.R;
import cn.sylato.start.AppLauncher;

/**
 * A device's settings from the program's start: the settings page opens on a camera the account
 * owns, and its pages read and set the camera's values through the camera stand-in; the rename
 * reaches the cloud server.
 */
@RunWith(RobolectricTestRunner.class)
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
        device.startClient(false, false);
        waitFor(device::isConnectSuccess);

        app.start();
        app.tap("Agree");
        // The live page opens the settings this way.
        ARouter.getInstance().build("/settings/main").withString("device_uid", uid).navigation(app.current());
        app.settle();
        assertTrue(app.current().getClass().getName(), app.current() instanceof DeviceSettingActivity);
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
