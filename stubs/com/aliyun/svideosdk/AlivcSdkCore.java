/*
 * Stand-in for the short-video recorder SDK's entry point (the SDK can't be had): registering
 * keeps the app's context, and the log level is kept as set.
 */
package com.aliyun.svideosdk;

import android.content.Context;

public class AlivcSdkCore {

    public enum AlivcLogLevel {
        AlivcLogInfo
    }

    private static Context sContext;
    private static AlivcLogLevel sLogLevel;

    public static void register(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setLogLevel(AlivcLogLevel level) {
        sLogLevel = level;
    }
}
