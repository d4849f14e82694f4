/*
 * A single shared instance runs the Bluetooth LE side of adding devices. init stores the context,
 * service uuid and manufacturer id. initBlueAdapterScanner then fetches the adapter and scanner,
 * and returns false until init has run. Scanning starts and stops through the settings' scan flag,
 * and each result goes to the callback set last. Advertising sends one frame at a time under a
 * single callback. The scanning and advertising flags record whether a start was issued, so a
 * repeated start or a stop without a start does nothing. The state receiver keeps those flags
 * right across Bluetooth toggles.
 */
package cn.sylato.device.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.blankj.utilcode.util.LogUtils;

import java.util.UUID;

/**
 * The phone's side of the Bluetooth LE link used while adding devices: it advertises short
 * command frames as manufacturer data (devices near by read them) and scans for the devices'
 * own advertisements, handing each result to the scan callback. Scanning runs while the
 * settings' scan flag is on and Bluetooth is on.
 */
@SuppressLint("MissingPermission")
public class BleAdvertisingModel {
    private static final String TAG = "BleAdvertisingModel";

    public static final UUID ADVERTISE_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID ADVERTISER_SERVICE_DATA_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Created eagerly, so every caller shares the same flags, scanner and callback.
     */
    private static final BleAdvertisingModel INSTANCE = new BleAdvertisingModel();

    private final BleAvertisingSettings settings = new BleAvertisingSettings();
    private Context context;
    private UUID serviceUuid;
    private int manufacturerId;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private boolean scanning;
    private boolean advertising;
    private BroadcastReceiver stateReceiver;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            LogUtils.eTag(TAG, "advertising failed, errorCode=" + errorCode);
            // Clearing the flag makes a later stopAdvertising return early, because nothing is
            // running.
            advertising = false;
        }
    };

    public static BleAdvertisingModel getInstance() {
        return INSTANCE;
    }

    /** The service data uuid names the devices' reply channel; only the service uuid is advertised. */
    public void init(Context context, UUID serviceUuid, UUID serviceDataUuid, int manufacturerId) {
        // The application context is kept so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        this.serviceUuid = serviceUuid;
        this.manufacturerId = manufacturerId;
    }

    /**
     * Finds the phone's Bluetooth adapter and its LE scanner.
     *
     * @return whether the phone has Bluetooth LE and it is switched on
     */
    public boolean initBlueAdapterScanner() {
        if (context == null) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        // With Bluetooth off the scanner is dropped, so startScanning calls this method again once
        // it is back on.
        if (adapter == null || !adapter.isEnabled()) {
            scanner = null;
            return false;
        }
        scanner = adapter.getBluetoothLeScanner();
        return scanner != null;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        // The scan has to stop with the callback that started it, so it stops before the callback
        // is swapped. updateScan then restarts with the new callback if the scan flag is on.
        stopScanning();
        this.scanCallback = scanCallback;
        updateScan();
    }

    public BleAvertisingSettings getBleAvertisingSettings() {
        return settings;
    }

    /** Advertises one command frame, replacing the frame advertised before. */
    public void startAdvertisingManufacturerData(byte[] data) {
        if (adapter == null || !adapter.isEnabled()) {
            LogUtils.wTag(TAG, "advertising skipped, Bluetooth is off");
            return;
        }
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            LogUtils.wTag(TAG, "advertising skipped, no LE advertiser");
            return;
        }
        // The advertiser allows one advertisement per callback object, so the running one stops
        // before the new frame is sent.
        if (advertising) {
            advertiser.stopAdvertising(advertiseCallback);
        }
        AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        AdvertiseData.Builder advertiseData = new AdvertiseData.Builder()
                .addManufacturerData(manufacturerId, data);
        if (serviceUuid != null) {
            advertiseData.addServiceUuid(new ParcelUuid(serviceUuid));
        }
        // The flag is set as soon as the request is made. A failure arrives later through
        // advertiseCallback, which clears it again.
        advertiser.startAdvertising(advertiseSettings, advertiseData.build(), advertiseCallback);
        advertising = true;
    }

    public void stopAdvertising() {
        if (!advertising) {
            return;
        }
        // The flag clears first, so the state resets even when Bluetooth is already off and no
        // stop call can be made.
        advertising = false;
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeAdvertiser() != null) {
            adapter.getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
        }
    }

    /** Stops scanning and advertising and lets go of the scanner. */
    public void releseBlueToothScanner() {
        // Writing the field directly skips setScan's updateScan; stopScanning runs just below
        // instead.
        settings.scan = false;
        stopScanning();
        stopAdvertising();
        scanner = null;
    }

    /** Follows Bluetooth being switched off and on again, so the scan resumes. */
    public void registerBluetoothReceiver(Context context) {
        // Only one receiver is kept, so a second register call does nothing until unregister runs.
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // On STATE_ON the scanner is fetched again and the scan resumes if the flag is on.
                // On STATE_OFF the flags clear without stop calls, so the next start is not
                // skipped.
                if (state == BluetoothAdapter.STATE_ON) {
                    initBlueAdapterScanner();
                    updateScan();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    scanning = false;
                    advertising = false;
                    scanner = null;
                }
            }
        };
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothReceiver(Context context) {
        if (stateReceiver == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // with the given context.
        try {
            context.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.wTag(TAG, "receiver was not registered with this context");
        }
        // Cleared in both cases, so registerBluetoothReceiver can run again.
        stateReceiver = null;
    }

    private void updateScan() {
        if (settings.scan) {
            startScanning();
        } else {
            stopScanning();
        }
    }

    private void startScanning() {
        // Without a callback there is nowhere to deliver results, so the scan waits until
        // setScanCallback supplies one.
        if (scanning || scanCallback == null) {
            return;
        }
        // The scanner is fetched lazily here; with no LE scanner or Bluetooth off, the call
        // returns without scanning.
        if (scanner == null && !initBlueAdapterScanner()) {
            return;
        }
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // A null filter list reports every nearby advertisement, so any filtering falls to the
        // scan callback.
        scanner.startScan(null, scanSettings, scanCallback);
        scanning = true;
    }

    private void stopScanning() {
        if (!scanning) {
            return;
        }
        scanning = false;
        // The flag clears even when stopScan can't be called, for example when Bluetooth is off.
        if (scanner != null && adapter != null && adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
    }

    /** Whether the phone should be scanning for devices. */
    public class BleAvertisingSettings {
        private boolean scan;

        public boolean isScan() {
            return scan;
        }

        public void setScan(boolean scan) {
            this.scan = scan;
            // Each change takes effect at once: true starts a scan, false stops it.
            updateScan();
        }
    }
}
