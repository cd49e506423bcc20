/*
 * Stand-in for the short-video recorder SDK's recording screen (the SDK and the camera can't be
 * had). Started with the module's options as extras, it "records" the shortest clip they allow:
 * it writes a small MP4 of blank frames (min_duration ms at video_framerate) to the cache folder
 * and finishes at once with RESULT_OK, result_type 4001, crop_path and duration; RESULT_CANCELED
 * when the clip can't be written.
 */
package com.aliyun.svideo.snap.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AliyunVideoRecorder extends Activity {

    public static final String ZHAOFEI_RECORD_ROTATION = "zhaofei_record_rotation";

    /** Bytes of one blank frame in the clip's media data. */
    private static final int FRAME_BYTES = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int duration = getIntent().getIntExtra("min_duration", 2000);
        int frameRate = getIntent().getIntExtra("video_framerate", 25);
        File clip = new File(getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
        try {
            writeClip(clip, duration, frameRate);
            Intent data = new Intent();
            data.putExtra("result_type", 4001);
            data.putExtra("crop_path", clip.getAbsolutePath());
            data.putExtra("duration", (long) duration);
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** ftyp, a movie header with the duration (ms), and the blank frames as media data. */
    private static void writeClip(File clip, int durationMs, int frameRate) throws IOException {
        int frames = Math.max(1, durationMs * frameRate / 1000);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(clip))) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt(durationMs);
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int v : matrix) {
                out.writeInt(v);
            }
            out.write(new byte[24]);
            out.writeInt(1);
            out.writeInt(8 + frames * FRAME_BYTES);
            out.writeBytes("mdat");
            out.write(new byte[frames * FRAME_BYTES]);
        }
    }
}
