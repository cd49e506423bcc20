/*
 * Stand-in for the short-video recorder SDK's video quality levels (the SDK can't be had).
 */
package com.aliyun.svideosdk.common.struct.common;

public enum VideoQuality {
    SSD, HD, SD, LD
}
