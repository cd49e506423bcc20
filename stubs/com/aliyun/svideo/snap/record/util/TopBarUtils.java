/*
 * Stand-in for the short-video recorder SDK's top bar helper (the SDK can't be had): whether the
 * recorder lays itself out under a translucent status bar.
 */
package com.aliyun.svideo.snap.record.util;

public class TopBarUtils {

    public static boolean mIsStatusBar;
}
