/*
 * Stand-in for the danmaku library's view (DanmakuFlameMaster, not served on Maven Central): a plain
 * renderer. Each item it is given crosses the view from right to left in DURATION ms of shown time,
 * on the next of as many lines as fit; hide() stops the clock, show() goes on, release() clears.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Moves items on a shown-time clock: show() shifts each start by the hidden span, and items added
 * while hidden start at the hiding time. While shown and non-empty, a frame runs every 16 ms and
 * drops items older than DURATION. Lines cycle by add order modulo how many fit: at 300 px height
 * and 30 px lines, the eleventh item reuses line zero.
 */
public class DanmakuView extends View implements IDanmakuView {

    static final long DURATION = 8000;
    private static final long FRAME = 16;

    private static class Item {
        StaticLayout layout;
        long start;
        int line;
    }

    private final List<Item> items = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private boolean shown = true;
    private long hiddenAt;
    private int nextLine;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            Iterator<Item> it = items.iterator();
            while (it.hasNext()) {
                if (now - it.next().start >= DURATION) {
                    it.remove();
                }
            }
            invalidate();
            if (shown && !items.isEmpty()) {
                postDelayed(this, FRAME);
            }
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    @Override
    public void addDanmaku(CharSequence text) {
        Item item = new Item();
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        item.layout = new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        item.start = shown ? SystemClock.uptimeMillis() : hiddenAt;
        item.line = nextLine++;
        items.add(item);
        if (shown) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    public void show() {
        if (!shown) {
            long pause = SystemClock.uptimeMillis() - hiddenAt;
            for (Item item : items) {
                item.start += pause;
            }
            shown = true;
        }
        setVisibility(VISIBLE);
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    public void hide() {
        if (shown) {
            hiddenAt = SystemClock.uptimeMillis();
            shown = false;
        }
        removeCallbacks(frame);
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        removeCallbacks(frame);
        items.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = shown ? SystemClock.uptimeMillis() : hiddenAt;
        int lineHeight = (int) Math.ceil(paint.getFontSpacing() * 1.5f);
        int lines = Math.max(1, getHeight() / lineHeight);
        for (Item item : items) {
            float progress = Math.min(1f, (now - item.start) / (float) DURATION);
            float x = getWidth() - progress * (getWidth() + item.layout.getWidth());
            canvas.save();
            canvas.translate(x, (item.line % lines) * lineHeight + (lineHeight - item.layout.getHeight()) / 2f);
            item.layout.draw(canvas);
            canvas.restore();
        }
    }
}
