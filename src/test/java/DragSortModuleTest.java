/*
 * Drives the drag-sort grid module through the host with JSON calls and checks three things: the
 * ImageDragView it adds beside the web view, the lines the host records for each callback, and the
 * grid's own helpers (reorderItems, getTotalHeight, getTouchItem, isClickDeleteIcon). Every test
 * starts from a fresh host with the grid already opened from OPEN. Touches go straight into the
 * grid in its own pixels. order() reads the image order by leaving edit mode, so a test that edits
 * again must call startEdit again. Tests whose touches post work call host.settle() or idle the
 * main looper before asserting.
 */
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorrobex.imageDrageSort.DeletableImageView;
import com.dorrobex.imageDrageSort.ImageDragView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DragSortModule as the engine joins it: 320 px wide, 3 columns, 10 px gaps, so grid items are 93 px squares from y 510. */
@RunWith(RobolectricTestRunner.class)
public class DragSortModuleTest {

    /**
     * The first path becomes the main image (child 0, not a DeletableImageView) and the other
     * three become grid items (children 1 to 3); the mark size gives the 20 px delete icon the hit
     * tests rely on.
     */
    private static final String OPEN = "{\"rect\":{\"x\":0,\"y\":0,\"w\":320,\"h\":700},"
            + "\"imgArray\":[\"example/img/red.png\",\"example/img/green.png\",\"example/img/blue.png\",\"example/img/yellow.png\"],"
            + "\"styles\":{\"layout\":{\"column\":3,\"margin\":10},\"mark\":{\"icon\":\"example/img/mark.png\",\"size\":20}}}";

    private ModuleHost host;

    /**
     * Opening here means each test begins with four children and the open success as the only
     * recorded line.
     */
    @Before
    public void setUp() throws Exception {
        host = new ModuleHost().start();
        host.call("DragSortModule", "open", OPEN);
    }

    /**
     * Looks among the web view's siblings and returns the first ImageDragView, or null when there
     * is none, which the close test checks.
     */
    private ImageDragView grid() {
        ViewGroup content = (ViewGroup) host.webView.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageDragView) return (ImageDragView) content.getChildAt(i);
        }
        return null;
    }

    /**
     * Down time and event time are both now, and the event bypasses the activity, so x and y are
     * grid coordinates before any scroll.
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * cancleEditState answers with imgArray, so the last recorded line carries the current order,
     * with slashes escaped as \/ by the JSON writer.
     */
    private String order() throws Exception {
        host.call("DragSortModule", "cancleEditState", "{}");
        return host.lines.get(host.lines.size() - 1);
    }

    @Test
    public void openInsertsOneGridWithMainImageAndChildren() throws Exception {
        assertEquals(Arrays.asList("DragSortModule.open success {\"status\":true}"), host.lines);
        assertEquals(4, grid().getChildCount());
        assertFalse(grid().getChildAt(0) instanceof DeletableImageView);
        assertTrue(grid().getChildAt(3) instanceof DeletableImageView);
        // A second open while a grid exists records no further line, so the list keeps just the
        // first success.
        host.call("DragSortModule", "open", OPEN);
        assertEquals(1, host.lines.size());
    }

    @Test
    public void longPressEntersEditMode() throws Exception {
        // Only a down is sent, with no up, so the press is still held while the host settles; the
        // edit-mode event then comes on the open callback as the second line.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        host.settle();
        assertEquals("DragSortModule.open success {\"eventType\":\"enterEditMode\"}", host.lines.get(1));
        assertTrue(((DeletableImageView) grid().getChildAt(1)).isCanDeleted());
    }

    @Test
    public void startEditThenCancelReportsOrder() throws Exception {
        host.call("DragSortModule", "startEdit", "{}");
        assertTrue(((DeletableImageView) grid().getChildAt(1)).isCanDeleted());
        assertEquals("DragSortModule.cancleEditState success {\"imgArray\":[\"example\\/img\\/red.png\","
                + "\"example\\/img\\/green.png\",\"example\\/img\\/blue.png\",\"example\\/img\\/yellow.png\"]}", order());
        assertFalse(((DeletableImageView) grid().getChildAt(1)).isCanDeleted());
    }

    @Test
    public void dragReordersAndDeleteMarkRemoves() throws Exception {
        host.call("DragSortModule", "startEdit", "{}");
        // (56, 556) is the centre of the first grid item (x 10..103, y 510..603), green; (262,
        // 556) is the centre of the third (x 216..309), yellow's slot.
        touch(MotionEvent.ACTION_DOWN, 56, 556);
        touch(MotionEvent.ACTION_MOVE, 262, 556);
        touch(MotionEvent.ACTION_UP, 262, 556);
        host.settle();
        // Green moves to the end and blue and yellow shift one place left.
        assertTrue(order().contains("[\"example\\/img\\/red.png\",\"example\\/img\\/blue.png\","
                + "\"example\\/img\\/yellow.png\",\"example\\/img\\/green.png\"]"));
        // order() left edit mode, so the delete marks must be turned on again.
        host.call("DragSortModule", "startEdit", "{}");
        // the mark of the second grid item (113..206): 20 px inset 5 px from its top-right corner
        touch(MotionEvent.ACTION_DOWN, 190, 520);
        // After the drag the second grid item is yellow; (190, 520) lies inside its mark at x
        // 181..201, y 515..535, so yellow is removed and main plus two items remain.
        touch(MotionEvent.ACTION_UP, 190, 520);
        host.settle();
        assertEquals(3, grid().getChildCount());
        assertTrue(order().contains("[\"example\\/img\\/red.png\",\"example\\/img\\/blue.png\",\"example\\/img\\/green.png\"]"));
    }

    @Test
    public void addImageAndCloseThenOpenMakesNewGrid() throws Exception {
        // The added image is appended as a fifth child and is last in the reported order.
        host.call("DragSortModule", "addImage", "{\"imgArray\":[\"example/img/purple.png\"]}");
        assertEquals(5, grid().getChildCount());
        assertTrue(order().endsWith("\"example\\/img\\/purple.png\"]}"));
        ImageDragView first = grid();
        host.call("DragSortModule", "close", "{}");
        assertEquals(null, grid());
        // The grid built by this open is a new view with the four OPEN images; nothing added
        // before close is kept.
        host.call("DragSortModule", "open", OPEN);
        assertNotSame(first, grid());
        assertEquals(4, grid().getChildCount());
    }

    @Test
    public void reorderItemsMovesOneAndShiftsTheRest() {
        // Indices count the main image as 0: red moves from 0 to 2 and green and blue shift down,
        // then yellow moves from 3 to 1 and pushes blue and red back.
        grid().reorderItems(0, 2);
        assertEquals("[example/img/green.png, example/img/blue.png, example/img/red.png, example/img/yellow.png]",
                grid().getImagePaths().toString());
        grid().reorderItems(3, 1);
        assertEquals("[example/img/green.png, example/img/yellow.png, example/img/blue.png, example/img/red.png]",
                grid().getImagePaths().toString());
        assertEquals(grid().getBitmaps().size(), 4);
    }

    @Test
    public void totalHeightCountsPartialRows() throws Exception {
        // Three grid items fill one row: 500 plus one item of 93 and one gap of 10.
        assertEquals(500 + 93 + 10, grid().getTotalHeight());
        host.call("DragSortModule", "addImage", "{\"imgArray\":[\"example/img/purple.png\"]}");
        // Four grid items need two rows, so the sum grows by 2 × 103.
        assertEquals(500 + 2 * (93 + 10), grid().getTotalHeight());
        // Clearing the returned list in place changes the height, so getBitmaps hands out the list
        // the height is computed from; one image left gives 500 with no grid rows.
        grid().getBitmaps().subList(1, 5).clear();
        assertEquals(500, grid().getTotalHeight());
        grid().getBitmaps().clear();
        // An empty list gives -1 rather than 0.
        assertEquals(-1, grid().getTotalHeight());
    }

    @Test
    public void touchItemAndDeleteIconHitBoxes() {
        // (100, 100) falls in the main image, index 0; (150, 550) is in the second column, child
        // 2; x 108 is in the gap between 103 and 113, so no item.
        assertEquals(0, grid().getTouchItem(100, 100));
        assertEquals(2, grid().getTouchItem(150, 550));
        assertEquals(-1, grid().getTouchItem(108, 550));
        grid().scrollTo(0, 100);
        // With 100 px of scroll, y 450 maps to 550 in content, the same item as before.
        assertEquals(2, grid().getTouchItem(150, 450));
        View item = grid().getChildAt(2);
        // 420 plus the 100 px scroll is 520, inside the mark; 520 becomes 620, below it; x 150 is
        // left of it; a null item is never a hit.
        assertTrue(grid().isClickDeleteIcon(item, 190, 420));
        assertFalse(grid().isClickDeleteIcon(item, 190, 520));
        assertFalse(grid().isClickDeleteIcon(item, 150, 420));
        assertFalse(grid().isClickDeleteIcon(null, 190, 420));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void gridFitsItsRectAtDensityTwo() {
        // 10 dp gaps are 20 px here: items of (320 - 80) / 3 = 80 px, the third ending at 300
        assertEquals(320, grid().getChildAt(0).getLayoutParams().width);
        // Margins at density 2 are 20, 80, 20, 80, 20, so this item's leftMargin is 220 and it
        // ends at 300, leaving a 20 px right gap.
        ViewGroup.MarginLayoutParams third = (ViewGroup.MarginLayoutParams) grid().getChildAt(3).getLayoutParams();
        assertEquals(300, third.leftMargin + third.width);
    }

    @Test
    public void dragInBottomBorderRunsOneScrollChain() throws Exception {
        // Ten images give nine grid items in three rows, so the grid has room left to scroll.
        host.call("DragSortModule", "addImage", "{\"imgArray\":[\"example/img/purple.png\",\"example/img/red.png\","
                + "\"example/img/green.png\",\"example/img/blue.png\",\"example/img/yellow.png\",\"example/img/purple.png\"]}");
        host.call("DragSortModule", "startEdit", "{}");
        touch(MotionEvent.ACTION_DOWN, 56, 556);
        // in the gap left of the grid, below 560, the bottom fifth of the 700 px view
        for (int i = 0; i < 3; i++) touch(MotionEvent.ACTION_MOVE, 5, 650);
        // Posted scroll steps run only when the main looper idles; three moves in the border still
        // give one 20 px scroll, not one per move.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, grid().getScrollY());
        touch(MotionEvent.ACTION_UP, 5, 650);
    }

    @Test
    public void tapOnMainImageCornerDeletesNothing() throws Exception {
        host.call("DragSortModule", "startEdit", "{}");
        // (305, 15) is where a grid item's mark would sit, at the main image's top-right corner;
        // the main image has no mark, so all four children stay.
        touch(MotionEvent.ACTION_DOWN, 305, 15);
        touch(MotionEvent.ACTION_UP, 305, 15);
        host.settle();
        assertEquals(4, grid().getChildCount());
    }

    @Test
    public void dragMirrorStartsOverTheItemOnScreen() throws Exception {
        host.call("DragSortModule", "close", "{}");
        // Moving the rect down 100 puts the grid away from the screen origin, so grid coordinates
        // and screen coordinates differ.
        host.call("DragSortModule", "open", OPEN.replace("\"y\":0", "\"y\":100"));
        host.call("DragSortModule", "startEdit", "{}");
        touch(MotionEvent.ACTION_DOWN, 56, 556);
        int[] at = new int[2];
        grid().getLocationOnScreen(at);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The drag's mirror is the last window added to the window manager.
        WindowManager.LayoutParams mirror = (WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams();
        // The mirror starts at the pressed item's screen position: the grid's screen origin plus
        // the item's offset (10, 510).
        assertEquals(at[0] + 10, mirror.x);
        assertEquals(at[1] + 510, mirror.y);
        touch(MotionEvent.ACTION_UP, 56, 556);
    }
}
