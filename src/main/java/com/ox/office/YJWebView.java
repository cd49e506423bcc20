/*
 * Hosts a WebView inside a FrameLayout by inflating R.layout.web_view into itself, sets it up for
 * zoomable, fit-to-width pages with JavaScript, and loads whatever URL openWeb receives. The
 * WebViewClient ties page loading to a spinner: onPageStarted shows a KProgressHUD and
 * onPageFinished dismisses it, and both go through post so the HUD is only touched from the view's
 * message queue on the UI thread. Callers call release when done, which destroys the WebView.
 */
package com.ox.office;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ox.sdk.Office.R;
import com.wxiwei.office.progress.KProgressHUD;

public class YJWebView extends FrameLayout {
    private WebView mWebView;
    private Context mContext;

    /**
     * Created lazily when shown and set back to null on dismiss, so a load after a finished one
     * builds a fresh HUD while repeated starts reuse the open one.
     */
    private KProgressHUD hud;

    public YJWebView(Context context) {
        this(context, null);
    }

    public YJWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YJWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // FrameLayout skips its own drawing by default; clearing the flag lets onDraw run for this
        // view.
        setWillNotDraw(false);
      // Inflating with this as root attaches the layout to this frame and returns the frame, so
      // the lookup finds the WebView inside it.
      mWebView = (WebView)LayoutInflater.from(mContext).inflate(R.layout.web_view, this).findViewById(R.id.main_webview);
        mWebView.setWebChromeClient(wcc);
        mWebView.setWebViewClient(wv);

        // Together with the wide viewport, pages are laid out at their own width and zoomed out to
        // fit the view.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    public void openWeb(String url) {
        mWebView.loadUrl(url);
    }

    public void release() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    WebChromeClient wcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    WebViewClient wv = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showConcatProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideConcatProgressDialog();

        }
    };

    public void showConcatProgressDialog() {
        YJWebView.this.post(new Runnable() {
            @Override
            public void run() {
                // A second onPageStarted before a finish, such as during a redirect, finds the HUD
                // already set and only calls show again.
                if (hud == null) {
                    hud = KProgressHUD.create(getContext())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                }
                hud.show();
            }
        });
    }

    public void hideConcatProgressDialog() {
        YJWebView.this.post(new Runnable() {
            @Override
            public void run() {
                if (hud != null) {
                    hud.dismiss();
                    hud = null;
                }
            }
        });
    }

}
