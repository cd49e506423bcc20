/*
 * An ImageView that, when enabled, draws a delete icon in its top-right corner. isCanDeleted
 * reports the same flag, so callers can decide whether a tap means delete.
 */
package com.dorrobex.imageDrageSort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.uzmap.pkg.uzkit.UZUtility;

public class DeletableImageView extends ImageView {

    private boolean isShowDeleteIcon = false;
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private Bitmap mDeleteIcon;
    private Paint mPaint;
    private int mIconWidth, mIconHeight;

    public DeletableImageView(Context context) {
        super(context);
        mPaint = new Paint();
    }

    /**
     * width and height are in pixels; the icon bitmap is scaled to them when drawn.
     */
    public void setDeleteIcon(Bitmap deleteIcon,int width, int height) {
        mDeleteIcon = deleteIcon;
        mIconWidth=width;
        mIconHeight=height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDeleteIcon!=null && isShowDeleteIcon) {
            mSrcRect.left = 0;
            mSrcRect.top = 0;
            mSrcRect.right = mDeleteIcon.getWidth();
            mSrcRect.bottom = mDeleteIcon.getHeight();

            // The destination rectangle is inset 5 dp from the top and right edges. For example,
            // with a 300 px view, a 40 px icon and 5 dp equal to 10 px: left 250, right 290, top
            // 10, bottom 50.
            mDstRect.left = getWidth() - mIconWidth-(UZUtility.dipToPix(5));

            mDstRect.top = UZUtility.dipToPix(5);
            mDstRect.right = getWidth()-UZUtility.dipToPix(5);
            mDstRect.bottom = mIconHeight+(UZUtility.dipToPix(5));
            canvas.drawBitmap(mDeleteIcon, mSrcRect, mDstRect, mPaint);
        }
    }

    /**
     * invalidate schedules onDraw, so the icon appears or disappears on the next frame.
     */
    public void showDeleteIcon(boolean isShow) {
        isShowDeleteIcon = isShow;
        this.invalidate();
    }

    public boolean isCanDeleted() {
        return isShowDeleteIcon;
    }
}
