/*
 * A lazily created singleton that logs the thread name, package and stack trace of an uncaught
 * exception. It then passes the exception on to the default handler that existed when the instance
 * was built.
 */
package com.velvibex.baselib.base.app;

import android.content.Context;
import android.util.Log;

import com.velvibex.baselib.utils.LogU;

/**
 * 未捕获异常处理：打印崩溃信息后交还给原来的默认处理程序
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This is read at construction. The instance must be built before it is installed as the
        // default handler, or it would capture itself here.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogU.e("crash in thread " + t.getName() + " (" + context.getPackageName() + ")\n" + Log.getStackTraceString(e));
        // The self check stops endless recursion if the handler captured itself.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
