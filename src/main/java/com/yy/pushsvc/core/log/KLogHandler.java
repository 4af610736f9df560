/*
 * Routes the push SDK's logging into the klog service: the constructor sets up a utility chain
 * with the context, package name and debug flag, then configures and applies the located
 * ILogService, and i forwards each message under one fixed tag.
 */
package com.yy.pushsvc.core.log;

import android.content.Context;

import app.axis.AxisCenter;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.u14bb;
import tv.athena.klog.api.u3756;
import tv.athena.util.FP;
import tv.athena.util.u370d;
import tv.athena.util.u4162;

public class KLogHandler implements ILogHandler {
    /**
     * A null context or logConfig throws NullPointerException here, since both are dereferenced
     * directly.
     */
    public KLogHandler(Context context,  LogConfig logConfig) {
        u370d.ἥ.ᣋ(context)
                .㝖(context.getPackageName())
                .ᣋ(u4162.ᣋ.ᣋ())
                .ᣋ(logConfig.isDebug)
                .㝖(FP.ᣋ(u370d.㝖, u370d.ᣋ));
        // Log files are encrypted with the public key only when the config asks for it
        AxisCenter.ServiceLocator.getService(ILogService.class)
                .config()
                .logCacheMaxSiz(logConfig.cacheMaxSize)
                .singleLogMaxSize(logConfig.singleMaxSize)
                .logLevel(u14bb.ᣋ.ᒻ())
                .processTag("PushSDK")
                .logPath(logConfig.logpath)
                .publicKey(logConfig.isNeedEncrypt ? "9f7af9d4f8e9210e5e9be21a56b8b4c7372612caeb494ba6abe9d58e4df816f448aa950ce3de9584d3592b8acafe2eeb8b63df9b1fd2df16eff80f08c38c0e3b" : "")
                .apply();
    }

    @Override
    public void i(String msg) {
        // Every message goes out under the same "PushLog" tag.
        u3756.㝖("PushLog", msg);
    }
}
