/*
 * Exposes video recording to the JavaScript side of a hybrid web app: checking camera and
 * microphone permission, launching the SDK recorder, and reporting or clearing the size of the
 * folder where finished videos are kept. jsmethod_record turns the caller's one-based options into
 * the shared static settings, builds the SDK parameter object from them and starts the recorder
 * for a result. The recorder's answer arrives in onActivityResult, which copies or moves the video
 * into the module folder and replies to the stored callback through success or error. Only one
 * pending callback is held, so a second record call before the first returns replaces it.
 */
package com.dorrobex.qupaimodule;

import static com.dorrobex.qupaimodule.AliYunConfig.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.aliyun.svideo.snap.record.AliyunVideoRecorder;
import com.aliyun.svideo.snap.record.util.TopBarUtils;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;
import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class QuPaiModule extends UZModule {

    /**
     * onActivityResult checks this code to pick out the recorder's result.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    /**
     * Set by jsmethod_record and cleared after success or error has answered it once; results that
     * arrive with no pending call are dropped.
     */
    private UZModuleContext mJsCallback;

    /**
     * Both permissions are checked together, and if either is missing the whole set is requested.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private final static int PERMISSION_REQUEST_CODE = 1;
    public static String VIDEOPATH;

    public QuPaiModule(UZWebView webView) {
        super(webView);
        // The folder is created here per instance, and onActivityResult checks again before
        // writing in case it was removed since, for example by clearCache.
        VIDEOPATH = makeRealPath("fs://qupai/");
        File path = new File(VIDEOPATH);
        if (!path.exists()) {
            path.mkdir();
        }
    }

    @UzJavascriptMethod
    public void jsmethod_permissionCheck(UZModuleContext moduleContext) {
        JSONObject ret;
        // Below API 23 permissions are granted at install time, so the method reports true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionGranted = true;
            for (String permission : permissionManifest) {
                int checkPermission = PermissionChecker.checkSelfPermission(context(), permission);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) permissionGranted = false;
            }
            // The reply is status false while the system dialog is shown; this call does not wait
            // for the user's answer, so the caller learns the new state only by calling again.
            if (!permissionGranted) {
                ActivityCompat.requestPermissions(activity(), permissionManifest, PERMISSION_REQUEST_CODE);
                try {
                    ret = new JSONObject();
                    ret.put("status", false);
                    moduleContext.success(ret, true);
                } catch (Exception e) {
                }
                return;
            } else {
                try {
                    ret = new JSONObject();
                    ret.put("status", true);
                    moduleContext.success(ret, true);
                } catch (Exception e) {
                }
                return;
            }
        } else {
            try {
                ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (Exception e) {
            }
        }
    }

    @UzJavascriptMethod
    public void jsmethod_record(final UZModuleContext moduleContext) {
        // Stored before launching so that onActivityResult can answer this call later.
        mJsCallback = moduleContext;

        // Hands the host page's immersive state to the recorder through a static field of its
        // top-bar helper.
        TopBarUtils.mIsStatusBar = inImmerseState();
        // Caller values 1 to 4 map to SDK codes 0 to 3, so 4 becomes 3; any other value gives 1,
        // the same as the default 2.
        int resolutionMode = moduleContext.optInt("resolutionMode", 2);
        if (resolutionMode == 1) {
            ResolutionMode = 0;
        } else if (resolutionMode == 2) {
            ResolutionMode = 1;
        } else if (resolutionMode == 3) {
            ResolutionMode = 2;
        } else if (resolutionMode == 4) {
            ResolutionMode = 3;
        } else {
            ResolutionMode = 1;
        }
        // Caller values 1 to 3 map to 0 to 2; unknown values fall back to 1, the same as the
        // default 2.
        int ratioMode = moduleContext.optInt("ratioMode", 2);
        if (ratioMode == 1) {
            RatioMode = 0;
        } else if (ratioMode == 2) {
            RatioMode = 1;
        } else if (ratioMode == 3) {
            RatioMode = 2;
        } else {
            RatioMode = 1;
        }
        // This mapping is not a simple shift: 1 gives 2, 2 gives 0, 3 gives 1, and anything else
        // gives 2.
        int recordMode = moduleContext.optInt("recordMode", 1);
        if (recordMode == 1) {
            RecordMode = 2;
        } else if (recordMode == 2) {
            RecordMode = 0;
        } else if (recordMode == 3) {
            RecordMode = 1;
        } else {
            RecordMode = 2;
        }
        BeautyStatus = moduleContext.optBoolean("beautyStatus", true);
        // Clamped to the range 0 to 100, so 150 becomes 100 and -5 becomes 0.
        int beautyLevel = moduleContext.optInt("beautyLevel", 80);
        if (beautyLevel > 100) {
            beautyLevel = 100;
        } else if (beautyLevel < 0) {
            beautyLevel = 0;
        }
        BeautyLevel = beautyLevel;
        boolean isCameraBack = moduleContext.optBoolean("isCameraBack", false);
        if (isCameraBack) {
            mCameraType = CameraType.BACK;
        } else {
            mCameraType = CameraType.FRONT;
        }
        // 1 is AUTO, 2 OFF, 3 ON and 4 TORCH; unknown values fall back to AUTO.
        int flashType = moduleContext.optInt("flashType", 1);
        if (flashType == 1) {
            mFlashType = FlashType.AUTO;
        } else if (flashType == 2) {
            mFlashType = FlashType.OFF;
        } else if (flashType == 3) {
            mFlashType = FlashType.ON;
        } else if (flashType == 4) {
            mFlashType = FlashType.TORCH;
        } else {
            mFlashType = FlashType.AUTO;
        }
        // Clipping is switched on regardless of what the caller passes.
        NeedClip = true;
        // Both limits are taken as given, in seconds, with no check that the minimum is below the
        // maximum or that either is positive.
        MinDuration = moduleContext.optInt("minDuration", 2);
        MaxDuration = moduleContext.optInt("maxDuration", 30);
        // 1 to 4 select LD, SD, HD and SSD. A missing value gives LD through the default 1, while
        // an unknown value gives HD.
        int videoQuality = moduleContext.optInt("videoQuality", 1);
        if (videoQuality == 1) {
            mVideoQuality = VideoQuality.LD;
        } else if (videoQuality == 2) {
            mVideoQuality = VideoQuality.SD;
        } else if (videoQuality == 3) {
            mVideoQuality = VideoQuality.HD;
        } else if (videoQuality == 4) {
            mVideoQuality = VideoQuality.SSD;
        } else {
            mVideoQuality = VideoQuality.HD;
        }
        gop = moduleContext.optInt("gop", 5);

        // The video and crop limits follow the recording limits, so the shortest allowed crop
        // equals the shortest recording.
        MinVideoDuration = MinDuration;
        MaxVideoDuration = MaxDuration;
        MinCropDuration = MinDuration;

        FrameRate = moduleContext.optInt("frameRate", 25);

        // Only 2 selects SCALE; the default 1 and every other value select FILL.
        int scaleMode = moduleContext.optInt("scaleMode", 1);
        if (scaleMode == 2) {
            mScaleMode = VideoDisplayMode.SCALE;
        } else {
            mScaleMode = VideoDisplayMode.FILL;
        }
        // The default here is true, unlike the initial false in AliYunConfig; the value is sent as
        // the need_gallery extra.
        mIsImport = moduleContext.optBoolean("isImport", true);
        recordRotation = moduleContext.optInt("recordRotation", -1);


        // Seconds are converted to milliseconds, so maxDuration 30 becomes 30000. The product is
        // an int, so values above 2147483 seconds overflow.
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(ResolutionMode)
                .setRatioMode(RatioMode)
                .setRecordMode(RecordMode)
                .setBeautyLevel(BeautyLevel)
                .setBeautyStatus(BeautyStatus)
                .setCameraType(mCameraType)
                .setFlashType(mFlashType)
                .setNeedClip(NeedClip)
                .setMaxDuration(MaxDuration * 1000)
                .setMinDuration(MinDuration * 1000)
                .setVideoQuality(mVideoQuality)
                .setGop(gop)
                .setMinVideoDuration(MinVideoDuration * 1000)
                .setMaxVideoDuration(MaxVideoDuration * 1000)
                .setMinCropDuration(MinCropDuration * 1000)
                .setFrameRate(FrameRate)
                .setCropMode(mScaleMode)
                .setSortMode(0)
                .build();
        // The recorder reads its settings from these extras, not from the parameter object. The
        // filter list and bitrate are never set above, so they carry whatever the builder leaves.
        Intent intent = new Intent(activity(), AliyunVideoRecorder.class);
        intent.putExtra("video_resolution", recordParam.getResolutionMode());
        intent.putExtra("video_ratio", recordParam.getRatioMode());
        intent.putExtra("record_mode", recordParam.getRecordMode());
        intent.putExtra("filter_list", recordParam.getFilterList());
        intent.putExtra("beauty_level", recordParam.getBeautyLevel());
        intent.putExtra("beauty_status", recordParam.getBeautyStatus());
        intent.putExtra("camera_type", recordParam.getCameraType());
        intent.putExtra("falsh_type", recordParam.getFlashType());
        intent.putExtra("need_clip", recordParam.isNeedClip());
        intent.putExtra("max_duration", recordParam.getMaxDuration());
        intent.putExtra("min_duration", recordParam.getMinDuration());
        intent.putExtra("video_quality", recordParam.getVideoQuality());
        intent.putExtra("video_gop", recordParam.getGop());
        intent.putExtra("video_bitrate", recordParam.getVideoBitrate());
        intent.putExtra("sort_mode", recordParam.getSortMode());
        intent.putExtra("video_framerate", recordParam.getFrameRate());
        intent.putExtra("crop_mode", recordParam.getScaleMode());
        intent.putExtra("min_crop_duration", recordParam.getMinCropDuration());
        intent.putExtra("min_video_duration", recordParam.getMinVideoDuration());
        intent.putExtra("max_video_duration", recordParam.getMaxVideoDuration());
        intent.putExtra("sort_mode", recordParam.getSortMode());
        intent.putExtra("need_gallery", mIsImport);
        // Rotation goes under a key constant defined by the recorder class.
        intent.putExtra(AliyunVideoRecorder.ZHAOFEI_RECORD_ROTATION, recordRotation);
        // The result comes back through onActivityResult with ACTIVITY_REQUEST_CODE_A.
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
    }

    @UzJavascriptMethod
    public void jsmethod_getCacheSize(final UZModuleContext moduleContext) {
        try {
            // Sizes the folder with FileOperator.getDirSize, in whatever unit that returns. Any
            // exception is swallowed, and then the JS callback is never called.
            double imgCacheSize = FileOperator.getDirSize(new File(VIDEOPATH));
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            // DecimalFormat follows the default locale, so 1.5 becomes "1.50", or "1,50" where a
            // comma is the decimal separator.
            DecimalFormat df = new DecimalFormat("0.00");
            ret.put("cacheSize", df.format(imgCacheSize));
            moduleContext.success(ret, true);
        } catch (Exception e) {
        }
    }

    @UzJavascriptMethod
    public void jsmethod_clearCache(final UZModuleContext moduleContext) {
        try {
            // Reports status true whenever deleteFile returns without throwing; the next recording
            // result recreates the folder before writing.
            FileOperator.deleteFile(new File(VIDEOPATH));
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            moduleContext.success(ret, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (reqCode == ACTIVITY_REQUEST_CODE_A) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK but no data nothing is reported, and mJsCallback stays set until
                // the next record call replaces it.
                if (data != null) {
                    File fold = new File(VIDEOPATH);
                    if (!fold.exists()) {
                        fold.mkdir();
                    }
                    // A missing result_type reads as 0 and falls into the error branch at the end.
                    int result = data.getIntExtra("result_type", 0);
                    if (result == 4001) {
                        String rawVideoPath = data.getStringExtra("crop_path");
                        long uploadDuration = data.getLongExtra("duration", 0);
                        // The current time in milliseconds names the file, giving a path such as
                        // VIDEOPATH plus 1234567890123.mp4.
                        String videoName = String.valueOf(System.currentTimeMillis());
                        String videoPath = VIDEOPATH + videoName + ".mp4";
                        try {
                            // For result type 4001 the file is copied, and the source is deleted
                            // only after a successful copy, so a failed copy leaves the original
                            // in place.
                            boolean copyRes = AliYunUtils.fileCopy(rawVideoPath, videoPath);
                            if (copyRes) {
                                // The reply, including its thumbnail, is built from the copy
                                // before the source file is removed.
                                success(videoPath, uploadDuration);
                                File rawFile = new File(rawVideoPath);
                                if (rawFile.exists()) {
                                    rawFile.delete();
                                }
                            } else {
                                error();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            error();
                        }
                    } else if (result == 4002) {
                        // For result type 4002 the exported file is moved by renaming; renameTo
                        // returns false when it cannot move the file, for example across
                        // filesystems, and that is reported as an error.
                        String rawVideoPath = data.getStringExtra("output_path");
                        String videoName = String.valueOf(System.currentTimeMillis());
                        String videoPath = VIDEOPATH + videoName + ".mp4";
                        File exportFile = new File(rawVideoPath);
                        File videoFile = new File(videoPath);
                        if (!exportFile.renameTo(videoFile)) {
                            error();
                            return;
                        }
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(videoFile.getPath());
                        try {
                            retr.release();
                        } catch (IOException e) {
                        }
                        // Passing -1 as the duration makes success read the length from the file's
                        // metadata instead.
                        success(videoFile.getPath(), -1);
                    } else {
                        error();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled recorder answers status false; other result codes send no reply.
                error();
            }
        }
    }

    /**
     * The thumbnail path replaces every ".mp4" in the path with ".png", so a path ending in
     * 123.mp4 gives 123.png.
     */
    public void success(String videoPath, long uploadDuration) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("videoPath", videoPath);
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            // Failures while reading the file are swallowed, so the reply still goes out with
            // status and videoPath but without a thumbnail or duration.
            try {
                retr.setDataSource(videoPath);
                Bitmap bitmap = retr.getFrameAtTime();
                String thumbnailPath = videoPath.replace(".mp4", ".png");
                // thumbnailPath is added only when saveBitmap reports true.
                boolean flag = FileOperator.saveBitmap(bitmap, thumbnailPath);
                if (flag) {
                    ret.put("thumbnailPath", thumbnailPath);
                }
                // A positive duration from the recorder is sent as a number. Otherwise the
                // metadata duration is sent as a string of milliseconds, so the field's type
                // varies.
                if (uploadDuration > 0) {
                    ret.put("duration", uploadDuration);
                } else {
                    ret.put("duration", retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
            } catch (Exception e) {
            } finally {
                // The catch is required because release is declared to throw IOException.
                try {
                    retr.release();
                } catch (IOException e) {
                }
            }
        } catch (JSONException e) {

        }
        // Answers the stored callback once and clears it, so a later result has no one to answer.
        if (mJsCallback != null) {
            mJsCallback.success(ret, true);
        }
        mJsCallback = null;
    }

    /**
     * Sends status false to the pending callback and clears it; called on cancel, on an unknown
     * result type and on a failed copy or move.
     */
    public void error() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", false);
        } catch (JSONException e) {

        }
        if (mJsCallback != null) {
            mJsCallback.success(ret, true);
        }
        mJsCallback = null;
    }
}
