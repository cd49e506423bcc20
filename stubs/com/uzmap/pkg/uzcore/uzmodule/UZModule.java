/*
 * Stand-in for the app engine's base of a native module. The engine creates each module with its
 * web view and calls jsmethod_<name>(UZModuleContext) when the page's script calls <name>.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

public abstract class UZModule {

    /** The widget's root: what widget:// paths stand for. */
    private static final String WIDGET_ROOT = "file:///android_asset/widget/";

    /** The engine's activity, which holds the web view. */
    protected Activity mContext;

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    public Context context() {
        return mContext;
    }

    public Activity activity() {
        return mContext;
    }

    public Context getContext() {
        return mContext;
    }

    public String getWidgetInfo() {
        return WIDGET_ROOT;
    }

    public String makeRealPath(String path) {
        return UZUtility.makeRealPath(path, getWidgetInfo());
    }

    /** Whether the page is laid out under a translucent status bar. */
    public boolean inImmerseState() {
        return (mContext.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params) {
        insertViewToCurWindow(view, params, null, true);
    }

    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn) {
        insertViewToCurWindow(view, params, fixedOn, true);
    }

    /**
     * Adds the view over the web view, at the given size and margins. There is one frame here, so
     * fixedOn and fixed change nothing.
     */
    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
        }
        ((ViewGroup) mWebView.getParent()).addView(view, lp);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The engine hands the started activity's result to this module's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void runOnUiThread(Runnable action) {
        mContext.runOnUiThread(action);
    }

    /** Called when the page that holds the module goes away. */
    protected void onClean() {
    }
}
