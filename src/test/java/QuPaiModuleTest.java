/*
 * Tests the video recording module by calling its methods and checking three things: the recorder
 * Intent it starts, the answers it sends back, and the files under QuPaiModule.VIDEOPATH. Answers
 * arrive in two ways. host.call records whole lines in host.lines, while context() gives a
 * callback that appends only the return JSON to answers. onActivityResult is fed by hand to stand
 * for the recorder finishing, exporting, cancelling or failing. Each call is answered through the
 * context that record left pending.
 */
import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.dorrobex.qupaimodule.QuPaiModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuPaiModuleTest {

    /**
     * The pair permissionCheck requests together when either one is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private ModuleHost host;
    private QuPaiModule module;
    /**
     * Filled by callbacks made through context(); JUnit builds a new test instance per test, so it
     * starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new ModuleHost().start();
        module = (QuPaiModule) host.module("QuPaiModule");
    }

    /**
     * Uses the module's own widget info, and the callback keeps only ret, so the entries are bare
     * JSON with no method prefix.
     */
    private UZModuleContext context(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), module.getWidgetInfo(),
                (success, ret, err, keep) -> answers.add(ret.toString()));
    }

    /** Calls record the engine's way but keeps the started recorder's intent for the test. */
    private Intent record(String params) throws Exception {
        module.jsmethod_record(context(params));
        // Consumes the queued activity start, so each record call's Intent is read once.
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    /**
     * setLength gives a file of the exact size without writing data; only the size matters to the
     * cache and move checks.
     */
    private File file(String path, int bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    @Test
    public void recordCopiesTheClipUnderFsQupai() throws Exception {
        // The delegate's start-up call runs first, and record's answer is then read from the
        // second recorded line.
        host.call("QuPaiModuleDelegate", "onApplicationCreate", "{}");
        host.call("QuPaiModule", "record", "{\"minDuration\":3}");
        JSONObject ret = new JSONObject(host.lines.get(1).substring("QuPaiModule.record success ".length()));
        assertTrue(ret.getBoolean("status"));
        // minDuration is in seconds and is returned in milliseconds: 3 gives 3000.
        assertEquals(3000, ret.getLong("duration"));
        File clip = new File(ret.getString("videoPath"));
        assertEquals(new File(QuPaiModule.VIDEOPATH), clip.getParentFile());
        // The copy is named by digits only, with .mp4, and must not be empty.
        assertTrue(clip.getName().matches("\\d+\\.mp4") && clip.length() > 0);
        // the recorder's own clip is gone once copied
        assertArrayEquals(new String[0], host.activity.getCacheDir().list((d, n) -> n.endsWith(".mp4")));
    }

    @Test
    public void permissionCheckAnswersWhetherCameraAndMicrophoneAreGranted() throws Exception {
        // Robolectric grants both permissions here, so the answer is true and no request is made.
        host.call("QuPaiModule", "permissionCheck", "{}");
        assertEquals("QuPaiModule.permissionCheck success {\"status\":true}", host.lines.get(0));
        assertNull(shadowOf(host.activity).getLastRequestedPermission());

        // the system's permission request is no activity of the app: the module is called directly
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Called directly so the answer lands in answers rather than host.lines.
        module.jsmethod_permissionCheck(context("{}"));
        assertEquals(Arrays.asList("{\"status\":false}"), answers);
        // Both permissions are requested even though only the microphone was denied.
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void recordMapsTheOptionsIntoTheRecordersExtras() throws Exception {
        Intent in = record("{\"resolutionMode\":4,\"ratioMode\":3,\"recordMode\":2,\"beautyLevel\":150,"
                + "\"isCameraBack\":true,\"flashType\":4,\"minDuration\":5,\"maxDuration\":20,\"videoQuality\":4,"
                + "\"gop\":7,\"frameRate\":30,\"scaleMode\":2,\"isImport\":false,\"recordRotation\":90}");
        // Codes map as follows: resolution 4 to 3, ratio 3 to 2, record mode 2 to 0, beauty 150
        // clamped to 100, and flash 4 to TORCH. Durations go from seconds to milliseconds, and
        // also fill the crop minimum and video maximum. Quality 4 maps to SSD, scale 2 to SCALE,
        // isImport false to no gallery, and rotation passes through unchanged.
        assertEquals(3, in.getIntExtra("video_resolution", -1));
        assertEquals(2, in.getIntExtra("video_ratio", -1));
        assertEquals(0, in.getIntExtra("record_mode", -1));
        assertEquals(100, in.getIntExtra("beauty_level", -1));
        assertEquals(CameraType.BACK, in.getSerializableExtra("camera_type"));
        assertEquals(FlashType.TORCH, in.getSerializableExtra("falsh_type"));
        assertEquals(5000, in.getIntExtra("min_duration", -1));
        assertEquals(20000, in.getIntExtra("max_duration", -1));
        assertEquals(5000, in.getIntExtra("min_crop_duration", -1));
        assertEquals(20000, in.getIntExtra("max_video_duration", -1));
        assertEquals(VideoQuality.SSD, in.getSerializableExtra("video_quality"));
        assertEquals(7, in.getIntExtra("video_gop", -1));
        assertEquals(30, in.getIntExtra("video_framerate", -1));
        assertEquals(VideoDisplayMode.SCALE, in.getSerializableExtra("crop_mode"));
        assertFalse(in.getBooleanExtra("need_gallery", true));
        assertEquals(90, in.getIntExtra("zhaofei_record_rotation", -1));

        // out-of-range codes fall back; the beauty level is clamped at 0
        in = record("{\"resolutionMode\":9,\"ratioMode\":0,\"recordMode\":7,\"beautyLevel\":-5,\"flashType\":0,"
                + "\"videoQuality\":5,\"scaleMode\":3}");
        // Resolution 9 and ratio 0 both give 1, record mode 7 gives 2, flash 0 gives AUTO, quality
        // 5 gives HD and scale 3 gives FILL. An absent isCameraBack means FRONT, an absent
        // isImport shows the gallery, and an absent maxDuration gives 30000 ms.
        assertEquals(1, in.getIntExtra("video_resolution", -1));
        assertEquals(1, in.getIntExtra("video_ratio", -1));
        assertEquals(2, in.getIntExtra("record_mode", -1));
        assertEquals(0, in.getIntExtra("beauty_level", -1));
        assertEquals(CameraType.FRONT, in.getSerializableExtra("camera_type"));
        assertEquals(FlashType.AUTO, in.getSerializableExtra("falsh_type"));
        assertEquals(VideoQuality.HD, in.getSerializableExtra("video_quality"));
        assertEquals(VideoDisplayMode.FILL, in.getSerializableExtra("crop_mode"));
        assertTrue(in.getBooleanExtra("need_gallery", false));
        assertEquals(30000, in.getIntExtra("max_duration", -1));
    }

    @Test
    public void exportedResultMovesTheOutputIntoTheFolder() throws Exception {
        // record leaves a pending context for onActivityResult to answer.
        record("{}");
        File export = file(host.activity.getCacheDir() + "/export.mp4", 1000);
        // Result type 4002 moves output_path into the folder: the size is kept and the source file
        // is gone.
        module.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 4002).putExtra("output_path", export.getPath()));
        JSONObject ret = new JSONObject(answers.get(0));
        assertTrue(ret.getBoolean("status"));
        File moved = new File(ret.getString("videoPath"));
        assertEquals(new File(QuPaiModule.VIDEOPATH), moved.getParentFile());
        assertEquals(1000, moved.length());
        assertFalse(export.exists());
    }

    @Test
    public void failuresAnswerStatusFalseAndEachCallAnswersOnce() throws Exception {
        record("{}");
        // The first cancel answers false; the second finds no pending call and adds nothing.
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("{\"status\":false}"), answers);

        // a clip that isn't there can't be copied or moved; an unknown result type fails too
        record("{}");
        // A missing crop clip, a missing export and the unknown type 4003 each answer false once,
        // giving four answers with the cancel.
        module.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 4001).putExtra("crop_path", "/nonexistent/clip.mp4"));
        record("{}");
        module.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 4002).putExtra("output_path", "/nonexistent/export.mp4"));
        record("{}");
        module.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result_type", 4003));
        assertEquals(Collections.nCopies(4, "{\"status\":false}"), answers);

        // a newer record call takes the place of the one still waiting
        answers.clear();
        // The host-made record call replaces this pending one, and no answer arrives for the
        // replaced call.
        record("{}");
        host.call("QuPaiModule", "record", "{}");
        assertTrue(answers.isEmpty());
        assertEquals(1, host.lines.size());
    }

    @Test
    public void cacheSizeIsInMegabytesAndClearCacheEmptiesIt() throws Exception {
        // 1 MiB plus 0.5 MiB, one file in a subfolder, is reported as "1.50" with two decimals.
        file(QuPaiModule.VIDEOPATH + "a.mp4", 1024 * 1024);
        file(QuPaiModule.VIDEOPATH + "old/b.mp4", 512 * 1024);
        host.call("QuPaiModule", "getCacheSize", "{}");
        // clearCache deletes the folder itself, and the size of the missing folder then reads
        // "0.00".
        host.call("QuPaiModule", "clearCache", "{}");
        host.call("QuPaiModule", "getCacheSize", "{}");
        assertEquals(Arrays.asList("QuPaiModule.getCacheSize success {\"status\":true,\"cacheSize\":\"1.50\"}",
                "QuPaiModule.clearCache success {\"status\":true}",
                "QuPaiModule.getCacheSize success {\"status\":true,\"cacheSize\":\"0.00\"}"), host.lines);
        assertFalse(new File(QuPaiModule.VIDEOPATH).exists());

        // A new record recreates the folder holding a single entry.
        host.call("QuPaiModule", "record", "{}");
        assertEquals(1, new File(QuPaiModule.VIDEOPATH).list().length);
    }
}
