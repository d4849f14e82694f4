/*
 * Shows a web help page in a WebView inside an MVVM activity, with a title bar and a
 * customer-service bar whose visibility comes from intent extras. onCreate copies the extras into
 * the view model, builds a default or dark-themed URL, sets up the WebView and checks connectivity
 * off the UI thread. Every back action goes through doBackFinish, which steps back through the
 * WebView history before closing. A page's file-upload request opens a camera or gallery chooser,
 * and the result returns through onActivityResult to the stored ValueCallback. The view model's IM
 * group data and its event for a missing email or phone either open a chat or ask the user for
 * contact details.
 */
package cn.sylato.my.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.http.NetworkUtil;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.my.BR;
import cn.sylato.my.R;
import cn.sylato.my.repository.MyViewModelFactory;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ProgressWebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityMvWebBinding;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 帮助页
 */
@Route(path = "/my/WebHelper")
public class WebHelpActivity extends BaseCommActivity<ActivityMvWebBinding, WebHelpViewModel> {
    private static final String TAG = "WebHelpActivity";
    /**
     * Request code for the chooser launches, checked in onActivityResult.
     */
    private static final int CODE_FCR = 1;
    public ProgressWebView mWebview;
    /**
     * URI string, with a "file:" prefix, of the last temp image made for camera capture; used as
     * the result when the returned intent carries no data.
     */
    private String mPhotoPath;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. It is answered and cleared in onActivityResult, or
     * answered with null when a newer chooser request replaces it.
     */
    private ValueCallback<Uri[]> mFileUploadCallback;
    /**
     * Set by the dialog's view callback and read by its confirm handler.
     */
    private EditText editText;
    /**
     * Kept so the confirm handler can dismiss the dialog once input passes validation.
     */
    Dialog editVcsTipDialog;

    @Override
    public void back(View v) {
        doBackFinish("back");
    }

    /**
     * Title bar, onBackPressed and onKeyDown all end here; from is used only in the log. The
     * double-click guard drops a quick second press, so one gesture cannot both step back and
     * close the page.
     */
    public void doBackFinish(String from) {
        LogUtils.iTag(TAG, "doBackFinish,from=" + from);
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (mWebview.canGoBack()) {
            // Tells the page through handleBackPressed if it defines one; the && guard makes the
            // script do nothing otherwise. Then the WebView steps back one history entry.
            mWebview.evaluateJavascript("window.handleBackPressed && window.handleBackPressed()", null);
            mWebview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_my_web;
    }

    @Override
    public int initVariableId() {
        return BR.WebHelpVM;
    }

    @Override
    public WebHelpViewModel initViewModel() {
        return ViewModelProviders.of(this, MyViewModelFactory.getInstance(getApplication())).get(WebHelpViewModel.class);
    }

    @Override
    public void initViewObservable() {
        // A null item means there is no group yet, so guest info is requested again. A non-null
        // item opens a temporary chat, and the last argument is the inverse of the submitted-issue
        // flag.
        viewModel.imGroupLiveData.observe(this, item -> {
            if (item != null){
                IMUtil.goToTemporaryChat(this,item.getDevice_uid(),item.getOpenim_group_id(),item.getImTitle(),!item.isIs_submitted_issue());
            }else {
                viewModel.getIMGuestInfo();
            }
        });
        viewModel.uc.showNotVcsEvent.observe(this,new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                showEditVcsTipDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only file-chooser results are handled; with no pending callback there is nothing to
        // answer.
        if (null == mFileUploadCallback) return;
        // Stays null on cancel or another request code, and WebView reads a null answer as a
        // cancelled selection.
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_FCR) {
            // A null intent is taken to be a camera capture written to mPhotoPath.
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (mPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mPhotoPath)};
                }
            }else {
                // A picked file arrives as the intent's data URI; without one, the camera file
                // path is used.
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (mPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mPhotoPath)};
                }
            }
        }

        // Cleared after answering so the same callback is never answered twice and the next
        // request starts fresh.
        mFileUploadCallback.onReceiveValue(results);
        mFileUploadCallback = null;
    }

    @Override
    public void onBackPressed() {
        doBackFinish("onBackPressed");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Extras must be read before initView, because initView reads the view model fields set
        // here.
        initExtralData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back key is consumed so the default handling cannot close the page while WebView
        // history remains.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            doBackFinish("onKeyDown");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 检查网络问题
     *
     */
    private void checkNetWork() {
        // Runs the connectivity test on a pool thread and posts to the UI thread only to show the
        // error.
        ThreadUtil.startInPool(() -> {
            if (!NetworkUtil.isNetworkConnectOk()) {
                runOnUiThread(() -> {
                    getHelper().showMessage(getString(R.string.login_neterror), 1);
                });
            }
        });
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Called only for URLs that don't start with http. It returns true on every path, failure
     * included, so the WebView never loads these URLs itself. The four matched patterns just close
     * the page. Any other URL is handed to an ACTION_VIEW app in a new task. If startActivity
     * throws, for example when no app handles it, the exception is caught before finish, so the
     * page stays open.
     */
    private boolean handleCustomScheme(String url) {
        try {
            if (url.equals("ucloud://ucloud/1")) {
                finish();
            } else if (url.equals("ucloud://ucloud/0")) {
                finish();
            } else if (url.contains("ucloud://ucloud/pay_return")) {
                finish();
            } else if (url.contains("alexaapp")) {
                finish();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void initExtralData() {
        viewModel.mTitle = getIntent().getStringExtra("title");
        viewModel.mUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(viewModel.mUrl)) {
            // With no url extra, the help URL is formed from the device language code, for example
            // "en", plus the query ?app=XegaPro.
            viewModel.mUrl = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage())+"?app=XegaPro";
        }
        // The separator depends on whether a query exists: the default URL already has
        // "?app=XegaPro", so it becomes "...?app=XegaPro&theme=dark". A URL with no "?" gains
        // "?theme=dark" instead.
        if (isNightMode() && viewModel.mUrl.contains("help-center") && !viewModel.mUrl.contains("theme=dark")) {
            if (!viewModel.mUrl.contains("?")) {
                viewModel.mUrl += "?theme=dark";
            } else {
                viewModel.mUrl += "&theme=dark";
            }
        }
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        // Defaults when the extras are absent: help bar shown, not a visit, title bar shown.
        viewModel.isShowHelp = getIntent().getBooleanExtra("is_show_help", true);
        viewModel.isVisit = getIntent().getBooleanExtra("is_visit", false);
        viewModel.isShowTitleBar = getIntent().getBooleanExtra("is_show_title_bar", true);
    }

    @SuppressLint({"SetTextI18n"})
    private void initView() {
        if (!viewModel.isShowTitleBar) {
            binding.titleBarView.setVisibility(View.GONE);
        }else {
            binding.titleBarView.setVisibility(View.VISIBLE);
        }
        // With no title extra, the title keeps its layout text.
        if (viewModel.mTitle != null) {
            binding.titleDetail.title.setText(viewModel.mTitle);
        }
        binding.tvCustomerService.setText(getString(R.string.help_customer_service));
        loadAndInitWebView(viewModel.mUrl);
        LogUtils.dTag(TAG, "url = " + viewModel.mUrl + ",isShowHelp=" + viewModel.isShowHelp+"，isShowTitleBar="+viewModel.isShowTitleBar);
        if (viewModel.isShowHelp) {
            binding.customerLl.setVisibility(View.VISIBLE);
        } else {
            binding.customerLl.setVisibility(View.GONE);
        }
        checkNetWork();
    }

    private void loadAndInitWebView(String url) {
        mWebview = binding.webView;
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript is needed for the handleBackPressed call and for the UBIA bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // No cache, so each load fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启混合模式 https和http混合
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                LogUtils.dTag(TAG, "mWebview url:" + url);
                // Any URL starting with "http" (https included) loads in the WebView because false
                // is returned; other schemes go to handleCustomScheme.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return handleCustomScheme(url);
                }
                return false;
            }
        });
        // Accepts cookies, third-party ones included, for this WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        cookieManager.acceptThirdPartyCookies(mWebview);
        mWebview.loadUrl(url);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier unanswered callback gets null first, so the WebView is not left
                // waiting on it.
                ValueCallback<Uri[]> uri = mFileUploadCallback;
                if (null != uri) uri.onReceiveValue(null);
                mFileUploadCallback = filePathCallback;

                // A camera option is offered only when some activity can handle image capture.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mPhotoPath);
                    } catch (IOException ex) {
                        LogUtils.eTag(TAG, "Image file creation failed",ex);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null){
                        // The "file:" prefix lets Uri.parse in onActivityResult give back a file
                        // URI. The "output" key is the same key as MediaStore.EXTRA_OUTPUT, so the
                        // camera writes into this file.
                        mPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra("output", Uri.fromFile(photoFile));
                    }else{
                        // If the file could not be made, the chooser offers no camera option.
                        takePictureIntent = null;
                    }
                }

                // The gallery intent is the chooser's main target, and the camera intent, if any,
                // is added as an extra option.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                //-- call this to start the file browser
                startActivityForResult(chooserIntent, CODE_FCR);
                // Returning true tells the WebView the app will answer filePathCallback later.
                return true;
            }
        });
        // Exposes the bridge to page scripts as window.UBIA, so a page can call
        // UBIA.finishSubmit().
        mWebview.addJavascriptInterface(new DemoJavaScriptInterface(), "UBIA");
    }

    /**
     * The null check makes repeated calls no-ops; the field is nulled after destroy.
     */
    private void releaseWebView() {
        if (mWebview != null) {
            //在关闭了Activity时，如果Webview的音乐或视频，还在播放。就必须销毁Webview
            mWebview.stopLoading();
            mWebview.destroy();
            mWebview = null;
        }
    }

    private void showEditVcsTipDialog() {
        // The prompt asks for email or phone on the mainland region or the UCon flavor, and for
        // email only elsewhere.
        editVcsTipDialog = DialogUtil.getInstance().showInputDialog(this,getString(R.string.login_welcome_to_ubia),
                getString((UbiaUtil.isChinaMainland(getApplication()) || UbiaAppUtils.isUCon()) ? R.string.login_please_enter_your_email_phone: R.string.login_please_enter_your_email),
                null, (editText) -> this.editText = editText,
                v -> {
                    // Rules: on the UboxPro or XegaPro flavor, mainland users may enter a phone or
                    // an email and others only an email; other flavors accept either. Invalid
                    // input shows a toast and keeps the dialog open.
                    String inputText = editText.getText().toString();
                    if (!StringUtils.isEmpty(inputText)) {
                        if (UbiaAppUtils.isUboxPro()||UbiaAppUtils.isXegaPro()) {
                            if(UbiaUtil.isChinaMainland(getApplication()))
                            {
                                if (!RegexUtils.isMobileExact(inputText) && !RegexUtils.isEmail(inputText)) {
                                    showToast(R.string.login_register_email_phone_format_err);
                                    return;
                                }
                            }
                            else
                            {
                                if (!RegexUtils.isEmail(inputText)) {
                                    showToast(R.string.login_register_email_format_err);
                                    return;
                                }
                            }

                        } else {
                            if (!RegexUtils.isMobileExact(inputText) && !RegexUtils.isEmail(inputText)) {
                                showToast(R.string.login_register_email_phone_format_err);
                                return;
                            }
                        }
                        // Valid input closes the dialog, is stored, and triggers the guest-info
                        // request, whose result comes back through imGroupLiveData.
                        editVcsTipDialog.dismiss();
                        viewModel.emailPhone = inputText;
                        viewModel.getIMGuestInfo();
                    } else {
                        // Empty input shows a toast; the hint matches the region or flavor.
                        if(UbiaUtil.isChinaMainland(getApplication()) || UbiaAppUtils.isUCon())
                            showToast(R.string.login_please_enter_your_email_phone);
                        else
                            showToast(R.string.login_name);
                    }
                });
    }

    /**
     * Builds a chooser whose main target is a gallery GET_CONTENT, with camera capture into uri
     * and the media picker as extra options. It launches on the UI thread with CODE_FCR, so its
     * result takes the same path through onActivityResult.
     */
    private void startPhotoIntent(Uri uri) {
        runOnUiThread(() -> {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Intent getPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getPhotoIntent.setType("image/*");
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent chooser = Intent.createChooser(getPhotoIntent, "");
            Parcelable[] intents = new Parcelable[]{takePictureIntent, pickPhotoIntent};
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

            startActivityForResult(chooser, CODE_FCR);
        });
    }

    /**
     * Page scripts call these methods on a WebView background thread, so finish is posted to the
     * UI thread.
     */
    public class DemoJavaScriptInterface{
        @JavascriptInterface
        public void finishSubmit(){//对于targetSdkVersion>=17的,要加@JavascriptInterface
            LogUtils.dTag(TAG, "finishSubmit = ");
            runOnUiThread(() -> {
                finish();
            });
        }
    }

    /**
     * When set as a WebView's client, it shows a short toast through the older error callback when
     * a page fails to load.
     */
    public class Callback extends WebViewClient{

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }

    }

}
