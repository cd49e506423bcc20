package com.dorrobex.floatbutton.zhaofei;

import android.os.Environment;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仅支持单悬浮球，既：多页面同时触发 openButton 后，任一页面触发 closeButton ，均会关闭悬浮球
 */
public class FloatButtonModule extends UZModule {

    public FloatButtonModule(UZWebView webView) {
        super(webView);
    }

    /**
     * initFloatView never resets the stored context, so it survives reopening the button; each
     * call replaces the previous one, so only the most recent caller receives tap events.
     */
    public void jsmethod_setOnClickListener(UZModuleContext moduleContext) {
        FloatService.obtain().setClickListenerContext(moduleContext);
    }

    /**
     * With no rect the button sits at 0,0 and is 50 by 50; a rect missing some keys falls back to
     * the same default for each missing key. These values are dp, and FloatService converts them
     * to pixels. The reply is always status true.
     */
    public void jsmethod_openButton(UZModuleContext moduleContext) {
        int x = 0;
        int y = 0;
        int w = 50;
        int h = 50;
        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect != null) {
            x = rect.optInt("x", 0);
            y = rect.optInt("y", 0);
            w = rect.optInt("w", 50);
            h = rect.optInt("h", 50);
        }
        String lineColorStr = moduleContext.optString("lineColor");
        String btnPic = moduleContext.optString("btnPic");

        FloatConfig floatConfig = new FloatConfig();
        floatConfig.setViewX(x);
        floatConfig.setViewY(y);
        floatConfig.setViewW(w);
        floatConfig.setViewH(h);
        floatConfig.setLineColor(lineColorStr);
        // FloatService uses this flag to decide whether the image view is given the status-bar
        // height.
        floatConfig.setInImmerseState(inImmerseState());
        // An empty btnPic leaves the config's picture unset, so the view keeps the image from its
        // layout.
        if (!TextUtils.isEmpty(btnPic)) {
            // getRealPath returns null when an asset copy fails; in that case no bitmap is set.
            floatConfig.setBtnPic(getRealPath(UZUtility.makeRealPath(btnPic, getWidgetInfo())));
        }
        FloatService.obtain().initFloatView(mContext, floatConfig);
        successPublic(moduleContext, true);
    }

    /**
     * Reports false when no button view is currently held.
     */
    public void jsmethod_hidenButton(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().onPause();
        successPublic(moduleContext, status);
    }

    public void jsmethod_showButton(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().onResume();
        successPublic(moduleContext, status);
    }

    /**
     * Reports true as soon as the shrink animation starts; the view is detached only when that
     * animation ends.
     */
    public void jsmethod_closeButton(UZModuleContext moduleContext) {
        boolean status = FloatService.obtain().removeFloatView();
        successPublic(moduleContext, status);
    }

    /**
     * An empty path and an asset that cannot be copied both produce the same error message.
     */
    public void jsmethod_updateButtonPic(UZModuleContext moduleContext) {
        String btnPic = moduleContext.optString("btnPic");
        if (TextUtils.isEmpty(btnPic)) {
            errorPublic(moduleContext, "按钮图片不能为空!");
            return;
        }
        File btnPicFile = getRealPath(UZUtility.makeRealPath(btnPic, getWidgetInfo()));
        if (btnPicFile == null) {
            errorPublic(moduleContext, "按钮图片不能为空!");
            return;
        }
        boolean status = FloatService.obtain().updateFloatView(btnPicFile);
        successPublic(moduleContext, status);
    }

    public void successPublic(UZModuleContext moduleContext, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * The failure result {status:false} and the message object {msg} are passed to the error
     * callback separately.
     */
    public void errorPublic(UZModuleContext moduleContext, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    public File getRealPath(String path) {

        File file;
        if (path.contains("android_asset")) {
            // Takes the path after "android_asset/" with each '/' as '_', e.g.
            // ".../android_asset/widget/image/Btn.PNG" becomes "widget_image_btn.png".
            String fileName = path.substring(path.indexOf("android_asset/") + "android_asset/".length(), path.length()).replace('/', '_').toLowerCase();
            file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (!file.exists()) {
                try {
                    InputStream inputStream = UZUtility.guessInputStream(path);
                    if (inputStream != null) {
                        copy(inputStream, file);
                    }
                } catch (Exception e) {
                    file.delete();
                    return null;
                }
            }
        } else if (path.contains("file://")) {
            file = new File(substringAfter(path, "file://"));
        } else {
            file = new File(path);
        }
        return file;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. The nested finally closes the output stream
     * even when closing the input stream throws.
     */
    private void copy(InputStream is, File file) throws Exception {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            if (!file.exists())
                file.createNewFile();
            byte[] buffer = new byte[1024];
            while (true) {
                int i = is.read(buffer);
                if (i == -1)
                    break;
                fileOutputStream.write(buffer, 0, i);
            }
        } finally {
            try {
                if (is != null)
                    is.close();
            } finally {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            }
        }
    }

    public static String substringAfter(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (separator == null) {
            return "";
        }
        int pos = str.indexOf(separator);
        if (pos == -1) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
}
