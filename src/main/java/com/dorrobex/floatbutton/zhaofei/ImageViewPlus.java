/*
 * Turns touches on the floating image into tap or drag callbacks and draws a round outline over
 * the picture. A gesture begins as a possible tap at ACTION_DOWN. Once the finger strays farther
 * than the touch slop from the down point on either axis, the gesture becomes a drag until it
 * ends, and only a drag reports positions. The outline colour is fetched again on every draw.
 */
package com.dorrobex.floatbutton.zhaofei;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The floating button's image. A tap (the finger never moves past the touch slop) calls
 * OnSpeakListener; a drag calls OnMoveListener with the finger's raw position, less the status bar
 * height when one was given, and the point inside the view where the finger went down. The outline
 * is drawn in FloatService's line colour.
 */
public class ImageViewPlus extends ImageView {

    public interface OnSpeakListener {
        void onSpeakListener();
    }

    public interface OnMoveListener {
        void updateViewPosition(float rawX, float rawY, float x, float y);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels, already scaled for the screen density.
     */
    private final int touchSlop;
    /**
     * Subtracted from rawY on each move, so the reported y is measured below the status bar. It is
     * 0 until set.
     */
    private int statusHeight;
    private OnSpeakListener onSpeakListener;
    private OnMoveListener onMoveListener;
    /**
     * The raw down point is used only for the slop test. The view-local down point is handed
     * unchanged to every move, so the listener knows where inside the view the finger grabbed it.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    /**
     * Once set, it stays true until up or cancel, so returning to within the slop does not turn a
     * drag back into a tap.
     */
    private boolean moving;

    public ImageViewPlus(Context context) {
        this(context, null);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp wide. For example, density 3 gives 6 px.
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }

    public void setOnSpeakListener(OnSpeakListener onSpeakListener) {
        this.onSpeakListener = onSpeakListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                moving = false;
                // Returning true claims the gesture. Without it, the view would not be sent the
                // move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 24, a 10 px move keeps the gesture a tap and a 30 px
                // move starts the drag.
                if (!moving && (Math.abs(event.getRawX() - downRawX) > touchSlop
                        || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                    moving = true;
                }
                if (moving && onMoveListener != null) {
                    // For example, rawY 500 with a status height of 75 reports 425.
                    onMoveListener.updateViewPosition(event.getRawX(), event.getRawY() - statusHeight, downX, downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap fires only if the gesture never became a drag.
                if (!moving && onSpeakListener != null) {
                    onSpeakListener.onSpeakListener();
                }
                moving = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without calling either listener.
                moving = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's path, so insetting by half its width keeps it inside
        // the view. A 6 px stroke gives an inset of 3.
        float half = linePaint.getStrokeWidth() / 2;
        // FloatService.obtain() must return an instance whenever this view draws.
        linePaint.setColor(FloatService.obtain().getLineColor());
        canvas.drawOval(half, half, getWidth() - half, getHeight() - half, linePaint);
    }
}
