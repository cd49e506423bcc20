/*
 * Stand-in for the office-document reader library's document view (a renderer library that can't
 * be had). It does not lay out office documents: it shows the file's name and size, and the text
 * of a .txt file, with the library's progress HUD while the file is fetched.
 */
package com.wxiwei.office.officereader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wxiwei.office.progress.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class YJOffceView extends FrameLayout {

    private final TextView mTitle;
    private final TextView mBody;
    private KProgressHUD hud;

    public YJOffceView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(context);
        mTitle.setBackgroundColor(0xFF2B5797);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(pad, pad, pad, pad);
        column.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        mBody = new TextView(context);
        mBody.setTextColor(Color.BLACK);
        mBody.setPadding(pad, pad, pad, pad);
        scroll.addView(mBody);
        column.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the file at that path: its name and size, and its text when it is a .txt file. */
    public void show(Activity activity, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            mTitle.setText(file.getName() + " (not found)");
            mBody.setText("");
            return;
        }
        mTitle.setText(file.getName() + " (" + size(file.length()) + ")");
        String text = "";
        if (path.toLowerCase(Locale.ROOT).endsWith(".txt")) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text = "";
            }
        }
        mBody.setText(text);
    }

    /** The HUD, built on the UI thread. */
    public void showConcatProgressDialog() {
        post(() -> hud = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show());
    }

    public void hideConcatProgressDialog() {
        post(this::dismissHud);
    }

    /** Drops the HUD and the shown document. */
    public void dispose() {
        dismissHud();
        mTitle.setText("");
        mBody.setText("");
    }

    private void dismissHud() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024f * 1024f));
    }
}
