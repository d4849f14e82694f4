/*
 * Walks a cloud plan purchase through PayAiCloudViewModel and PayHistoryViewModelV2 against
 * CloudServer, without any payment. plansOf signs in a new account, adds the device and sets its
 * services on the view model. Products and orders then arrive asynchronously and are read from the
 * flows' replay caches. One test checks that an order stays unpaid, appears in the history and
 * server log, and leaves the CloudV2 status at 0. Another checks that no second order appears
 * while one is unpaid and that one does after canceling. The last checks the end of the PayPal
 * URL.
 */
package cn.sylato.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_OrderInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sylato.pay.data.PayAiCloudProductItem;
import cn.sylato.pay.viewmodel.PayAiCloudViewModel;
import cn.sylato.pay.viewmodel.PayHistoryViewModelV2;
import stubs.server.CloudServer;

/**
 * A device's cloud plans come from the cloud server, an order is made for one, and since no
 * payment can be made here the order stays unpaid and the device gets no plan.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanOrderTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * Runs up to 100 rounds of 50 ms, about five seconds. It never fails by itself, so callers
     * check the result after it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the replies of calls already sent arrive (one second). */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms with no condition, used where the expected outcome is that
        // nothing changes, so there is nothing to wait for.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The plans page's view model for a camera of a new account, with the camera's services loaded. */
    private static PayAiCloudViewModel plansOf(String account, String uid) {
        // Sign-in goes through QueryFlowTest's helper, which is also given serverLog.
        QueryFlowTest.signIn(ServerApiClient.getApiService(), account, serverLog);
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Porch";
        // The add's reply code is not checked here.
        ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        PayAiCloudViewModel plans = new PayAiCloudViewModel(app);
        plans.setUid(uid);
        UbiaApiType_DeviceServicesRequest services = new UbiaApiType_DeviceServicesRequest();
        services.uids = Collections.singletonList(uid);
        // The device's services are fetched with a blocking call and set on the view model before
        // any product call below.
        plans.setDataService(ServerApiClient.getApiService().callGetDeviceServices(services).blockingFirst().getData());
        return plans;
    }

    private static UbiaApiType_CreateOrderV2ReplyData.Data lastOrder(PayAiCloudViewModel plans) {
        // Returns null until the create-order flow has replayed an order.
        List<UbiaApiType_CreateOrderV2ReplyData.Data> cache = plans.getCreateOrderFlow().getReplayCache();
        return cache.isEmpty() ? null : cache.get(0);
    }

    @Test
    public void planOrderedStaysUnpaid() throws InterruptedException {
        PayAiCloudViewModel plans = plansOf("plans@example.org", "UIDPLAN00001");
        plans.loadPurchaseProductList();
        // A selected product appears once the list has loaded, so it marks the end of loading.
        waitFor(() -> plans.getCurrentSelectProduct() != null);
        List<PayAiCloudProductItem> listed = plans.getProductListFlow().getReplayCache().get(0);
        PayAiCloudProductItem once = null;
        for (PayAiCloudProductItem item : listed) {
            // Picks a one-time 30-day plan; if several match, the last one in the list is kept.
            if (!item.getProductDetail().is_subscription && item.getDays() == 30) {
                once = item;
            }
        }
        // The first listed plan costs 2.99, but the order made for the chosen plan is 3.99, so the
        // order follows the clicked product, not the first one.
        assertEquals("2.99", listed.get(0).getProductDetail().amount);
        assertNotNull(once);
        plans.onProductClick(once);

        plans.getCreateOrder();
        waitFor(() -> lastOrder(plans) != null);
        UbiaApiType_CreateOrderV2ReplyData.Data order = lastOrder(plans);
        assertNotNull(order);
        assertEquals("3.99", order.amount);

        PayHistoryViewModelV2 history = new PayHistoryViewModelV2(RuntimeEnvironment.getApplication());
        history.getOrders();
        // Both checks are needed: the replay cache is empty before the first emission, and the
        // first emission can be an empty list.
        waitFor(() -> !history.getSinglePurchaseOrdersFlow().getReplayCache().isEmpty()
                && !history.getSinglePurchaseOrdersFlow().getReplayCache().get(0).isEmpty());
        UbiaApiType_OrderInfo inHistory = history.getSinglePurchaseOrdersFlow().getReplayCache().get(0).get(0);
        assertEquals(order.order_id, inHistory.order_base_info.order_id);
        assertFalse(inHistory.order_base_info.is_paid);
        // The server log line carries the order id, the account, the amount with currency, and
        // unpaid.
        assertTrue(serverLog.toString().contains("plan order " + order.order_id + " of plans@example.org: 3.99 USD, unpaid"));
        UbiaApiType_DeviceServicesRequest services = new UbiaApiType_DeviceServicesRequest();
        services.uids = Collections.singletonList("UIDPLAN00001");
        // CloudV2 status must still be 0 after the order.
        assertEquals(0, ServerApiClient.getApiService().callGetDeviceServices(services).blockingFirst()
                .getData().items.get(0).services.CloudV2.status);
    }

    @Test
    public void unpaidOrderBlocksAnotherUntilCanceled() throws InterruptedException {
        PayAiCloudViewModel plans = plansOf("again@example.org", "UIDPLAN00002");
        plans.loadPurchaseProductList();
        waitFor(() -> plans.getCurrentSelectProduct() != null);
        // No product is clicked here, so the order is for the product selected by default after
        // loading.
        plans.getCreateOrder();
        waitFor(() -> lastOrder(plans) != null);
        String first = lastOrder(plans).order_id;

        // A second create while the first order is unpaid must leave the first as the last order;
        // settle gives any reply time to arrive.
        plans.getCreateOrder();
        settle();
        assertEquals(first, lastOrder(plans).order_id);

        PayHistoryViewModelV2 history = new PayHistoryViewModelV2(RuntimeEnvironment.getApplication());
        history.getOrders();
        // This default plan's order appears among subscription orders, whereas the one-time 30-day
        // order in the first test appears among single purchases.
        waitFor(() -> !history.getSubscriptionOrdersFlow().getReplayCache().get(0).isEmpty());
        UbiaApiType_OrderInfo unpaid = history.getSubscriptionOrdersFlow().getReplayCache().get(0).get(0).getOrderInfo();
        assertEquals(first, unpaid.order_base_info.order_id);
        history.cancelOrder(unpaid);
        // The canceled order leaves the history, so it is no longer offered for payment.
        waitFor(() -> history.getSubscriptionOrdersFlow().getReplayCache().get(0).isEmpty());
        assertTrue(history.getSubscriptionOrdersFlow().getReplayCache().get(0).isEmpty());
        plans.getCreateOrder();
        // After the cancel, a new create must yield a different order id.
        waitFor(() -> !first.equals(lastOrder(plans).order_id));
        assertFalse(first.equals(lastOrder(plans).order_id));
    }

    /**
     * A Chinese phone's language carries its script ("zh_CN_#Hans"): the web payment page still
     * gets the region CN and the subscription flag, not a link cut short at the "#".
     */
    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void webPaymentUnderAScriptLanguageKeepsTheSubscriptionFlag() {
        PayHistoryViewModelV2 history = new PayHistoryViewModelV2(RuntimeEnvironment.getApplication());
        // The last argument true requests the subscription case, and the URL must end with the
        // region and then the flag, in that order.
        String url = history.getPayPalUrl("token", "PO1", true);
        assertTrue(url, url.endsWith("&rg=CN&sub=1"));
    }
}
