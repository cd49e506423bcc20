/*
 * Holds the recording settings as mutable static fields shared with the module, which imports them
 * statically. Each record call overwrites every field and then reads them back to build the
 * recorder parameters, so these initial values matter only before the first call.
 */
package com.dorrobex.qupaimodule;

import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;

public class AliYunConfig {

  /** default configuration parameters start*/
    public static int RecordMode = 2;
    /**
     * Ratio and resolution hold the SDK's zero-based codes, not the one-based numbers the JS
     * caller passes; the module translates between them.
     */
    public static int RatioMode = 1;
    public static int ResolutionMode = 2;
    public static boolean BeautyStatus = true;
    public static int BeautyLevel = 80;
    public static CameraType mCameraType = CameraType.FRONT;
    public static FlashType mFlashType = FlashType.ON;
    public static boolean NeedClip = true;
    /**
     * Durations here are in seconds; the module multiplies them by 1000 for the builder, so 30
     * becomes 30000.
     */
    public static int MaxDuration = 30;
    public static int MinDuration = 2;
    public static VideoQuality mVideoQuality = VideoQuality.HD;
    public static int gop = 5;
    /**
     * The record call copies these from MinDuration and MaxDuration, so differing values like 29
     * and 3 hold only before the first call.
     */
    public static int MaxVideoDuration = 29;
    public static int MinVideoDuration = 2;
    public static int MinCropDuration = 3;
    public static int FrameRate = 25;
    public static VideoDisplayMode mScaleMode = VideoDisplayMode.SCALE;
    public static boolean mIsImport = false;
    /**
     * -1 is also the module's fallback when the caller gives no rotation; it is passed to the
     * recorder unchanged.
     */
    public static int recordRotation = -1;
    /** default configuration parameters end*/
}
