/*
 * Checks the advertising model singleton on an enabled Robolectric adapter. After init with the
 * service UUIDs and manufacturer id 0xFFF6, the model advertises a frame as that id's manufacturer
 * data. It hands a queued scan result to its callback once scanning is switched on, and it removes
 * its scan callbacks on release.
 */
package cn.sylato.device.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding a device over Bluetooth: the phone advertises each command frame as manufacturer data
 * and, while scanning is on, hands the devices' advertisements to the scan callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAdvertisingModelTest {

    @Test
    public void framesAreAdvertisedAndScanResultsReachTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getBluetoothLeScanner and getBluetoothLeAdvertiser return null while the adapter is off,
        // so the adapter is enabled before init.
        shadowOf(adapter).setEnabled(true);

        BleAdvertisingModel model = BleAdvertisingModel.getInstance();
        model.init(app, BleAdvertisingModel.ADVERTISE_SERVICE_UUID, BleAdvertisingModel.ADVERTISER_SERVICE_DATA_UUID, 0xFFF6);
        assertTrue(model.initBlueAdapterScanner());

        // The frame must come back byte for byte: exactly these nine bytes under id 0xFFF6, with
        // nothing added or cut.
        byte[] reset = {(byte) 0xfb, 1, 'A', 'B', 'C', '1', '2', '3', 0};
        model.startAdvertisingManufacturerData(reset);
        assertArrayEquals(reset, shadowOf(adapter.getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0xFFF6));

        List<ScanResult> seen = new ArrayList<>();
        model.setScanCallback(new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                seen.add(result);
            }
        });
        // a camera near by advertises; the phone sees it once it starts scanning
        BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(camera, null, -50, 0L));
        model.getBleAvertisingSettings().setScan(true);
        // Drains the main looper so that any work posted when scanning is switched on runs before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());

        // After release, no scan callback stays registered on the scanner.
        model.releseBlueToothScanner();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
