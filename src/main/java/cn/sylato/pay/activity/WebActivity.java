/*
 * Shows a web page whose title and URL come from the launching intent's "title" and "url" extras,
 * and turns every non-http(s) navigation into a native action. Custom-scheme URLs report payment
 * results to the server and post a sticky refresh event. They can also open failure or
 * customer-service screens, or route coupon deep links to a purchase page once a device is found
 * that can use the coupon. Others relay a subscription-removal result or hand the URL to an
 * outside app. File inputs on the page open a chooser offering image picking plus camera capture;
 * the pick comes back through onActivityResult to the stored WebView callback. Page script can
 * also close the screen through the "ubia" JavaScript bridge.
 */
package cn.sylato.pay.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.data.PayRemoveSubscriptionEvent;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.pay.utils.PayUtilsV2;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ProgressWebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItem;
import com.sylato.serverapi.type.UbiaApiType_CouponDetailInfo;
import com.sylato.serverapi.type.UbiaApiType_GetCouponDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItem;
import com.sylato.serverapi.type.UbiaApiType_NotifyOrderPayResultReq;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/web/main")
public class WebActivity extends BaseSingleActivity {
    private static final String TAG = "WebActivity";
    /**
     * Request code shared by startActivityForResult in onShowFileChooser and the check in
     * onActivityResult; both must use the same value.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Pending WebView file-chooser callback, stored in onShowFileChooser and answered then cleared
     * in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> singleFilePathCallback;
    /**
     * Camera output path with a "file:" prefix, so Uri.parse turns it straight into a file URI
     * when the camera returns no result data.
     */
    private String currentPhotoPath;
    public ProgressWebView mWebview;
    /**
     * Kept as a field so showNoAvailableDevice can refuse to stack a second dialog and onDestroy
     * can dismiss a dialog that is still showing.
     */
    private Dialog noAvailableDeviceDialog;

    @SuppressLint({})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        super.onCreate(savedInstanceState);

        mWebview = findViewById(R.id.web_view);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        LogUtils.dTag("guo..", "utl=" + url);
        setTitle(title);
        LogUtils.dTag(TAG, "url = " + url);

        WebSettings set = mWebview.getSettings();
        // JavaScript must be on for the page scripts and for the "ubia" bridge registered at the
        // end of onCreate.
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        // web compatible
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Compatibility mode lets an https page load some http sub-resources instead of blocking
        // all mixed content.
        set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebview.getSettings().setDomStorageEnabled(true);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.dTag("guo..", "mWebview url:" + url);
                // Returning false lets the WebView load http(s) pages itself; every other scheme
                // goes to handleCustomScheme, which always returns true, so the WebView never
                // tries to load those URLs.
                if (url.startsWith("http") || url.startsWith("https")) {
                    //如果是http或https协议，请求新连接
                    return false;
                }
                // 要启动其它的应用程序，不要让webView自身去处理的。
                return handleCustomScheme(url);
            }
        });
        // 接受cookie及第三方cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        cookieManager.acceptThirdPartyCookies(mWebview);
        mWebview.loadUrl(url);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // 1. 先处理多文件回调
                if (WebActivity.this.filePathCallback != null) {
                    // A chooser that is still pending is answered with null (cancelled) before it
                    // is replaced, so the WebView is not left waiting on a callback that would
                    // otherwise be lost.
                    WebActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebActivity.this.filePathCallback = filePathCallback;

                // 2. 相机
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is kept only if some app can handle image capture, and only if
                // the output file could be created; otherwise it is set to null and the chooser
                // offers the gallery alone.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", currentPhotoPath);
                    } catch (IOException ex) {
                        LogUtils.eTag(TAG, "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        // Uri.fromFile tells the camera app where to write the photo, and the same
                        // path is remembered for onActivityResult.
                        currentPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // 3. 相册
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // Only image content is offered by the picker.
                contentSelectionIntent.setType("image/*");

                // 4. 合并相机 + 相册
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    // With no camera intent, an empty array leaves just the gallery intent in the
                    // chooser.
                    intentArray = new Intent[0];
                }
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                // The gallery intent is the chooser's main target, and the camera intent is added
                // through EXTRA_INITIAL_INTENTS as an extra entry.
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Returning true tells the WebView the app will answer filePathCallback itself,
                // which happens in onActivityResult.
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        });

        // 注册JS接口
        mWebview.addJavascriptInterface(new DemoJavaScriptInterface(), "ubia");
    }

    // 处理webView中的非http(s)跳转
    @SuppressLint({})
    private boolean handleCustomScheme(String url) {
        LogUtils.dTag(TAG, "customScheme" + url);
        try {
            if (url.equals("ucloud://ucloud/1")) {
                startActivity(new Intent(this, PayFailedActivity.class));
                this.finish();
            } else if (url.equals("ucloud://ucloud/0")) {
                // Payment success: after tracking, the pending notify request from PayUtilsV2 is
                // sent if there is one. The success and error handlers both post the same sticky
                // refresh event and finish, so the screen closes whatever the server replies.
                // Sticky posting lets subscribers that register later still receive the event.
                PayTrackUtil.INSTANCE.trackPayResult("success", PayUtilsV2.INSTANCE.getOrderId(), "webview");
                UbiaApiType_NotifyOrderPayResultReq payResultReq = PayUtilsV2.INSTANCE.getPostPayResult();
                if (payResultReq != null) {
                    showWaitDialog();
                    ServerApiClient.getApiService().callAppEventOrderPayResul(payResultReq)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    payResultResponse -> {
                                        // 云存储支付
                                        RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                                        dismissWaitDialog();
                                        finish();
                                    },
                                    throwable -> {
                                        // 这里还是发送服务获取事件，不论成功还是失败
                                        RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                                        dismissWaitDialog();
                                        finish();
                                    }
                            );
                } else {
                    // With no pending notify request, the refresh is posted and the screen closes
                    // at once, with no wait dialog.
                    RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                    finish();
                }
            } else if (url.contains("ucloud://ucloud/pay_return")) {
                // For pay_return URLs the pay_result query value picks the branch: "success"
                // mirrors the path above, "failed" returns a result to the caller, and any other
                // or missing value just closes.
                String payResult = Uri.parse(url).getQueryParameter("pay_result");
                if (TextUtils.equals(payResult, "success")) {
                    PayTrackUtil.INSTANCE.trackPayResult("success", PayUtilsV2.INSTANCE.getOrderId(), "webview");
                    UbiaApiType_NotifyOrderPayResultReq payResultReq = PayUtilsV2.INSTANCE.getPostPayResult();
                    if (payResultReq != null) {
                        showWaitDialog();
                        ServerApiClient.getApiService().callAppEventOrderPayResul(payResultReq)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        payResultResponse -> {
                                            RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                                            dismissWaitDialog();
                                            finish();
                                        },
                                        throwable -> {
                                            // 不论成功还是失败都发送刷新事件
                                            RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                                            dismissWaitDialog();
                                            finish();
                                        }
                                );
                    } else {
                        RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);
                        finish();
                    }
                } else if (TextUtils.equals(payResult, "failed")) {
                    PayTrackUtil.INSTANCE.trackPayResult("fail", PayUtilsV2.INSTANCE.getOrderId(), "webview");
                    Intent intent = new Intent();
                    // The result code is RESULT_OK even on failure, so the caller must read the
                    // "pay_status" extra to learn the outcome.
                    intent.putExtra("pay_status", ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_FAILED);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            } else if (url.contains("alexaapp")) {
                WebActivity.this.finish();
            } else if (url.contains("ucloud://contact_customer_service")) {
                // 从URL中解析orderId和deviceId
                Uri uri = Uri.parse(url);
                String orderId = uri.getQueryParameter("order_id");
                // Either id is null if its query parameter is absent, and it is forwarded as-is to
                // PayFailJumpService.
                String deviceId = uri.getQueryParameter("device_id");
                Intent intent = new Intent(this, PayFailJumpService.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("device_id", deviceId);
                startActivity(intent);
                finish();
            } else if (url.contains("ucloud://coupon")) {
                // 优惠券二级页面跳转: "ucloud://coupon/{flag}?coupon_id={couponId}"
                Uri couponUri = Uri.parse(url);
                List<String> pathSegments = couponUri.getPathSegments();
                // 所有事件id 的 flag 都放在第一个
                String deepLinkFlag = pathSegments.size() > 0 ? pathSegments.get(0) : "";
                String couponId = couponUri.getQueryParameter("coupon_id");
                LogUtils.dTag(TAG, "优惠券跳转: flag=" + deepLinkFlag + ", couponId=" + couponId);

                // Use-now needs a coupon id; the coupon details are fetched first so the matching
                // product category and pids can be checked against the user's devices.
                if ("coupon_use".equals(deepLinkFlag)
                        && couponId != null) {
                    // 立即使用
                    // 获取券详情，获取可用的product列表
                    UbiaApiType_GetCouponDetailRequest couponRequest = new UbiaApiType_GetCouponDetailRequest();
                    couponRequest.coupon_id = couponId;
                    ServerApiClient.getApiService().callGetCouponDetail(couponRequest)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                        // Only a code 0 reply that carries coupon data moves on.
                                        // Any other reply, or a network error, does nothing, and
                                        // the page stays open.
                                        if (response != null
                                                && response.getCode() == 0
                                                && response.getData() != null
                                                && response.getData().coupon != null) {
                                            UbiaApiType_CouponDetailInfo couponDetailInfo = response.getData().coupon;
                                            // A "cloudstorage" category goes through the cloud
                                            // device check; every other category, "all" included,
                                            // takes the 4G data-plan path.
                                            if (TextUtils.equals(couponDetailInfo.product_category, "cloudstorage")) {
                                                // AI云
                                                List<Device> targetDevices = findTargetCloudDevices(couponDetailInfo);
                                                if (targetDevices.isEmpty()) {
                                                    showNoAvailableDevice();
                                                } else {
                                                    // Navigation happens only after at least one cloud
                                                    // device matched; the PAY_TYPE value is passed as it
                                                    // stands to the target page.
                                                    ARouter.getInstance().build("/pay/main/ai_cloud")
                                                            .withInt("PAY_TYPE", 4)
                                                            .navigation();
                                                    this.finish();
                                                }

                                            } else {
                                                // 流量套餐
                                                queryPurchasable4GDevice(couponDetailInfo);
                                            }
                                        }
                                    }, throwable -> {
                                        // 请求错误
                                    }
                            );

                } else if ("coupon_list".equals(deepLinkFlag)) {
                    // 优惠券列表
                    ARouter.getInstance().build("/my/Coupon").navigation();
                    this.finish();
                } else if ("change".equals(deepLinkFlag)) {
                    // 优惠券切换
                    PayUtilsV2.INSTANCE.queryAvailableCoupons();
                }

            } else if (url.contains("event=paypal_remove_subscription_devices")) {
                // A PayPal subscription-removal report is read from the "result" and "state" query
                // values. Only "success" with a non-null state posts a sticky
                // PayRemoveSubscriptionEvent carrying that state, and every outcome closes the
                // page.
                Uri uri = Uri.parse(url);
                String result = uri.getQueryParameter("result");
                String state = uri.getQueryParameter("state");
                LogUtils.dTag(TAG, "PayPal remove device result: " + result + ", state: " + state);
                if ("success".equals(result) && state != null) {
                    // 移除成功，通知刷新并关闭webView
                    RxBus.getDefault().postSticky(new PayRemoveSubscriptionEvent(state));
                    this.finish();
                } else if ("cancel".equals(result)) {
                    this.finish();
                } else {
                    // 异常情况
                    this.finish();
                }
            } else {
                //해당 url 웹브라우져 접근
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector makes the intent resolve only by its URI and
                // category.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the URI, startActivity throws ActivityNotFoundException.
                // The catch below handles it, and finish is never reached, so the page stays open.
                startActivity(intent);
                this.finish();
            }
            return true;
        } catch (Exception e) {
            // Exceptions from any branch are logged and still return true, so the WebView never
            // tries to load the custom URL itself.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 获取适用于指定 Coupon 的 Ubia 卡 4G 设备列表
     */
    private List<Device> findTarget4GDevices(UbiaApiType_CouponDetailInfo couponDetailInfo) {
        // Reads devices from the local DeviceDB rather than the in-memory list. It keeps 4G
        // devices that UbiaUtil.isUbiaCard accepts and whose product id the coupon covers. A null
        // result from the database gives an empty list.
        List<Device> availableDevices = new ArrayList<>();

        // A null coupon or an empty pids list means the coupon applies to every product, so
        // isCouponProductMatched is skipped.
        boolean applyAllPids = (couponDetailInfo == null || couponDetailInfo.pids == null
                || couponDetailInfo.pids.isEmpty());

        // 获取所有设备
        DeviceDB deviceDb = new DeviceDB(this);
        List<Device> allDevices = deviceDb.getDeviceFormDatabase();
        if (allDevices == null) return availableDevices;

        for (Device device : allDevices) {
            if (device == null || device.deviceInfo == null || !DeviceUtil.is4GDevice(device.deviceInfo)) continue;
            // 只要优惠券pids为全部产品 或 覆盖该产品
            if (UbiaUtil.isUbiaCard(device)
                    && (applyAllPids
                    || isCouponProductMatched(couponDetailInfo, device.deviceInfo.productId))) {
                availableDevices.add(device);
            }
        }

        return availableDevices;
    }

    /**
     * 查找适用于指定 Coupon 的 Cloud 设备列表
     *
     * @param couponDetailInfo Coupon 信息
     * @return 适用的设备列表
     */
    private List<Device> findTargetCloudDevices(UbiaApiType_CouponDetailInfo couponDetailInfo) {
        // A null coupon, or a category other than "cloudstorage" or "all", gives an empty list.
        // Otherwise it scans the in-memory DeviceManagerment.DeviceList and skips devices with
        // no_cloud equal to 1. Example: pids [1001] and a device with productId "1001" and
        // no_cloud 0 is kept, while productId "abc" fails to parse and is dropped.
        List<Device> availableDevices = new ArrayList<>();

        if (couponDetailInfo == null) {
            return availableDevices;
        }

        boolean applyAllPids = couponDetailInfo.pids == null || couponDetailInfo.pids.isEmpty();
        boolean isCloudStorageOrAll = TextUtils.equals(couponDetailInfo.product_category, "cloudstorage")
                || TextUtils.equals(couponDetailInfo.product_category, "all");

        if (isCloudStorageOrAll) {
            for (Device device : DeviceManagerment.DeviceList) {
                if (device != null && device.deviceInfo != null && device.deviceInfo.no_cloud != 1) {
                    if (applyAllPids || isCouponProductMatched(couponDetailInfo, device.deviceInfo.productId)) {
                        availableDevices.add(device);
                    }
                }
            }
        }
        return availableDevices;
    }

    /**
     * 查询可购买的4G设备并跳转购买页
     */
    @SuppressLint({})
    private void queryPurchasable4GDevice(UbiaApiType_CouponDetailInfo couponDetailInfo) {
        // The local device filter runs first, so when no 4G device matches, the dialog shows with
        // no network call.
        List<Device> availableDevices = findTarget4GDevices(couponDetailInfo);
        if (availableDevices.isEmpty()) {
            showNoAvailableDevice();
            return;
        }

        // The package query is sent with an empty request; the reply is then matched against each
        // candidate device's uid.
        UbiaApiType_CardPackageServicesRequest request = new UbiaApiType_CardPackageServicesRequest();
        // 查询套餐
        ServerApiClient.getApiService().callCardPackageServicesV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // A null reply, a nonzero code or missing data all count as no
                            // purchasable device.
                            if (response == null || response.getCode() != 0 || response.getData() == null) {
                                showNoAvailableDevice();
                                return;
                            }
                            UbiaApiType_CardPackageServicesReplyData.Data data = response.getData();
                            for (Device device : availableDevices) {
                                // Subscription suits are checked before single-purchase suits. The
                                // first device found in either one sends the user to the data-plan
                                // page and stops the loop.
                                if (hasPurchasableSuit(data.card_subscription_suits, device.getUid()) || hasPurchasableSuit(data.card_sgl_purchase_suits, device.getUid())) {
                                    ARouter.getInstance().build("/pay/main/data_plan")
                                            .withInt("PAY_TYPE", 1)
                                            .navigation();
                                    this.finish();
                                    return;
                                }
                            }
                            showNoAvailableDevice();
                        },
                        error -> showNoAvailableDevice());
    }

    private boolean hasPurchasableSuit(List<UbiaApiType_CardSuitItem> cardSuitItemList, String uid) {
        try {
            // Returns false for an empty list, an empty uid, or a first item with no aggregated
            // packages. If that first item's package list is null, the exception is caught and
            // false is returned too.
            if (cardSuitItemList == null || cardSuitItemList.isEmpty() || cardSuitItemList.get(0).card_aggregated_packages.isEmpty() || TextUtils.isEmpty(uid)) {
                return false;
            }
            for (UbiaApiType_CardSuitItem item : cardSuitItemList) {
                if (item == null || item.iccid_infos == null) continue;
                for (UbiaApiType_IccidInfoItem info : item.iccid_infos) {
                    // Example: uid "A1" matches when any item's iccid_infos holds an entry whose
                    // device_id is "A1".
                    if (info != null && TextUtils.equals(uid, info.device_id)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    private boolean isCouponProductMatched(UbiaApiType_CouponDetailInfo couponDetailInfo, String productId) {
        // A null coupon or pids list, or a null or empty productId, never matches.
        if (couponDetailInfo == null || couponDetailInfo.pids == null || productId == null || productId.length() == 0) {
            return false;
        }
        try {
            // productId 是 String类型， couponDetailInfo.pids 是long数组
            long productIdLong = Long.parseLong(productId);
            for (Long pid : couponDetailInfo.pids) {
                // The boxed pid is unboxed for a numeric comparison; null entries are skipped to
                // avoid a NullPointerException.
                if (pid != null && pid == productIdLong) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void loadView(String url) {
        // JavaScript is turned on again before loading, so the page scripts run whatever the
        // earlier settings were.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.loadUrl(url);
    }

    public class Callback extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This client shows a short toast whenever a page fails to load.
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    // ================== 文件选择 ==================
    private File createImageFile() throws IOException {
        // The timestamp keeps names distinct per second, and createTempFile adds random characters
        // before ".jpg". An IOException here, for example from an unwritable Pictures directory,
        // makes the caller drop the camera option.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    // ================== 文件选择的回调处理 ==================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results stays null on cancel or when nothing usable comes back. A null value passed to
        // the callback tells the WebView the selection was cancelled.
        Uri[] results = null;
        if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback == null) {
                return;
            }

            // A camera writing to EXTRA_OUTPUT often returns null data, so the saved photo path is
            // used in its place.
            if (data == null) {
                // 有时拍照后data为空，需要用 currentPhotoPath
                if (currentPhotoPath != null) {
                    results = new Uri[]{Uri.parse(currentPhotoPath)};
                }
            } else {
                // 相册情况
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared after delivery so the callback is answered only once, and the next chooser does
        // not cancel it again.
        filePathCallback = null;
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first, so the window
        // is not leaked.
        if (noAvailableDeviceDialog != null && noAvailableDeviceDialog.isShowing()) {
            noAvailableDeviceDialog.dismiss();
        }
        super.onDestroy();
        //clear webview memory
        if (this.mWebview != null) {
            // The WebView is destroyed after super.onDestroy to free its resources, and the field
            // is set to null so later calls can check for it.
            this.mWebview.destroy();
            this.mWebview = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back first walks the WebView history and closes the screen only when no history
                // is left. Returning true consumes the key, so the default back handling never
                // runs.
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
                //防止退出
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // ================== 3. 内部类做一个JS接口的Bridge ==================
    public class DemoJavaScriptInterface {
        public DemoJavaScriptInterface() {
        }

        @JavascriptInterface
        public void finishSubmit() {
            LogUtils.dTag(TAG, "finishSubmit = ");
            WebActivity.this.finish();
        }
    }

    private void openDeviceList() {
        try {
            Class<?> cls = Class.forName("cn.sylato.home.activity.MainActivity");
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front,
            // removing the activities above it in the task instead of creating a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            this.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showNoAvailableDevice() {
        // Skips the dialog while the activity is finishing or while one is already shown, so
        // repeated failures from the async callbacks do not stack dialogs.
        if (isFinishing()) {
            return;
        }
        if (noAvailableDeviceDialog != null && noAvailableDeviceDialog.isShowing()) {
            return;
        }
        noAvailableDeviceDialog = DialogUtil.getInstance().showCommTipDialog(
                this,
                getString(R.string.coupon_no_available_devices),
                getString(R.string.comm_ok),
                view -> {
                    // The OK button closes the dialog and sends the user to the device list, which
                    // also closes this screen.
                    noAvailableDeviceDialog.dismiss();
                    openDeviceList();
                }
        );
    }
}
