/*
 * Drives the no-network dialog through Robolectric's shadowed connectivity. A loss is simulated by
 * clearing the active network info, calling onLost on each registered NetworkCallback, and then
 * advancing the main looper so the dialog fragment can appear. Before each test, the
 * GlobalNoNetworkManager static instance is cleared and init runs again with the current
 * application. Every presence or absence check goes through shown, which flushes fragment
 * transactions and the looper before looking the dialog up by its tag. The second test sets a
 * Wi-Fi SSID before the loss and expects no dialog.
 */
package cn.sylato.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseSingleActivity;

/**
 * When the phone loses its network the page in front shows the no-network dialog; OK closes it,
 * and it closes by itself when a network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkDialogTest {

    /** The manager lives as long as the process, but each test here runs in a new application. */
    @Before
    public void managerOfThisApplication() throws ReflectiveOperationException {
        // The private static field is set to null by reflection, so the init call below starts
        // from no instance instead of returning one made for an earlier test's application.
        Field instance = GlobalNoNetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GlobalNoNetworkManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * The order matches a real loss: the active network info is emptied first, so anything read
     * during onLost finds no network, and then every registered callback is told onLost.
     */
    private static void networkLost(ShadowConnectivityManager connectivity, Network network) {
        connectivity.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // idle() runs only tasks already due, so half a second of main-looper time is also
        // advanced to let delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns null when no fragment with that tag is attached, which is how the assertions check
     * that the dialog is closed.
     */
    private static NoNetworkDialog shown(BaseSingleActivity activity) {
        // Runs committed fragment transactions now, so an add or remove that was just posted is
        // visible to findFragmentByTag.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (NoNetworkDialog) activity.getFragmentManager().findFragmentByTag("NoNetworkDialog");
    }

    @Test
    public void dialogFollowsTheNetwork() {
        ActivityController<BaseSingleActivity> controller =
                Robolectric.buildActivity(BaseSingleActivity.class).setup();
        BaseSingleActivity activity = controller.get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        // The same Network object is kept from before the loss for both onLost and onAvailable,
        // and the online NetworkInfo is kept so the connection can be restored later.
        Network network = cm.getActiveNetwork();
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The device is online at the start, so no dialog should exist yet.
        assertNull(shown(activity));

        networkLost(connectivity, network);
        NoNetworkDialog dialog = shown(activity);
        assertNotNull(dialog);
        Dialog window = dialog.getDialog();
        assertTrue(window.isShowing());
        // The OK button must carry some text, and clicking it must remove the fragment, so the tag
        // lookup afterwards finds nothing.
        TextView ok = window.findViewById(R.id.ok_btn);
        assertTrue(ok.getText().length() > 0);
        ok.performClick();
        assertNull(shown(activity));

        // Closed with OK, it comes back at the next loss, and goes when the network returns.
        networkLost(connectivity, network);
        assertNotNull(shown(activity));
        // The active info is restored before onAvailable, so any check made during the callback
        // already sees a network.
        connectivity.setActiveNetworkInfo(online);
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertNull(shown(activity));
        // Closing the dialog must not finish the page underneath it.
        assertFalse(activity.isFinishing());
    }

    /** On a camera's own Wi-Fi (no internet, while adding it) the dialog stays away. */
    @Test
    public void cameraHotspotCountsAsANetwork() {
        BaseSingleActivity activity = Robolectric.buildActivity(BaseSingleActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // The SSID is placed on the WifiManager shadow's connection info before the loss, so this
        // hotspot is what is connected at the moment of the loss.
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("UBox_4F21");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is the same loss as in the first test, with only the Wi-Fi connection different,
        // yet no dialog may appear.
        networkLost(shadowOf(cm), cm.getActiveNetwork());
        assertNull(shown(activity));
    }
}
