/*
 * Builds each danmu as styled text and adds it to the danmaku view. addDanmu queues the picture
 * loading on one background thread. The loaded pictures are posted to the main thread, where the
 * text is assembled and handed to the view. setDanmakuView must come before addDanmu, which
 * otherwise drops the message. After destroy(), every addDanmu is dropped.
 */
package com.tencent.qcloud.xiaozhibo.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Feeds the danmaku view: each danmu is the head and star pictures, then the name and the message
 * in their colours. Pictures are read off the main thread, one danmu after another, so danmus keep
 * their order.
 */
public class TCDanmuMgr {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the tasks one at a time in submission order. This is what keeps the
     * danmus in their calling order.
     */
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor();
    /**
     * Checked again inside the posted step, because destroy() may clear it between queueing a
     * danmu and showing it.
     */
    private IDanmakuView mDanmakuView;

    public TCDanmuMgr(Context context) {
        mContext = context;
    }

    public void setDanmakuView(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    public void addDanmu(final String headpic, final String starpic, final String nickname, final String nicknameColor,
                         final String message, final String messageColor) {
        // Messages sent before a view is set, or after destroy(), are lost rather than queued.
        if (mDanmakuView == null || mLoader.isShutdown()) {
            return;
        }
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                // Both pictures are read on the loader thread, one after the other. While one read
                // waits on the network, every later danmu waits too.
                final Bitmap head = loadPic(headpic);
                final Bitmap star = loadPic(starpic);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A load can finish after destroy() and still post, so the view is looked
                        // up again here.
                        if (mDanmakuView == null) {
                            return;
                        }
                        SpannableStringBuilder text = new SpannableStringBuilder();
                        appendPic(text, head);
                        appendPic(text, star);
                        // The trailing space separates the name from the message.
                        appendColored(text, nickname + " ", nicknameColor);
                        appendColored(text, message, messageColor);
                        mDanmakuView.addDanmaku(text);
                    }
                });
            }
        });
    }

    public void show() {
        if (mDanmakuView != null) {
            mDanmakuView.show();
        }
    }

    public void hide() {
        if (mDanmakuView != null) {
            mDanmakuView.hide();
        }
    }

    public void destroy() {
        // shutdownNow interrupts the running load and drops any queued ones.
        mLoader.shutdownNow();
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    private static Bitmap loadPic(String path) {
        // A null or empty path means no picture, and appendPic then skips it.
        if (path == null || path.length() == 0) {
            return null;
        }
        // Paths other than http(s) are read with UZUtility.getLocalImage.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return UZUtility.getLocalImage(path);
        }
        try (InputStream in = new URL(path).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture as a square of 20 dip in the text. */
    private void appendPic(SpannableStringBuilder text, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // 20 dp rounded to the nearest pixel. For example, density 2.75 gives 55 + 0.5, truncated
        // to 55.
        int size = (int) (20 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        int start = text.length();
        // The object replacement character carries the image. The space after it stays plain and
        // separates this picture from the next part.
        text.append("\uFFFC ");
        // The span covers only the replacement character.
        text.setSpan(new ImageSpan(drawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** A colour the script gave ("#rrggbb", "rgb()", ...); white when it can't be read. */
    private static void appendColored(SpannableStringBuilder text, String part, String color) {
        // This is the fallback when parseCssColor throws.
        int value = Color.WHITE;
        try {
            value = UZUtility.parseCssColor(color);
        } catch (RuntimeException e) {
            // keeps white
        }
        int start = text.length();
        text.append(part);
        // Colours only the part just appended, from where the text ended before it to the new end.
        text.setSpan(new ForegroundColorSpan(value), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
