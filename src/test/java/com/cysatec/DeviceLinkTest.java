package com.cysatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.p4p.P4PCamera;
import com.sylato.util.IOTypeRespHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import io.reactivex.disposables.Disposable;

/**
 * A device logs in to its camera over the P2P link, changes a setting and reads it back; a wrong
 * password leaves it logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    @Test
    public void logsInChangesTheLedAndReadsItBack() throws Exception {
        P4PCamera.register("LINKTEST01", "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), "LINKTEST01", "secret");
        BlockingQueue<PlayerEventClientLoginCB> logins = new LinkedBlockingQueue<>();
        BlockingQueue<IoCtrlEvent> replies = new LinkedBlockingQueue<>();
        Disposable loginSubscription = RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .filter(login -> "LINKTEST01".equals(login.getDid())).subscribe(logins::add);
        Disposable subscription = RxBus.getDefault().toObservable(IoCtrlEvent.class).subscribe(replies::add);
        try {
            device.startClient(false, false);
            assertTrue(logins.poll(5, TimeUnit.SECONDS) != null);
            assertTrue(device.isConnectSuccess());
            assertEquals("P4P-CAM", device.deviceInfo.model);
            // the login answer can come before the session's sid is stored
            for (int i = 0; i < 50 && device.getSid() == 0; i++) {
                Thread.sleep(100);
            }

            device.advancedSettings.setLed(0);
            device.advancedSettings.getAdvancedSettings();
            IoCtrlEvent reply;
            do {
                reply = replies.poll(5, TimeUnit.SECONDS);
            } while (reply != null && reply.getCommand() != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP);
            device.advancedSettings.led = 1;
            IOTypeRespHelper.onGetAdvancedSettings(device, reply.getData(), device.getUid());
            assertEquals(0, device.advancedSettings.led);

            device.stopClient();
            assertFalse(device.isConnected());
            assertEquals(0, device.getSid());
        } finally {
            loginSubscription.dispose();
            subscription.dispose();
        }
    }

    @Test
    public void aWrongPasswordLeavesTheDeviceLoggedOut() throws Exception {
        P4PCamera.register("LINKTEST02", "secret");
        Device device = new Device(RuntimeEnvironment.getApplication(), "LINKTEST02", "wrong");
        BlockingQueue<PlayerEventClientStatusCB> states = new LinkedBlockingQueue<>();
        Disposable subscription = RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .filter(state -> "LINKTEST02".equals(state.getDid())).subscribe(states::add);
        try {
            device.startClient(false, false);
            PlayerEventClientStatusCB state = states.poll(5, TimeUnit.SECONDS);
            assertEquals(-2005, state.getState()); // the library's wrong-view-password state
            assertFalse(device.isConnectSuccess());
        } finally {
            subscription.dispose();
            device.stopClient();
        }
    }
}
