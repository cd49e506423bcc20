/*
 * Holds the one floating button as lazily created singleton state. initFloatView inflates the
 * layout, adds it to the activity's content frame at dp-converted margins, wires the tap and drag
 * listeners and plays an enlarge animation. The other methods work on the fields set there:
 * onPause and onResume toggle visibility, updateFloatView swaps the bitmap, and removeFloatView
 * plays a shrink animation and detaches the view when it ends. Taps are reported to whichever
 * context was last passed to setClickListenerContext.
 */
package com.dorrobex.floatbutton.zhaofei;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatService {
    private ViewGroup contentView;
    private LinearLayout mCaptureLl;
    private ImageViewPlus imageView;
    private Context mContext;
    private FrameLayout.LayoutParams params;
    private int mLineColor;
    private UZModuleContext clickListenerContext;

    private static FloatService floatManager;

    /**
     * The instance is created on the first call, and every later call returns the same one.
     */
    public static FloatService obtain() {
        if (floatManager == null) {
            floatManager = new FloatService();
        }
        return floatManager;
    }

    /**
     * Calling this again first detaches the earlier view from the earlier content frame, so at
     * most one button is attached at a time.
     */
    public void initFloatView(Context context, FloatConfig floatConfig) {
        if (contentView != null) {
            contentView.removeView(mCaptureLl);
        }
        mCaptureLl = null;
        this.mContext = context;
        // Both an empty string and an unparsable color give red. This value is only read back
        // through getLineColor.
        if (!TextUtils.isEmpty(floatConfig.getLineColor())) {
            try {
                mLineColor = Color.parseColor(floatConfig.getLineColor());
            } catch (Exception e) {
                mLineColor = Color.RED;
            }
        } else {
            mLineColor = Color.RED;
        }
        LayoutInflater mInflater = LayoutInflater.from(context);//获取LayoutInflater对象
        mCaptureLl = (LinearLayout) mInflater.inflate(UZResourcesIDFinder
                .getResLayoutID("float_button_view"), null);
        imageView = (ImageViewPlus) mCaptureLl.findViewById(UZResourcesIDFinder.getResIdID("iv_floatbtn"));
        if (!floatConfig.isInImmerseState()) {
            // 适配非沉浸式模式
            imageView.setStatusHeight(getStatusHeight(context));
        }
        if (floatConfig.getBtnPic() != null) {
            Bitmap bitmap = UZUtility.getLocalImage(floatConfig.getBtnPic().getPath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        // The context must be an Activity, or this cast throws; the button is added to that
        // activity's content frame.
        contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // Size and margins go from dp to pixels; for example, the default 50 dp at density 2
        // becomes 100 px.
        params = new FrameLayout.LayoutParams(UZCoreUtil.dipToPix(floatConfig.getViewW()),
                UZCoreUtil.dipToPix(floatConfig.getViewH()));
        params.leftMargin = UZCoreUtil.dipToPix(floatConfig.getViewX());
        params.topMargin = UZCoreUtil.dipToPix(floatConfig.getViewY());
        contentView.addView(mCaptureLl, params);
        imageView.setOnSpeakListener(new ImageViewPlus.OnSpeakListener() {
            @Override
            public void onSpeakListener() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (clickListenerContext != null) {
                    clickListenerContext.success(ret, false);
                }
            }
        });
        // Sets the margins to rawX - x and rawY - y; for example, rawX 300 and x 20 give a left
        // margin of 280. The single params object is changed in place and reapplied.
        imageView.setOnMoveListener(new ImageViewPlus.OnMoveListener() {
            @Override
            public void updateViewPosition(float rawX, float rawY, float x, float y) {
                params.leftMargin = (int) (rawX - x);
                params.topMargin = (int) (rawY - y);
                contentView.updateViewLayout(mCaptureLl, params);
            }
        });
        // setFillAfter keeps the enlarged final frame after the animation stops.
        Animation animation = AnimationUtils.loadAnimation(context, UZResourcesIDFinder.getResAnimID("image_enlarge"));
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    /**
     * Returns false only when no button has been opened since the last completed close. The fields
     * are cleared only at the end of the animation, so hide, show and update calls made during the
     * shrink still act on the closing view.
     */
    public boolean removeFloatView() {
        if (contentView == null) {
            return false;
        } else {
            imageView.clearAnimation();
            // Captured so the end callback can tell whether the view it is removing is still the
            // current one.
            final LinearLayout closing = mCaptureLl;
            Animation animation = AnimationUtils.loadAnimation(mContext, UZResourcesIDFinder.getResAnimID("image_small"));
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A button opened again before the shrink ended is not this one, and stays.
                    if (mCaptureLl != closing) return;
                    if (mCaptureLl != null) {
                        contentView.removeView(mCaptureLl);
                    }
                    mCaptureLl = null;
                    // With contentView cleared, updateFloatView and removeFloatView return false
                    // until openButton runs again.
                    contentView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageView.startAnimation(animation);
            return true;
        }
    }

    /**
     * pic must not be null. Returns false when no button is open or when the file does not decode
     * to a bitmap.
     */
    public boolean updateFloatView(File pic) {
        if (contentView == null) {
            return false;
        } else {
            Bitmap bitmap = UZUtility.getLocalImage(pic.getPath());
            if (bitmap == null) {
                return false;
            }
            imageView.setImageBitmap(bitmap);
            return true;
        }
    }

    public void setClickListenerContext(UZModuleContext clickListenerContext) {
        this.clickListenerContext = clickListenerContext;
    }

    public int getLineColor() {
        return mLineColor;
    }

    /**
     * GONE also removes the view from layout, but params keeps its position for when it is shown
     * again.
     */
    public boolean onPause() {
        if (mCaptureLl == null) {
            return false;
        } else {
            mCaptureLl.setVisibility(View.GONE);
            return true;
        }
    }

    public boolean onResume() {
        if (mCaptureLl == null) {
            return false;
        } else {
            mCaptureLl.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Reads the internal status_bar_height resource id by reflection and converts it to pixels.
     * Any failure, such as a missing class or field, is printed and -1 is returned.
     */
    public static int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
