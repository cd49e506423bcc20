/*
 * Stand-in for the app engine's lookup of resource ids by name, in the app's own package
 * (0 when there is no such resource).
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    private static int find(String name, String type) {
        Context context = UZWebView.appContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResAnimID(String name) {
        return find(name, "anim");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    public static int getResRawID(String name) {
        return find(name, "raw");
    }
}
