/*
 * Opens the four-level linked picker through the host with DATAS plus extra keys, and checks the
 * picker's views (found by resource name), the ok, cancel and hide events reported on the open
 * callback, and what getActive and setActive return. drag() feeds a slow gesture straight into one
 * WheelView; its up makes the wheel settle on a whole row. A province change cascades: every lower
 * wheel returns to its first row. Views looked up after close are null, which the tests use to
 * check that the overlay is gone.
 */
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.uzmodules.fourStageLinkage.adapter.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FourStageSelector through the example host, as the engine joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourStageSelectorTest {

    /** Two provinces; both have a city "X", and B's only city is padded with a blank row. */
    private static final String DATAS = "[{\"name\":\"A\",\"sub\":[{\"name\":\"X\",\"sub\":[{\"name\":\"a1\",\"sub\":[{\"name\":\"s1\"}]}]},"
            + "{\"name\":\"Y\",\"sub\":[{\"name\":\"y1\"}]}]},"
            + "{\"name\":\"B\",\"id\":2,\"sub\":[{\"name\":\"X\",\"id\":21,\"sub\":[{\"name\":\"b1\",\"id\":211,\"sub\":[{\"name\":\"t1\"},{\"name\":\"t2\",\"id\":2112}]}]}]}]";
    /**
     * A has no opening brace, so it can follow either "{" or an eventType key; each selectedInfo
     * entry carries only name and, where the data gives one, id.
     */
    private static final String A = "\"level1\":\"A\",\"level2\":\"X\",\"level3\":\"a1\",\"level4\":\"s1\","
            + "\"selectedInfo\":[{\"name\":\"A\"},{\"name\":\"X\"},{\"name\":\"a1\"},{\"name\":\"s1\"}]}";
    /**
     * The first row at each level below province B, with the ids given in DATAS.
     */
    private static final String B_T1 = "{\"level1\":\"B\",\"level2\":\"X\",\"level3\":\"b1\",\"level4\":\"t1\","
            + "\"selectedInfo\":[{\"name\":\"B\",\"id\":2},{\"name\":\"X\",\"id\":21},{\"name\":\"b1\",\"id\":211},{\"name\":\"t1\"}]}";

    private ModuleHost host;

    @Before
    public void setUp() throws Exception {
        host = new ModuleHost().start();
    }

    private void open(String more) throws Exception {
        // more is empty or starts with a comma, and is added inside the open object after datas.
        host.call("FourStageSelector", "open", "{\"datas\":" + DATAS + more + "}");
    }

    private View find(String id) {
        // Resolves the id by name in the app package; returns null once the view has left the
        // activity.
        return host.activity.findViewById(host.activity.getResources().getIdentifier(id, "id", host.activity.getPackageName()));
    }

    private String last() {
        return host.lines.get(host.lines.size() - 1);
    }

    /** A slow drag of the finger, dy px (up when negative), then the finger leaves. */
    private void drag(View wheel, float dy) throws Exception {
        // Touches go to the wheel in its own coordinates, starting at its centre.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dy/10, spaced 100 ms apart. A negative dy moves the finger up, which
            // WheelView's onScroll turns into a positive scrollBy, so the wheel goes to a later
            // row.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The up runs WheelView's justify, which settles the wheel on a whole row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.settle();
    }

    @Test
    public void okReportsTheLevelsAndSelectedInfoWithoutSubOrTags() throws Exception {
        // actives picks row 1 of the provinces (B) and row 1 of the last level (t2); the other
        // levels take row 0.
        open(",\"actives\":[1,0,0,1]");
        // Opening records nothing; events come later on the open callback.
        assertTrue(host.lines.isEmpty());
        find("btn_enter").performClick();
        host.settle();
        assertEquals("FourStageSelector.open success {\"eventType\":\"ok\",\"level1\":\"B\",\"level2\":\"X\",\"level3\":\"b1\",\"level4\":\"t2\","
                + "\"selectedInfo\":[{\"name\":\"B\",\"id\":2},{\"name\":\"X\",\"id\":21},{\"name\":\"b1\",\"id\":211},{\"name\":\"t2\",\"id\":2112}]}",
                host.lines.get(0));
        // ok records one line and takes the overlay away.
        assertEquals(1, host.lines.size());
        assertNull(find("selectorContainer"));
    }

    @Test
    public void cancelAndMaskTaps() throws Exception {
        // a mask tap as the first close takes the overlay away
        open("");
        ((View) find("selectorContainer").getParent()).performClick();
        host.settle();
        assertEquals("FourStageSelector.open success {\"eventType\":\"cancel\"}", last());
        assertNull(find("selectorContainer"));

        open("");
        // The cancel button reports the same event and also takes the overlay away.
        find("btn_cancle").performClick();
        host.settle();
        assertEquals("FourStageSelector.open success {\"eventType\":\"cancel\"}", last());
        assertNull(find("selectorContainer"));

        open("");
        ((View) find("selectorContainer").getParent()).performClick();
        host.settle();
        assertEquals("FourStageSelector.open success {\"eventType\":\"cancel\"}", last());

        // a mask tap that does not close reports the selection and the picker stays
        open(",\"emptyActionClose\":false");
        ((View) find("selectorContainer").getParent()).performClick();
        host.settle();
        assertEquals("FourStageSelector.open success {\"eventType\":\"hide\"," + A, last());
        // With emptyActionClose false, the mask tap reports the selection as a hide event and the
        // container stays shown.
        assertEquals(View.VISIBLE, find("selectorContainer").getVisibility());
    }

    @Test
    public void turningTheWheelsCascadesAndTheBlankCityRowSnapsBack() throws Exception {
        open("");
        // Finger up 40 px moves the province from A to B; city, area and last level then show
        // their first rows under B.
        drag(find("id_province"), -40);
        host.call("FourStageSelector", "getActive", "{}");
        assertEquals("FourStageSelector.getActive success " + B_T1, last());

        // B's one city is padded with a blank row; the city wheel goes back to X after the finger leaves
        drag(find("id_city"), -40);
        host.call("FourStageSelector", "getActive", "{}");
        assertEquals("FourStageSelector.getActive success " + B_T1, last());

        // Finger down 40 px goes back to A, and the lower wheels return to their first rows under
        // A.
        drag(find("id_province"), 40);
        host.call("FourStageSelector", "getActive", "{}");
        assertEquals("FourStageSelector.getActive success {" + A, last());
    }

    @Test
    public void setActiveMovesTheWheelsAndGetActiveLeavesTheDataWhole() throws Exception {
        open("");
        // Only the province is moved; the zeros keep the lower levels on their first rows.
        host.call("FourStageSelector", "setActive", "{\"actives\":[1,0,0,0]}");
        host.call("FourStageSelector", "getActive", "{}");
        assertEquals("FourStageSelector.getActive success " + B_T1, last());
        // a second report still finds every level
        host.call("FourStageSelector", "getActive", "{}");
        assertEquals("FourStageSelector.getActive success " + B_T1, last());
        // out of range is clamped to the last row
        host.call("FourStageSelector", "setActive", "{\"actives\":[0,9]}");
        host.call("FourStageSelector", "getActive", "{}");
        // y1 has no sub, so no level4 key comes before selectedInfo.
        assertTrue(last(), last().contains("\"level2\":\"Y\",\"level3\":\"y1\",\"selectedInfo\""));
    }

    @Test
    public void datasFromAFileOrAMissingFile() throws Exception {
        File file = new File(host.activity.getFilesDir(), "four.json");
        Files.write(file.toPath(), DATAS.getBytes(StandardCharsets.UTF_8));
        host.call("FourStageSelector", "open", "{\"datas\":\"fs://four.json\"}");
        host.call("FourStageSelector", "getActive", "{}");
        assertEquals("FourStageSelector.getActive success {" + A, host.lines.get(0));

        host.call("FourStageSelector", "open", "{\"datas\":\"fs://none.json\"}");
        // A missing file is reported as a success carrying only a msg.
        assertEquals("FourStageSelector.open success {\"msg\":\"指定文件不存在 或者 数据格式不正确\"}", last());
    }

    @Test
    public void wheelTextFromAnyCharSequenceLosesItsTag() {
        ArrayWheelAdapter<CharSequence> adapter = new ArrayWheelAdapter<CharSequence>(host.activity,
                new CharSequence[] { new StringBuilder("X__tag12"), new SpannableString("Y") });
        // The text from __tag onward is dropped; text with no tag comes back unchanged.
        assertEquals("X", adapter.getItemText(0).toString());
        assertEquals("Y", adapter.getItemText(1).toString());
    }

    @Test
    public void colTwoHidesTheLastTwoWheels() throws Exception {
        open(",\"layout\":{\"col\":2}");
        assertEquals(View.VISIBLE, find("id_city").getVisibility());
        // With col 2 the area and area1 wheels are GONE, not only hidden.
        assertEquals(View.GONE, find("id_area").getVisibility());
        assertEquals(View.GONE, find("id_area1").getVisibility());
    }

    @Test
    public void hideShowAndClose() throws Exception {
        open(",\"animation\":true");
        // hide and show act on the mask, the container's parent.
        View mask = (View) find("selectorContainer").getParent();
        host.call("FourStageSelector", "hide", "{}");
        assertEquals(View.GONE, mask.getVisibility());
        host.call("FourStageSelector", "show", "{}");
        assertEquals(View.VISIBLE, mask.getVisibility());
        host.call("FourStageSelector", "close", "{}");
        // close detaches the mask from its parent.
        assertNull(mask.getParent());

        open("");
        mask = (View) find("selectorContainer").getParent();
        // Even with animation, the mask is detached by the time close returns.
        host.call("FourStageSelector", "close", "{\"animation\":true}");
        assertNull(mask.getParent());
        // Neither opening nor closing records a line.
        assertTrue(host.lines.isEmpty());
    }
}
