/*
 * These Robolectric tests drive the app's pay pages against a stub cloud server that is started
 * once for the class, with everything printed to standard output captured in serverLog. Each test
 * first makes a signed-in account with one camera through accountWithCamera, then opens a pay
 * activity with uid, name or iccid extras. It polls the main looper with waitFor until the
 * server's replies reach the views, then checks the screen, the server log and the account's order
 * list. Order ids never come back to the test directly, so lastOrderId reads them from the
 * captured log. The web payment helpers fetch the pay page's HTML over HTTP and hand its app links
 * to a WebActivity's WebViewClient, following each started intent to the next page.
 */
package cn.sylato.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sylato.activity.feedback.FeedbackActivity;
import cn.sylato.manager.UserManager;
import cn.sylato.pay.activity.PayAiCloudMainActivity;
import cn.sylato.pay.activity.PayDataPlanMainActivity;
import cn.sylato.pay.activity.PayFailJumpService;
import cn.sylato.pay.activity.PayFailedActivity;
import cn.sylato.pay.activity.PayHistoryActivityV2;
import cn.sylato.pay.activity.PayMainActivity;
import cn.sylato.pay.activity.WebActivity;
import cn.sylato.pay.fragment.PayCloudFragment;
import cn.sylato.util.ActivityHelper;
import stubs.server.CloudServer;

/**
 * The plan pages list what the cloud server sells, an order is made there, the payment can't be
 * made (no payment provider) and the order stays in the account's history unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanPurchaseTest {
    /**
     * Shared by every test in the class and never cleared, so it keeps growing across tests.
     * lastOrderId and several assertion messages read the whole of it.
     */
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so stopServer can put it back.
     */
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        // The redirect happens before CloudServer.start so the server's lines from startup on land
        // in serverLog; autoflush pushes each println into the buffer at once.
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        String url = CloudServer.start();
        // The app's server setting: the API and the web payment page are both read from it.
        System.setProperty("cloud.server.url", url);
        // The API client's base URL is a separate setting from the system property, so both must
        // point at the stub.
        ServerApiClient.setServiceApiUrl(url);
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        // Restored only after the server has stopped, so anything printed while it shuts down is
        // still captured.
        System.setOut(stdout);
    }

    /**
     * Robolectric gives each test a new Application, while the view model factory of the plan
     * pages' fragments keeps the one it was first made with (on a phone there is one); dropping it
     * lets the view models read this test's saved session (the token the web payment page is
     * opened with).
     */
    @Before
    public void forgetTheViewModelFactory() throws ReflectiveOperationException {
        // sInstance is static, so it is read and written with a null receiver. If the field is not
        // found, every test fails here with NoSuchFieldException before any page opens.
        java.lang.reflect.Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Polls up to 400 times with a 50 ms sleep, about 20 seconds in all, idling the main looper
     * each round so that replies posted back from network threads reach the views. It returns
     * quietly on timeout, so callers assert afterwards; the last idle runs work posted after the
     * final check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account with one camera (with this SIM card when iccid is given), as the app knows it. */
    private static void accountWithCamera(String account, String uid, String iccid) {
        QueryFlowTest.signIn(ServerApiClient.getApiService(), account, serverLog);
        // This must follow signIn, which is what put the token on the current user; the view
        // models later read it back from this saved config.
        new ActivityHelper(RuntimeEnvironment.getApplication()).saveConfig("TOKEN", UserManager.getInstance().getUser().getUserToken());
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Porch";
        add.icc_id = iccid;
        ServerApiClient.getApiService().callDeviceAddV2(add).blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device(app, uid, "admin");
        device.deviceInfo.nickName = "Porch";
        // A null iccid goes to the server as null but is stored as an empty string in the app's
        // own record of the device.
        device.deviceInfo.iccid = iccid == null ? "" : iccid;
        device.deviceInfo.owner = 1;
        DeviceManagerment.DeviceList.clear();
        DeviceManagerment.DeviceList.add(device);
    }

    /**
     * Collects text depth-first, in child order. Only the TextView's own visibility is checked, so
     * a visible TextView inside a GONE container is still collected. TextView subclasses such as
     * buttons count too.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the id of the last matching log line, or null if none, which is the newest order
     * because the log is shared by all tests. The leading "] " keeps kind "plan" from matching
     * "data plan" lines. kind goes into the regex unescaped.
     */
    private static String lastOrderId(String kind) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\] " + kind + " order (PO\\d+) of").matcher(serverLog.toString());
        String id = null;
        while (m.find()) {
            id = m.group(1);
        }
        return id;
    }

    /** The pay dialog's web payment: the app opens the server's pay page for the order. */
    private static Intent payOnTheWeb(Activity page, String orderId) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(texts(pay.getWindow().getDecorView()).contains("Web pay online"));
        pay.findViewById(R.id.tv_activate).performClick();
        // Lets the click's posted work run so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(web.getStringExtra("url").contains("order_id_v2=" + orderId));
        return web;
    }

    /**
     * The web page pays the order: the server's page (no payment provider) sends the app its
     * failure link, and the app shows that the payment failed.
     */
    private static void webPaymentFails(Intent web) throws Exception {
        // The page is fetched with a plain HTTP connection because the shadow WebView does not
        // load pages; the server log is the assertion message if the status is not 200.
        String url = web.getStringExtra("url");
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(serverLog.toString(), 200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(ucloud://[^\"]+)\"").matcher(html);
        assertTrue(link.find());

        WebActivity webPage = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webView = webPage.findViewById(R.id.web_view);
        // Calling the client's shouldOverrideUrlLoading stands in for the WebView following that
        // link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        Intent failed = shadowOf(webPage).getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), failed.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(PayFailedActivity.class, failed).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_fail_ll).getVisibility());
        assertTrue(texts(result.findViewById(R.id.pay_fail_ll)).contains("Payment failed"));

        // Its other link asks customer service about the order: the after-sales chat of its device.
        java.util.regex.Matcher service = java.util.regex.Pattern.compile("href=\"(ucloud://contact_customer_service[^\"]+)\"").matcher(html);
        assertTrue(service.find());
        // A second WebActivity built from the same intent handles the service link, so the next
        // started activity read below is the one this link caused.
        WebActivity again = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView againView = again.findViewById(R.id.web_view);
        // Links in the HTML are entity-escaped, so &amp; is turned back into & before the app
        // parses the link's parameters.
        shadowOf(againView).getWebViewClient().shouldOverrideUrlLoading(againView, service.group(1).replace("&amp;", "&"));
        Intent jump = shadowOf(again).getNextStartedActivity();
        assertEquals(PayFailJumpService.class.getName(), jump.getComponent().getClassName());
        PayFailJumpService help = Robolectric.buildActivity(PayFailJumpService.class, jump).setup().get();
        // The jump page is read only once it is finishing, after it has started the chat page.
        waitFor(() -> help.isFinishing());
        Intent chat = shadowOf(help).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), chat.getComponent().getClassName());
        // The order id passes unchanged from the link through the jump page to the chat, and it is
        // the order the web page was opened for.
        assertEquals(jump.getStringExtra("order_id"), chat.getStringExtra("order_id"));
        assertTrue(web.getStringExtra("url").contains("order_id_v2=" + chat.getStringExtra("order_id")));
    }

    /**
     * A subscription paid on the web fails: the page returns the failed result to the plans page,
     * which offers to pay once instead; agreeing cancels the subscription order, which leaves the
     * account's orders (no longer offered for payment).
     */
    private static void subscriptionPaymentFails(Activity page, Intent web, String orderId) throws Exception {
        // sub=1 in the pay page's url marks a subscription payment.
        assertTrue(web.getStringExtra("url").contains("sub=1"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(web.getStringExtra("url")).openConnection();
        String html = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(ucloud://[^\"]+)\"").matcher(html);
        assertTrue(link.find());
        WebActivity webPage = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webView = webPage.findViewById(R.id.web_view);
        // Following the failure link makes the web page finish with a result. Robolectric does not
        // hand that result back on its own, so receiveResult delivers the result code and intent
        // to the plans page as if its started activity had returned.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        assertTrue(webPage.isFinishing());
        shadowOf(page).receiveResult(web, shadowOf(webPage).getResultCode(), shadowOf(webPage).getResultIntent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The subscription payment failed. Pay once instead?"));
        // The OK label may not itself take clicks, so the search climbs its parents to the first
        // clickable view.
        View ok = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        while (!ok.isClickable()) {
            ok = (View) ok.getParent();
        }
        ok.performClick();
        // The cancel goes through the server asynchronously; orderState gives "" once the order is
        // no longer in the account's list.
        waitFor(() -> orderState(orderId).isEmpty());
        assertEquals("", orderState(orderId));
    }

    /**
     * Depth-first; returns the first TextView whose text equals text exactly, or null. Unlike
     * texts it ignores visibility. contentEquals compares the CharSequence directly, so styled
     * text matches as well.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Blocks on the server's list of the signed-in account's orders and subscriptions and returns
     * the state of the one with this id, or "" when no order has it.
     */
    private static String orderState(String orderId) {
        for (com.sylato.serverapi.type.UbiaApiType_OrderInfo o : ServerApiClient.getApiService()
                .callOrdersAndSubscriptions(new com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequest())
                .blockingFirst().getData().reply_get_user_orders.infos) {
            if (o.order_base_info.order_id.equals(orderId)) {
                return o.order_base_info.state;
            }
        }
        return "";
    }

    @Test
    public void cloudPlanOrderedStaysUnpaid() throws Exception {
        // A cloud plan needs no SIM card, so no iccid is given.
        accountWithCamera("cloudbuy@example.org", "UIDBUYCLOUD01", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAiCloudMainActivity.class);
        intent.putExtra("uid", "UIDBUYCLOUD01");
        intent.putExtra("name", "Porch");
        // setup() runs the activity through create, start and resume before the test reads its
        // views.
        ActivityController<PayAiCloudMainActivity> controller = Robolectric.buildActivity(PayAiCloudMainActivity.class, intent).setup();
        Activity page = controller.get();
        // The plans come in a page added once the device's services are in, and the price to pay
        // (the bottom bar) once the chosen plan's first charge is in: a tap before that makes no order.
        waitFor(() -> page.findViewById(R.id.purchase_price) != null
                && "2.99 USD".contentEquals(((TextView) page.findViewById(R.id.purchase_price)).getText()));
        assertEquals("2.99 USD", ((TextView) page.findViewById(R.id.purchase_price)).getText().toString());
        RecyclerView plans = page.findViewById(R.id.product_list);
        waitFor(() -> texts(plans).contains("3.99 USD"));
        assertTrue(texts(plans).contains("2.99 USD"));
        assertTrue(texts(plans).contains("3.99 USD"));

        // The agreement box is ticked before activating.
        page.findViewById(R.id.ic_agreement).performClick();
        page.findViewById(R.id.purchase_activate).performClick();
        // The order exists only on the server, so the test waits for its log line.
        waitFor(() -> lastOrderId("plan") != null);
        String orderId = lastOrderId("plan");
        assertNotNull(orderId);
        // The logged amount, 2.99 USD, is the price the bottom bar showed before activating.
        assertTrue(serverLog.toString().contains("plan order " + orderId + " of cloudbuy@example.org: 2.99 USD, unpaid"));
        subscriptionPaymentFails(page, payOnTheWeb(page, orderId), orderId);
        controller.destroy();
    }

    @Test
    public void dataPlanOrderedStaysUnpaid() throws Exception {
        // The camera carries the same iccid that the page is given as an extra.
        accountWithCamera("databuy@example.org", "UIDBUYDATA001", "89860012345678900001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayDataPlanMainActivity.class);
        intent.putExtra("uid", "UIDBUYDATA001");
        intent.putExtra("iccid", "89860012345678900001");
        intent.putExtra("name", "Porch");
        ActivityController<PayDataPlanMainActivity> controller = Robolectric.buildActivity(PayDataPlanMainActivity.class, intent).setup();
        Activity page = controller.get();
        // The plans arrive from the server after the page opens.
        waitFor(() -> texts(page.findViewById(R.id.ll_content)).contains("1 GB a month"));
        List<String> shown = texts(page.findViewById(R.id.ll_content));
        assertTrue(shown.contains("3 GB a month"));
        assertTrue(shown.contains("4.99 USD"));
        // The total to pay follows the first plan of the list shown: a one-time plan, then back
        // to the renewing ones.
        TextView total = page.findViewById(R.id.total_price_tv);
        page.findViewById(R.id.single_form).performClick();
        waitFor(() -> "1.99 USD".contentEquals(total.getText()));
        page.findViewById(R.id.subscription_form).performClick();
        waitFor(() -> "4.99 USD".contentEquals(total.getText()));
        assertEquals("4.99 USD", total.getText().toString());

        // As on the cloud page, the agreement box is ticked before activate makes the order.
        page.findViewById(R.id.iv_agreement).performClick();
        page.findViewById(R.id.tv_activate).performClick();
        waitFor(() -> lastOrderId("data plan") != null);
        String orderId = lastOrderId("data plan");
        // Here the logged amount, 4.99 USD, is the total shown after switching back to the
        // renewing plans.
        assertTrue(serverLog.toString().contains("data plan order " + orderId + " of databuy@example.org: 4.99 USD, unpaid"));
        webPaymentFails(payOnTheWeb(page, orderId));

        // The page's "Orders" opens the account's data plan orders: this one is there, unpaid.
        // Opening them pays nothing, so no payment fails (the page below would say so).
        ((TextView) page.findViewById(R.id.top_bar).findViewById(R.id.right_tv)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent orders = shadowOf(page).getNextStartedActivity();
        assertEquals(PayHistoryActivityV2.class.getName(), orders.getComponent().getClassName());
        // The bus subscription starts before the history page opens, so any pay result it posts
        // while loading is recorded.
        List<Integer> payResults = new ArrayList<>();
        io.reactivex.disposables.Disposable results = cn.sylato.mvvm.bus.RxBus.getDefault().toObservable(Integer.class).subscribe(payResults::add);
        Activity history = Robolectric.buildActivity(PayHistoryActivityV2.class, orders).setup().get();
        View root = history.getWindow().getDecorView();
        waitFor(() -> String.join("|", texts(root)).contains(orderId));
        assertTrue(String.join("|", texts(root)).contains(orderId));
        // A fixed half second lets late bus events arrive; a failure result posted after the
        // dispose goes unseen.
        Thread.sleep(500);
        results.dispose();
        assertFalse(payResults.contains(cn.sylato.mv.data.busevent.ConstantsEvent.PAY_RESULT_FAILED));
        controller.destroy();
    }

    @Test
    public void planGivenByTheOperatorShowsActive() throws Exception {
        accountWithCamera("cloudgiven@example.org", "UIDGIVEN00001", null);
        // The stub server grants 30 days of cloud service to this device, with no order made.
        CloudServer.grantCloudService("UIDGIVEN00001", 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAiCloudMainActivity.class);
        intent.putExtra("uid", "UIDGIVEN00001");
        intent.putExtra("name", "Porch");
        ActivityController<PayAiCloudMainActivity> controller = Robolectric.buildActivity(PayAiCloudMainActivity.class, intent).setup();
        TextView status = controller.get().findViewById(R.id.pay_status);
        // The status text is expected to end with today and today plus 30 days, both in
        // LocalDate's yyyy-MM-dd form, joined by a hyphen.
        String until = java.time.LocalDate.now().plusDays(30).toString();
        waitFor(() -> status.getText().toString().endsWith(until));
        assertTrue(status.getText().toString(), status.getText().toString().endsWith(java.time.LocalDate.now() + "-" + until));
        controller.destroy();
    }

    @Test
    public void aPaymentFailedElsewhereLeavesTheDataPlanPageOpen() throws Exception {
        // A separate account and camera, since the data plan order of dataPlanOrderedStaysUnpaid
        // stays in the shared log.
        accountWithCamera("datafail@example.org", "UIDBUYDATA002", "89860012345678900002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayDataPlanMainActivity.class);
        intent.putExtra("uid", "UIDBUYDATA002");
        intent.putExtra("iccid", "89860012345678900002");
        intent.putExtra("name", "Porch");
        ActivityController<PayDataPlanMainActivity> controller = Robolectric.buildActivity(PayDataPlanMainActivity.class, intent).setup();
        Activity page = controller.get();
        waitFor(() -> texts(page.findViewById(R.id.ll_content)).contains("1 GB a month"));
        // An unpaid order paid again from the order history fails on the web: the failure page
        // tells everyone listening, this page too, whose own pay dialog never opened.
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver come here; only those whose stack, or their cause's stack,
        // passes through Pay4GFragment are kept, so errors from unrelated streams don't fail the
        // test.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> {
            if (java.util.Arrays.toString(e.getCause() == null ? e.getStackTrace() : e.getCause().getStackTrace()).contains("Pay4GFragment")) {
                errors.add(e);
            }
        });
        try {
            // The failure page is opened with no extras, as it is from the order history, not from
            // this page's own pay flow.
            Robolectric.buildActivity(PayFailedActivity.class, new Intent(page, PayFailedActivity.class)).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally so the handler cannot leak into later tests even if building the
            // page throws.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
        // Comparing with an empty list prints any caught errors when the assertion fails.
        assertEquals(new ArrayList<Throwable>(), errors);
        // The data plan page still shows its plans after the failure.
        assertTrue(texts(page.findViewById(R.id.ll_content)).contains("1 GB a month"));
        controller.destroy();
    }

    /**
     * Only fragments attached directly to the activity's fragment manager are looked at, in its
     * order; child fragments are not.
     */
    private static List<PayCloudFragment> plansPages(PayMainActivity page) {
        List<PayCloudFragment> out = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayCloudFragment) {
                out.add((PayCloudFragment) f);
            }
        }
        return out;
    }

    @Test
    public void aPaymentMadeReplacesTheServiceTabsPlans() throws Exception {
        accountWithCamera("tabspaid@example.org", "UIDTABSPAID01", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMainActivity.class);
        intent.putExtra("uid", "UIDTABSPAID01");
        intent.putExtra("name", "Porch");
        ActivityController<PayMainActivity> controller = Robolectric.buildActivity(PayMainActivity.class, intent).setup();
        PayMainActivity page = controller.get();
        waitFor(() -> !plansPages(page).isEmpty());
        PayCloudFragment old = plansPages(page).get(0);
        // A payment made: the plans are loaded again and shown in a new page, in place of the old.
        cn.sylato.mvvm.bus.RxBus.getDefault().post(cn.sylato.mv.data.busevent.ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
        // Waiting for a fragment other than the old one alone would pass if the new page were
        // merely added, so the size check below also proves the old page went.
        waitFor(() -> plansPages(page).stream().anyMatch(f -> f != old));
        List<PayCloudFragment> shown = plansPages(page);
        assertEquals(shown.toString(), 1, shown.size());
        assertTrue(shown.get(0) != old);
        controller.destroy();
    }

    @Test
    public void theServiceTabsHistoryFollowsTheTabChosen() throws Exception {
        accountWithCamera("tabshistory@example.org", "UIDTABSHIST01", "89860000000000000001");
        // The device is changed before the activity is built.
        DeviceManagerment.DeviceList.get(0).deviceInfo.ourSim = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMainActivity.class);
        intent.putExtra("uid", "UIDTABSHIST01");
        intent.putExtra("iccid", "89860000000000000001");
        ActivityController<PayMainActivity> controller = Robolectric.buildActivity(PayMainActivity.class, intent).setup();
        PayMainActivity page = controller.get();
        waitFor(() -> !plansPages(page).isEmpty());
        // The 4G data tab is chosen, then the order history opened: it shows the data orders.
        ((RecyclerView) page.findViewById(R.id.tabRecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        page.findViewById(R.id.right_tv).performClick();
        // The history page's category comes from the product_category extra of the intent the
        // Orders button starts.
        assertEquals(PayHistoryActivityV2.PRODUCT_CATEGORY_CARD_FLOW, shadowOf(page).getNextStartedActivity().getStringExtra("product_category"));
        controller.destroy();
    }

    @Test
    public void aRefusedServiceListClosesTheServiceTabsWait() throws Exception {
        accountWithCamera("tabsrefused@example.org", "UIDTABSREFUSE", null);
        // The session has run out: the server refuses the device services.
        ServerApiClient.getApiService().updateApiContextLoginInfo("expired", "expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMainActivity.class);
        intent.putExtra("uid", "UIDTABSREFUSE");
        intent.putExtra("name", "Porch");
        ActivityController<PayMainActivity> controller = Robolectric.buildActivity(PayMainActivity.class, intent).setup();
        // Runs the page's startup work, which starts the services request and shows the wait.
        shadowOf(Looper.getMainLooper()).idle();
        // The wait shown while the services load (the reply may already have come).
        Dialog wait = cn.sylato.base.BaseSingleActivity.getProgressDialog(controller.get());
        assertNotNull(wait);
        waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        controller.destroy();
    }

    @Test
    public void theServiceTabsCopyTheEidShown() throws Exception {
        accountWithCamera("tabseid@example.org", "UIDTABSEID001", null);
        Device device = DeviceManagerment.DeviceList.get(0);
        // Set on the app's device before the page is built. The page shows the EID with an "EID:"
        // label, and the copy button puts the bare EID on the clipboard.
        device.deviceInfo.using_card_is_esim = true;
        device.deviceInfo.esim_eid = "89049032000001000000012345678901";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMainActivity.class);
        intent.putExtra("uid", "UIDTABSEID001");
        intent.putExtra("name", "Porch");
        ActivityController<PayMainActivity> controller = Robolectric.buildActivity(PayMainActivity.class, intent).setup();
        PayMainActivity page = controller.get();
        assertEquals("EID:89049032000001000000012345678901", ((TextView) page.findViewById(R.id.tv_ccid)).getText().toString());
        page.findViewById(R.id.iv_iccid_copy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) page.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("89049032000001000000012345678901", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        controller.destroy();
    }
}
