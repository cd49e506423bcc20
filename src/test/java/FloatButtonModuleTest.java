/*
 * Drives the float button module through the host and checks the button it adds to the activity's
 * content frame, the lines recorded for each call, and the colours it draws. setUp clears the
 * process-wide FloatService field so no button or listener carries over between tests. buttons()
 * counts each content child that holds the iv_floatbtn view as one button. finger() sends events
 * through the activity in window pixels, and centre() gives the image's centre in the same space.
 * outlinePixel() renders the image into a bitmap to read the outline colour.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorrobex.floatbutton.zhaofei.FloatService;
import com.dorrobex.floatbutton.zhaofei.ImageViewPlus;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes view.draw into a Bitmap produce real pixels, which outlinePixel
 * samples.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatButtonModuleTest {
    private static final String M = "FloatButtonModule";
    private ModuleHost host;

    @Before
    public void setUp() throws Exception {
        // FloatService is one per process; every test starts without a button or listener.
        Field single = FloatService.class.getDeclaredField("floatManager");
        single.setAccessible(true);
        // The field is static, so the receiver is null; clearing it drops any button or listener a
        // previous test made.
        single.set(null, null);
        host = new ModuleHost().start();
    }

    private List<View> buttons() {
        // Each direct child of the content frame whose subtree has the id iv_floatbtn counts as
        // one button; the id is looked up by name.
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(UZResourcesIDFinder.getResIdID("iv_floatbtn")) != null) {
                found.add(content.getChildAt(i));
            }
        }
        return found;
    }

    private ImageViewPlus image() {
        // Takes the first button, so it throws when no button is open.
        return buttons().get(0).findViewById(UZResourcesIDFinder.getResIdID("iv_floatbtn"));
    }

    private void open(String rect) throws Exception {
        host.call(M, "openButton", "{\"rect\":" + rect + ",\"lineColor\":\"#0000ff\"}");
    }

    /** Touches the window at (x, y) in window pixels, as a finger would, then lets the app run. */
    private void finger(long down, int action, float x, float y) throws Exception {
        // All events of one gesture share the down time passed in, so the activity sees them as
        // one touch sequence; the host settles after each event.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        host.activity.dispatchTouchEvent(e);
        e.recycle();
        host.settle();
    }

    private float[] centre() {
        int[] at = new int[2];
        // Window coordinates, the space finger() dispatches in.
        image().getLocationInWindow(at);
        return new float[]{at[0] + image().getWidth() / 2f, at[1] + image().getHeight() / 2f};
    }

    @Test
    public void openButtonPlacesOneButtonAtTheDpRectAndReplacesIt() throws Exception {
        open("{\"x\":10,\"y\":20,\"w\":60,\"h\":40}");
        open("{\"x\":30,\"y\":50,\"w\":70,\"h\":80}");
        // Each open answers true, but the second replaces the first: one button remains.
        assertEquals(Arrays.asList(M + ".openButton success {\"status\":true}", M + ".openButton success {\"status\":true}"), host.lines);
        assertEquals(1, buttons().size());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttons().get(0).getLayoutParams();
        // The rect is in dp; margins and size are its pixels through UZCoreUtil.dipToPix.
        assertEquals(Arrays.asList(UZCoreUtil.dipToPix(30), UZCoreUtil.dipToPix(50), UZCoreUtil.dipToPix(70), UZCoreUtil.dipToPix(80)),
                Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
    }

    @Test
    public void tapsAreReportedOnlyAfterSetOnClickListener() throws Exception {
        open("{\"x\":40,\"y\":40,\"w\":80,\"h\":80}");
        float[] c = centre();
        long t = SystemClock.uptimeMillis();
        finger(t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        finger(t, MotionEvent.ACTION_UP, c[0], c[1]);
        // Only the open line is recorded, so a tap made before registering reports nothing.
        assertEquals(1, host.lines.size());
        host.call(M, "setOnClickListener", "{}");
        // A finger that wobbles within the touch slop still taps.
        t = SystemClock.uptimeMillis();
        finger(t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        finger(t, MotionEvent.ACTION_MOVE, c[0] + 2, c[1] + 2);
        finger(t, MotionEvent.ACTION_UP, c[0] + 2, c[1] + 2);
        // In the test below, registering and then opening leave one line, so registering records
        // no line of its own; the single setOnClickListener line here is therefore the wobbly tap.
        assertEquals(Arrays.asList(M + ".openButton success {\"status\":true}", M + ".setOnClickListener success {\"status\":true}"), host.lines);
    }

    @Test
    public void dragMovesTheMarginsWithTheFingerAndIsNoTap() throws Exception {
        // Registering before any button exists still governs the button opened next.
        host.call(M, "setOnClickListener", "{}");
        open("{\"x\":40,\"y\":40,\"w\":80,\"h\":80}");
        float[] c = centre();
        int[] at = new int[2];
        image().getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        finger(t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        finger(t, MotionEvent.ACTION_MOVE, c[0] + 30, c[1] + 20);
        finger(t, MotionEvent.ACTION_MOVE, c[0] + 90, c[1] + 110);
        finger(t, MotionEvent.ACTION_UP, c[0] + 90, c[1] + 110);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttons().get(0).getLayoutParams();
        int status = FloatService.getStatusHeight(host.activity);
        // Outside immersive mode the status bar height is taken off the finger's raw y.
        assertEquals((int) (c[0] + 90 - (c[0] - at[0])), lp.leftMargin);
        assertEquals((int) (c[1] + 110 - status - (c[1] - at[1])), lp.topMargin);
        // The drag went well past the touch slop, so no tap line follows the open line.
        assertEquals(1, host.lines.size());

        // With a translucent status bar the content starts at the top of the screen, so after
        // reopening no status height is subtracted.
        host.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        open("{\"x\":40,\"y\":40,\"w\":80,\"h\":80}");
        c = centre();
        image().getLocationInWindow(at);
        t = SystemClock.uptimeMillis();
        finger(t, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // The margin is checked during the move, before any up.
        finger(t, MotionEvent.ACTION_MOVE, c[0] + 90, c[1] + 110);
        lp = (FrameLayout.LayoutParams) buttons().get(0).getLayoutParams();
        assertEquals((int) (c[1] + 110 - (c[1] - at[1])), lp.topMargin);
    }

    @Test
    public void hideAndShowToggleTheButtonAndAnswerFalseWithoutOne() throws Exception {
        // With no button, hide and show both answer false.
        host.call(M, "hidenButton", "{}");
        host.call(M, "showButton", "{}");
        open("{\"x\":0,\"y\":0,\"w\":50,\"h\":50}");
        host.call(M, "hidenButton", "{}");
        assertEquals(View.GONE, buttons().get(0).getVisibility());
        host.call(M, "showButton", "{}");
        assertEquals(View.VISIBLE, buttons().get(0).getVisibility());
        assertEquals(Arrays.asList(M + ".hidenButton success {\"status\":false}", M + ".showButton success {\"status\":false}",
                M + ".openButton success {\"status\":true}", M + ".hidenButton success {\"status\":true}",
                M + ".showButton success {\"status\":true}"), host.lines);
    }

    @Test
    public void closeRemovesTheButtonOnceItHasShrunkThenNothingIsLeftToChange() throws Exception {
        // Closing with no button answers false.
        host.call(M, "closeButton", "{}");
        open("{\"x\":0,\"y\":0,\"w\":50,\"h\":50}");
        host.call(M, "closeButton", "{}");
        // Checked right after the call returns: the button is gone by then.
        assertTrue(buttons().isEmpty());
        // After close there is nothing to change, so both calls answer false.
        host.call(M, "updateButtonPic", "{\"btnPic\":\"example/img/orange.png\"}");
        host.call(M, "hidenButton", "{}");
        assertEquals(Arrays.asList(M + ".closeButton success {\"status\":false}", M + ".openButton success {\"status\":true}",
                M + ".closeButton success {\"status\":true}", M + ".updateButtonPic success {\"status\":false}",
                M + ".hidenButton success {\"status\":false}"), host.lines);
    }

    @Test
    public void updateButtonPicNeedsAPathAndAReadableImage() throws Exception {
        open("{\"x\":0,\"y\":0,\"w\":50,\"h\":50}");
        // An empty path is reported on the error channel with a message, not as a false status.
        host.call(M, "updateButtonPic", "{\"btnPic\":\"\"}");
        // A path that cannot be read answers false and keeps the old picture.
        host.call(M, "updateButtonPic", "{\"btnPic\":\"example/img/none.png\"}");
        host.call(M, "updateButtonPic", "{\"btnPic\":\"file://example/img/orange.png\"}");
        assertEquals(Arrays.asList(M + ".openButton success {\"status\":true}", M + ".updateButtonPic error {\"msg\":\"按钮图片不能为空!\"}",
                M + ".updateButtonPic success {\"status\":false}", M + ".updateButtonPic success {\"status\":true}"), host.lines);
        assertEquals(64, ((BitmapDrawable) image().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theOutlineIsDrawnInLineColourAndAnUnparsableOneIsRed() throws Exception {
        // A rect with only w and h is accepted; the outline takes lineColor when it parses.
        host.call(M, "openButton", "{\"rect\":{\"w\":60,\"h\":60},\"lineColor\":\"#00A050\"}");
        assertEquals(Color.parseColor("#00A050"), outlinePixel());
        host.call(M, "openButton", "{\"rect\":{\"w\":60,\"h\":60},\"lineColor\":\"greenish\"}");
        // A colour that does not parse and a missing lineColor both fall back to red.
        assertEquals(Color.RED, outlinePixel());
        host.call(M, "openButton", "{\"rect\":{\"w\":60,\"h\":60}}");
        assertEquals(Color.RED, outlinePixel());
    }

    private int outlinePixel() {
        ImageViewPlus view = image();
        // ARGB_8888 at the view's size; the sample at half the width and y 1 lies on the outline's
        // top edge.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, 1);
    }
}
