/*
 * Acts as the single shared entry point for starting, stopping and releasing BLE scanning and
 * advertising. Each call hands the work to BleManager, and it reads the isScan flag from
 * BleAdvertisingModel's settings to decide whether a scan is already running. Instances come only
 * from getInstance, and destroyInstance clears the stored one so that the next getInstance builds
 * a new one.
 */
package cn.sylato.device.repository;

import androidx.annotation.VisibleForTesting;

import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.base.BaseModel;

import com.blankj.utilcode.util.LogUtils;

public class DeviceRepository extends BaseModel {
    private static final String TAG = "DeviceRepository";
    /**
     * Volatile so that a thread reading INSTANCE outside the lock sees a fully constructed object.
     */
    private static volatile DeviceRepository INSTANCE = null;

    private DeviceRepository() {

    }


    @VisibleForTesting
    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Checks once without the lock and again inside it, so only the first callers pay for
     * synchronization and only one instance is created.
     */
    public static DeviceRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (DeviceRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceRepository();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Releases the scanner held by BleAdvertisingModel first, then tears down BleManager.
     */
    public void releaseBle() {
        LogUtils.iTag(TAG, "releaseBle==================");
        BleAdvertisingModel.getInstance().releseBlueToothScanner();
        BleManager.onDestroy();
    }

    /**
     * Restarts a running scan: it stops the scan, then on a pool thread waits 100 ms before
     * starting again, and returns without waiting. When no scan is running, it starts the scan
     * directly on the caller's thread.
     */
    public void startScanBle() {
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
            ThreadUtil.startInPool(() -> {
                try {
                    Thread.sleep(100);
                    BleManager.startScanBle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            BleManager.startScanBle();
        }

    }

    /**
     * Unlike startScanBle, it never restarts a running scan and only starts one when isScan is
     * false. Any exception from the settings lookup is printed and swallowed.
     */
    public void startScanBleCheck() {
        try {
            boolean isScan = BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan();
            LogUtils.dTag(TAG, "startScanBleCheck，isScan =" + isScan);
            if (!isScan) {
                BleManager.startScanBle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopBleScan() {
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
        }
    }

    /**
     * The scan is stopped only if it is flagged as running, but advertising is stopped
     * unconditionally.
     */
    public void stopBleScanAdvert() {
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
        }
        BleManager.stopAdvertising();
    }
}
