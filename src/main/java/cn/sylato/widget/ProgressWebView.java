/*
 * Adds a horizontal ProgressBar as a child of the web view and installs its own chrome client.
 * That client drives the bar from page progress and passes the progress, title and file chooser
 * calls on to the client given to setWebChromeClient. The override only stores that outer client,
 * so the inner one stays installed and only these three calls reach the outer one.
 */
package cn.sylato.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A web view with a thin loading bar along its top edge that fills as the page loads and goes
 * away when it is done. A chrome client the screen sets still gets the progress, title and file
 * chooser calls.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;
    private WebChromeClient outerClient;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // WebView's own LayoutParams take x and y, and 0, 0 pins the bar to the top-left at full
        // width and 2dp high in pixels.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setMax(100);
        addView(progressBar);
        // super is called because this class's own setWebChromeClient only stores the client and
        // never installs it.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows for any value below 100 and hides at 100, so a new load that
                // reports lower progress brings it back.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                if (outerClient != null) {
                    outerClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (outerClient != null) {
                    outerClient.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (outerClient != null) {
                    return outerClient.onShowFileChooser(view, callback, params);
                }
                // With no outer client the default handling is used, which returns false.
                return super.onShowFileChooser(view, callback, params);
            }
        });
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The client is read on each callback, so it can be set, replaced or cleared to null at
        // any time.
        this.outerClient = client;
    }
}
