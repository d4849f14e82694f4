package cn.sylato.device.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.sylato.util.UbiaUtil;
import stubs.device.BleCamera;

/**
 * Puts the Bluetooth side of a device stand-in in range of the phone under Robolectric: its
 * advertisement reaches the app's scan, and a GATT link to it gets its service and its answers.
 */
public final class BleCameraInRange {
    private BleCameraInRange() {
    }

    public static void place(BleCamera camera, String address) {
        // the scan and the link of an earlier test's phone end with it
        BleAdvertisingModel.getInstance().releseBlueToothScanner();
        BleGattModel.getInstance().disconnectAll();
        // A phone's elapsed-time clock never goes back; the host's starts again in each test. The app's
        // singletons keep times read from it: the link model waits 2 s after the last link it closed
        // (an earlier test's close would lie far ahead and hold the next link back past the page's
        // time-out), and the double-tap guard its last tap.
        try {
            Field closed = BleGattModel.class.getDeclaredField("lastGattCloseElapsedTime");
            closed.setAccessible(true);
            closed.setLong(BleGattModel.getInstance(), 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        UbiaUtil.initLastClickTime();
        powerOn(camera, address);
        BleManager.initBle(RuntimeEnvironment.getApplication());
        BleManager.startScanBle();
    }

    /** The device is switched on in range: links to it reach it, and its advertisement is heard. */
    public static void powerOn(BleCamera camera, String address) {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.addDiscoverableService(camera.service);
            link.allowCharacteristicNotification(camera.dataNotify);
            BleCamera.Link answering = camera.answering(link.getGattCallback());
            link.setGattCallback(answering);
            // the app keeps the link only once connectGatt has returned
            new Handler(Looper.getMainLooper()).post(() -> answering.open(gatt));
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(camera.advertisement()), -50, 0L));
    }

    /** The device advertises what it is now: a scan started from now hears it, and so does a scan running. */
    public static void advertise(BleCamera camera, String address) {
        BluetoothAdapter adapter = adapter();
        ScanResult now = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(camera.advertisement()), -50, 0L);
        try {
            Field heard = org.robolectric.shadows.ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
            heard.setAccessible(true);
            ((java.util.Set<?>) heard.get(shadowOf(adapter.getBluetoothLeScanner())))
                    .removeIf(r -> ((ScanResult) r).getDevice().getAddress().equals(address));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(now);
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, now);
            }
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most ~20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
