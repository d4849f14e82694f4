package com.cysatec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylato.UbiaApplication;

/**
 * A camera the app stored on the phone is found by its UID (or the UID's 6-character prefix)
 * after the in-memory lists were cleared, and is gone once removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagermentTest {

    @Test
    public void findsAStoredCameraAndForgetsARemovedOne() {
        Context context = RuntimeEnvironment.getApplication();
        UbiaApplication.context = context;
        DeviceDB db = new DeviceDB(context);
        db.addDevice("Porch", "ABC123XYZ", "", "admin", "secret", 3, 0, 19, 1, "1", "admin", 1, 8, "", 23, 5,
                0, 0L, true, 0, 0, 0, 1, 1, 0, 0, "", 0, 0.0, 0.0, 0);
        DeviceManagerment.clearAccountDeviceCache();

        Device found = DeviceManagerment.getDevice("ABC123XYZ");
        assertEquals("Porch", found.deviceInfo.nickName);
        assertEquals("secret", found.deviceInfo.viewPassword);
        assertSame(found, DeviceManagerment.getDevice("ABC123"));

        DeviceManagerment.removeDevice(context, found);
        assertNull(DeviceManagerment.getDevice("ABC123XYZ"));
    }
}
