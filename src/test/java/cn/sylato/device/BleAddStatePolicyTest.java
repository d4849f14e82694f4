/*
 * Checks which Action BleAddStatePolicy.evaluate picks for a device from its UID, device type, 4G
 * flag and net_status. The cases also show the order of the checks. With net_status 0, the
 * all-digit UID "12345678" still continues, while with status 3 the same UID gives NUMERIC_UID. A
 * UID of the form "ABFF…CD" gives TEST_UID even on a 4G device.
 */
package cn.sylato.device;

import static org.junit.Assert.assertEquals;

import com.cysatec.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylato.device.util.BleAddStatePolicy;
import cn.sylato.device.util.BleAddStatePolicy.Action;

/**
 * What the add page does with a device seen over Bluetooth, from its UID, type and the state it
 * advertises.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAddStatePolicyTest {

    /**
     * Builds a real Device for the application context with password "admin" and sets only the
     * three fields the policy reads.
     */
    private static Device device(String uid, int type, boolean is4G, int netStatus) {
        Device device = new Device(RuntimeEnvironment.getApplication(), uid, "admin");
        device.deviceInfo.deviceType = type;
        device.deviceInfo.is4GDevice = is4G;
        device.deviceInfo.net_status = netStatus;
        return device;
    }

    @Test
    public void readyDeviceGoesOnWhateverItsUid() {
        assertEquals(Action.CONTINUE, BleAddStatePolicy.evaluate(device("12345678", 1, false, 0)));
    }

    @Test
    public void numericOrTestUidIsRefusedBeforeItsType() {
        assertEquals(Action.NUMERIC_UID, BleAddStatePolicy.evaluate(device("12345678", 35, false, 3)));
        assertEquals(Action.TEST_UID, BleAddStatePolicy.evaluate(device("ABFFFFFFFFCD", 1, true, 27)));
    }

    @Test
    public void relayTypesOnlyStopForMissingOrTestUid() {
        assertEquals(Action.NO_UID, BleAddStatePolicy.evaluate(device("ABCDEF123456", 100, false, 1)));
        assertEquals(Action.TEST_UID, BleAddStatePolicy.evaluate(device("ABCDEF123456", 35, false, 2)));
        // The same type 35 with status 26 continues, but with status 2 it stops on TEST_UID.
        assertEquals(Action.CONTINUE, BleAddStatePolicy.evaluate(device("ABCDEF123456", 35, false, 26)));
    }

    @Test
    public void fourGStatesTellTheSimProblem() {
        assertEquals(Action.USER_SIM_NO_DATA, BleAddStatePolicy.evaluate(device("ABCDEF123456", 1, true, 27)));
        assertEquals(Action.NO_ESIM_CARD, BleAddStatePolicy.evaluate(device("ABCDEF123456", 1, true, 28)));
        assertEquals(Action.CHECK_ESIM_UPDATE, BleAddStatePolicy.evaluate(device("ABCDEF123456", 1, true, 24)));
        // A 4G status outside 24, 27 and 28 gives CHECKING.
        assertEquals(Action.CHECKING, BleAddStatePolicy.evaluate(device("ABCDEF123456", 1, true, 99)));
        // Status 3 without 4G and with a twelve-character UID gives UID_LENGTH, whereas the
        // all-digit UID gave NUMERIC_UID.
        assertEquals(Action.UID_LENGTH, BleAddStatePolicy.evaluate(device("ABCDEF123456", 1, false, 3)));
    }
}
