/*
 * Stand-in for the app engine's utilities: dp, paths, streams, local images and CSS colours.
 * fs:// is the app's own file root, widget:// the widget bundled under the assets' widget/ folder;
 * file:// and plain paths are files.
 */
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    private static final String ASSET = "file:///android_asset/";
    private static final String FILE = "file://";

    public static int dipToPix(int dip) {
        return UZCoreUtil.dipToPix(dip);
    }

    /** The path as a file path or a file:///android_asset/ url; a trailing "/" is kept. */
    public static String makeRealPath(String path, String widgetInfo) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("fs://")) {
            Context context = UZWebView.appContext();
            return context.getFilesDir().getAbsolutePath() + "/" + path.substring("fs://".length());
        }
        if (path.startsWith("widget://")) {
            return widgetInfo + path.substring("widget://".length());
        }
        return path;
    }

    /** A stream for an asset, file:// or plain path; null when there is none. */
    public static InputStream guessInputStream(String path) throws IOException {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            if (path.startsWith(ASSET)) {
                return UZWebView.appContext().getAssets().open(path.substring(ASSET.length()));
            }
            if (path.startsWith(FILE)) {
                path = path.substring(FILE.length());
            }
            File file = new File(path);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The image at that path, or null when it can't be read. */
    public static Bitmap getLocalImage(String path) {
        InputStream in = null;
        try {
            in = guessInputStream(path);
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)" and "rgba(r,g,b,a)" with a from 0 to 1. */
    public static int parseCssColor(String color) {
        String c = color.trim();
        if (c.startsWith("#") && c.length() == 4) {
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        if (c.startsWith("rgb")) {
            String[] parts = c.substring(c.indexOf('(') + 1, c.lastIndexOf(')')).split(",");
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        return Color.parseColor(c);
    }
}
