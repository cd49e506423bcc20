/*
 * Stand-in for the short-video recorder SDK's camera choice (the SDK can't be had).
 */
package com.aliyun.svideosdk.common.struct.recorder;

public enum CameraType {
    BACK, FRONT
}
