package com.tencent.qcloud.xiaozhibo.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures by path for the live-room views: a local path (file, file:// or bundled asset) is read
 * at once, an http(s) url off the main thread. The default drawable shows while nothing better is
 * there, and stays when the picture can't be had.
 */
public class TCUtils {

    public static void showPicWithUrl(Context context, final ImageView imageView, String url, int defaultResId) {
        imageView.setTag(url);
        imageView.setImageResource(defaultResId);
        if (url == null) {
            return;
        }
        load(url, new Target(imageView) {
            @Override
            void set(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    public static void showBackgroundPicWithUrl(final Context context, final View view, String url, int defaultResId) {
        view.setTag(url);
        view.setBackgroundResource(defaultResId);
        if (url == null) {
            return;
        }
        load(url, new Target(view) {
            @Override
            void set(Bitmap bitmap) {
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        });
    }

    /** True when Color.parseColor reads the colour; it throws on an empty one or one like "#FFF". */
    public static boolean isColor(String color) {
        try {
            Color.parseColor(color);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Where a loaded picture goes, if the view still asks for that url. */
    private abstract static class Target {
        final View view;

        Target(View view) {
            this.view = view;
        }

        abstract void set(Bitmap bitmap);
    }

    private static void load(final String url, final Target target) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Bitmap bitmap = UZUtility.getLocalImage(url);
            if (bitmap != null) {
                target.set(bitmap);
            }
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(target.view.getTag())) {
                            target.set(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
