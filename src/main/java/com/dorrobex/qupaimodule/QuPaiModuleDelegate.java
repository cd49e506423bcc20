/*
 * Sets up the video SDK when the host application is created: it initialises the SDK's HTTP
 * helper, registers the SDK with the application context and sets logging to info level. The
 * activity lifecycle hooks do nothing, and supportMulti returns true.
 */
package com.dorrobex.qupaimodule;

import android.app.Activity;
import android.content.Context;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.svideosdk.AlivcSdkCore;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class QuPaiModuleDelegate extends ApplicationDelegate {
    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        AlivcSdkCore.register(context);
        AlivcSdkCore.setLogLevel(AlivcSdkCore.AlivcLogLevel.AlivcLogInfo);
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }

    @Override
    public boolean supportMulti() {
        return true;
    }
}
