/*
 * Stand-in for the short-video recorder SDK's display mode of a clip (the SDK can't be had).
 */
package com.aliyun.svideosdk.common.struct.common;

public enum VideoDisplayMode {
    SCALE, FILL
}
