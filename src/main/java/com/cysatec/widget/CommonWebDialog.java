/*
 * Shows a web page, given as a URL, in a full-screen transparent dialog that closes as soon as the
 * user touches it. newInstance puts the URL into the fragment arguments, and onCreate reads it
 * back into the url field. onCreateView then inflates the layout, configures the WebView and loads
 * that URL. onStart stretches the dialog window over the whole screen with no background and no
 * dimming, so only the page content is drawn over the screen behind it.
 */
package com.cysatec.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.sylato.UBell.R;

import com.blankj.utilcode.util.LogUtils;

public class CommonWebDialog extends DialogFragment {

    /**
     * The identity hash in hex lets log lines from different dialog instances be told apart.
     */
    private final String TAG = "CommonWebDialog@"+Integer.toHexString(hashCode());

    private String url;

    private void initWebView(WebView webView){
        //设置背景透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The background is cleared twice, by color and by alpha, and the null check keeps
        // setAlpha from running when there is no background drawable.
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        /**
         * 将图片调整到适合webView的大小
         */
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // Loading each clicked link in this same view and returning true keeps navigation inside
        // the dialog instead of passing the link to another app.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    public static CommonWebDialog newInstance(String url) {
        CommonWebDialog commonWebDialog = new CommonWebDialog();
        Bundle bundle =new Bundle();
        // The URL goes into the arguments bundle rather than a field, because the framework
        // restores arguments when it recreates the fragment.
        bundle.putString("url",url);
        commonWebDialog.setArguments(bundle);
        return commonWebDialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Without arguments, url stays null.
        if(getArguments()!=null){
            url = getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_common_web,container,false);

        mView.findViewById(R.id.root_container).setOnClickListener(view -> {
            dismiss();
        });

        WebView webView = mView.findViewById(R.id.web_view);
        initWebView(webView);
        // Dismissal starts on ACTION_DOWN, so the first touch anywhere on the page closes the
        // dialog. Returning false still passes the event on to the WebView.
        webView.setOnTouchListener((view, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                dismiss();
            }
            return false;
        });
        LogUtils.d(TAG,"url: "+url);
        webView.loadUrl(url);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if(window!=null){
            // Full-size layout, a transparent background and no dim flag make the dialog cover the
            // screen without darkening what lies behind it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

}
