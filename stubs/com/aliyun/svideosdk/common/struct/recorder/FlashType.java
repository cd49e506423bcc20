/*
 * Stand-in for the short-video recorder SDK's flash modes (the SDK can't be had).
 */
package com.aliyun.svideosdk.common.struct.recorder;

public enum FlashType {
    ON, OFF, AUTO, TORCH
}
