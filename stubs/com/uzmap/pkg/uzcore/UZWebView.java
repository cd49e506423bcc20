/*
 * Stand-in for the app engine's web view (the engine itself can't be had). The engine places it in
 * its activity; the modules' views are laid over it. It also keeps the app's context for the
 * stand-in's static helpers.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    private static Context sAppContext;

    public UZWebView(Context context) {
        super(context);
        sAppContext = context.getApplicationContext();
    }

    /** The app's context, known once the engine has made its web view. */
    public static Context appContext() {
        return sAppContext;
    }
}
