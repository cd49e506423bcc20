/*
 * Stand-in for the short-video recorder SDK's recording options and their builder (the SDK can't
 * be had). The crop mode set on the builder is the clip's scale mode.
 */
package com.aliyun.svideosdk.common.struct.common;

import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;

/**
 * Holds the recording options set through the nested Builder: each Builder setter writes one field
 * of the single instance that build() returns, and the getters read those fields back. setCropMode
 * fills the field read by getScaleMode, and the filter list and video bitrate have no setter.
 */
public class AliyunSnapVideoParam {

    private int resolutionMode;
    private int ratioMode;
    private int recordMode;
    private String[] filterList;
    private int beautyLevel;
    private boolean beautyStatus;
    private CameraType cameraType;
    private FlashType flashType;
    private boolean needClip;
    private int maxDuration;
    private int minDuration;
    private VideoQuality videoQuality;
    private int gop;
    private int videoBitrate;
    private int sortMode;
    private int frameRate;
    private VideoDisplayMode scaleMode;
    private int minCropDuration;
    private int minVideoDuration;
    private int maxVideoDuration;

    public int getResolutionMode() { return resolutionMode; }
    public int getRatioMode() { return ratioMode; }
    public int getRecordMode() { return recordMode; }
    public String[] getFilterList() { return filterList; }
    public int getBeautyLevel() { return beautyLevel; }
    public boolean getBeautyStatus() { return beautyStatus; }
    public CameraType getCameraType() { return cameraType; }
    public FlashType getFlashType() { return flashType; }
    public boolean isNeedClip() { return needClip; }
    public int getMaxDuration() { return maxDuration; }
    public int getMinDuration() { return minDuration; }
    public VideoQuality getVideoQuality() { return videoQuality; }
    public int getGop() { return gop; }
    public int getVideoBitrate() { return videoBitrate; }
    public int getSortMode() { return sortMode; }
    public int getFrameRate() { return frameRate; }
    public VideoDisplayMode getScaleMode() { return scaleMode; }
    public int getMinCropDuration() { return minCropDuration; }
    public int getMinVideoDuration() { return minVideoDuration; }
    public int getMaxVideoDuration() { return maxVideoDuration; }

    public static class Builder {

        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        public Builder setResolutionMode(int v) { param.resolutionMode = v; return this; }
        public Builder setRatioMode(int v) { param.ratioMode = v; return this; }
        public Builder setRecordMode(int v) { param.recordMode = v; return this; }
        public Builder setBeautyLevel(int v) { param.beautyLevel = v; return this; }
        public Builder setBeautyStatus(boolean v) { param.beautyStatus = v; return this; }
        public Builder setCameraType(CameraType v) { param.cameraType = v; return this; }
        public Builder setFlashType(FlashType v) { param.flashType = v; return this; }
        public Builder setNeedClip(boolean v) { param.needClip = v; return this; }
        public Builder setMaxDuration(int v) { param.maxDuration = v; return this; }
        public Builder setMinDuration(int v) { param.minDuration = v; return this; }
        public Builder setVideoQuality(VideoQuality v) { param.videoQuality = v; return this; }
        public Builder setGop(int v) { param.gop = v; return this; }
        public Builder setMinVideoDuration(int v) { param.minVideoDuration = v; return this; }
        public Builder setMaxVideoDuration(int v) { param.maxVideoDuration = v; return this; }
        public Builder setMinCropDuration(int v) { param.minCropDuration = v; return this; }
        public Builder setFrameRate(int v) { param.frameRate = v; return this; }
        public Builder setCropMode(VideoDisplayMode v) { param.scaleMode = v; return this; }
        public Builder setSortMode(int v) { param.sortMode = v; return this; }

        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
