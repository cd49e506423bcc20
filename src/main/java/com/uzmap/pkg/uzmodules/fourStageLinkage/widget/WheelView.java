package com.uzmap.pkg.uzmodules.fourStageLinkage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Scroller;
import android.widget.TextView;

import com.uzmap.pkg.uzmodules.fourStageLinkage.Constans;
import com.uzmap.pkg.uzmodules.fourStageLinkage.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows: the visible rows with the current one in the middle, between two divider
 * lines. A drag or fling of the finger turns it row by row; at its end it settles on a whole row.
 * Its style comes from Constans: row height itemHeight, color/size for the rows,
 * colorActive/sizeActive for the current row and dividerColor for the lines.
 */
public class WheelView extends View {

    /** Told when the finger leaves the wheel. */
    public interface onTapUpListener {
        void onTapUp();
    }

    /** Time to settle on a whole row, ms */
    private static final int JUSTIFY_DURATION = 200;

    private AbstractWheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;

    /** How far the rows are moved up past the current one, px (negative: down) */
    private int scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private onTapUpListener tapUpListener;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private final Paint dividerPaint = new Paint();

    /** Rows made by the adapter, kept to be filled again on the next draw */
    private View[] rows = new View[0];

    /** Moves the rows as the scroller goes, then settles on a whole row. */
    private final Runnable scrolling = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollBy(y - lastScrollY);
                lastScrollY = y;
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(scrolling);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(scrolling);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int itemHeight = Constans.itemHeight;
                if (viewAdapter != null && itemHeight > 0) {
                    int centerTop = (getHeight() - itemHeight) / 2;
                    int index = currentItem + (int) Math.floor((e.getY() + scrollingOffset - centerTop) / itemHeight);
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index, clamped to the adapter's range, the current item, and tells the changing
     * listeners when it is another one.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        removeCallbacks(scrolling);
        scrollingOffset = 0;
        invalidate();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        changeItem(index);
    }

    private void changeItem(int index) {
        int old = currentItem;
        if (index != old) {
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void setOnTapUpListener(onTapUpListener listener) {
        tapUpListener = listener;
    }

    /**
     * Moves the rows up by dy px (down when negative); each half row passed makes the next row
     * the current one. At either end the rows go no further than half a row.
     */
    private void scrollBy(int dy) {
        int itemHeight = Constans.itemHeight;
        if (viewAdapter == null || itemHeight <= 0) {
            return;
        }
        int last = viewAdapter.getItemsCount() - 1;
        scrollingOffset += dy;
        while (scrollingOffset > itemHeight / 2 && currentItem < last) {
            scrollingOffset -= itemHeight;
            changeItem(currentItem + 1);
        }
        while (scrollingOffset < -itemHeight / 2 && currentItem > 0) {
            scrollingOffset += itemHeight;
            changeItem(currentItem - 1);
        }
        if ((currentItem >= last && scrollingOffset > itemHeight / 2) || (currentItem == 0 && scrollingOffset < -itemHeight / 2)) {
            scrollingOffset = scrollingOffset > 0 ? itemHeight / 2 : -itemHeight / 2;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** Settles the rows on the current one. */
    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            post(scrolling);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scroller.isFinished()) {
                justify();
            }
            if (action == MotionEvent.ACTION_UP && tapUpListener != null) {
                tapUpListener.onTapUp();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(Constans.itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = Constans.itemHeight;
        if (viewAdapter == null || itemHeight <= 0) {
            return;
        }
        int width = getWidth();
        int centerTop = (getHeight() - itemHeight) / 2;
        // the visible rows and one more on each side, which a drag brings in
        int half = visibleItems / 2 + 1;
        if (rows.length != 2 * half + 1) {
            rows = new View[2 * half + 1];
        }
        int count = viewAdapter.getItemsCount();
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            View row = viewAdapter.getItem(index, rows[i + half]);
            if (row.getLayoutParams() == null) {
                // a row kept for later needs them when its text is set again
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            }
            rows[i + half] = row;
            TextView text = viewAdapter.getTextView(row);
            boolean current = i == 0;
            text.setTextColor(current ? Constans.colorActive : Constans.color);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? Constans.sizeActive : Constans.size);
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            row.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, centerTop + i * itemHeight - scrollingOffset);
            row.draw(canvas);
            canvas.restore();
        }
        int line = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        dividerPaint.setColor(Constans.dividerColor);
        canvas.drawRect(0, centerTop, width, centerTop + line, dividerPaint);
        canvas.drawRect(0, centerTop + itemHeight - line, width, centerTop + itemHeight, dividerPaint);
    }
}
