/*
 * Stand-in for the app engine's context of one script call: the call's params as JSON, and the way
 * back to the script for the module's success and error results.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** Where the engine hands a call's results on to the script. */
    public interface ResultListener {
        void onResult(boolean success, JSONObject ret, JSONObject err, boolean keep);
    }

    private final JSONObject mParams;
    private final String mWidgetInfo;
    private final ResultListener mListener;

    public UZModuleContext(JSONObject params, String widgetInfo, ResultListener listener) {
        mParams = params != null ? params : new JSONObject();
        mWidgetInfo = widgetInfo;
        mListener = listener;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public long optLong(String name) {
        return mParams.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return mParams.optLong(name, fallback);
    }

    public boolean optBoolean(String name) {
        return mParams.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public boolean isNull(String name) {
        return mParams.isNull(name);
    }

    public String makeRealPath(String path) {
        return UZUtility.makeRealPath(path, mWidgetInfo);
    }

    /** keep: the script's callback stays for later results of the same call. */
    public void success(JSONObject ret, boolean keep) {
        mListener.onResult(true, ret, null, keep);
    }

    public void error(JSONObject ret, JSONObject err, boolean keep) {
        mListener.onResult(false, ret, err, keep);
    }
}
