package com.ox.office;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * The view's place and size in pixels from the call's rect {x, y, w, h} in dp. x and y default
 * to 0; w and h default to the rest of the screen right of x and below y.
 */
public class YJParamsUtil {
    private static YJParamsUtil instance;

    public static synchronized YJParamsUtil getInstance() {
        if (instance == null) {
            instance = new YJParamsUtil();
        }
        return instance;
    }

    private YJParamsUtil() {
    }

    public int x(UZModuleContext context) {
        return UZUtility.dipToPix(rect(context).optInt("x", 0));
    }

    public int y(UZModuleContext context) {
        return UZUtility.dipToPix(rect(context).optInt("y", 0));
    }

    public int w(UZModuleContext context, Context ctx) {
        return size(context, "w", ctx.getResources().getDisplayMetrics().widthPixels - x(context));
    }

    public int h(UZModuleContext context, Context ctx) {
        return size(context, "h", ctx.getResources().getDisplayMetrics().heightPixels - y(context));
    }

    /** The rect's key in pixels, or the rest of the screen when the key is missing. */
    private int size(UZModuleContext context, String key, int rest) {
        JSONObject rect = rect(context);
        return rect.has(key) ? UZUtility.dipToPix(rect.optInt(key)) : rest;
    }

    private JSONObject rect(UZModuleContext context) {
        JSONObject rect = context.optJSONObject("rect");
        return rect != null ? rect : new JSONObject();
    }
}
