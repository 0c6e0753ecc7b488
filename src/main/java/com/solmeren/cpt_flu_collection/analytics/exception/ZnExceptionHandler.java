/*
 * Installs itself as the process-wide handler for uncaught exceptions, reports each crash's
 * message through ReportAnalyticsManager, and forwards the crash to whichever handler was
 * installed before. One instance per process is kept, built lazily with double-checked locking and
 * holding the application context. A flag chooses between reporting and then forwarding, or
 * forwarding and reporting only when no earlier handler exists.
 */
package com.solmeren.cpt_flu_collection.analytics.exception;

import android.content.Context;

import com.solmeren.cpt_flu_collection.analytics.tracker.ReportAnalyticsManager;

public class ZnExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String TAG = this.getClass().getSimpleName();

    private static volatile ZnExceptionHandler sCrashHandler = null;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefUncaughtExceptionHandler;
    private boolean mNeedSelfHandleCrash = true;

    private ZnExceptionHandler(Context context) {
        this.mContext = context;
    }

    public static ZnExceptionHandler getInstance(Context context) {
        if (sCrashHandler == null) {
            synchronized (ZnExceptionHandler.class) {
                if (sCrashHandler == null) {
                    // The application context is stored rather than the caller's, so a passed
                    // Activity is not kept alive, and later calls ignore their context argument.
                    sCrashHandler = new ZnExceptionHandler(context.getApplicationContext());
                }
            }
        }
        return sCrashHandler;
    }

    public void init() {
        // The previous default handler is saved before it is replaced, so each crash is still
        // handed on to it.
        mDefUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Exceptions thrown while reporting or forwarding are caught and dropped here.
        try {
            // While self-handling is on, which is the default, the crash is reported and then
            // handed on to the previous handler.
            if (mNeedSelfHandleCrash) {
                handlerException(e);
                if (mDefUncaughtExceptionHandler != null) {
                    mDefUncaughtExceptionHandler.uncaughtException(t, e);
                }
            } else {
                // With self-handling off, the crash is reported only as a fallback when no earlier
                // handler was saved.
                if (mDefUncaughtExceptionHandler != null) {
                    mDefUncaughtExceptionHandler.uncaughtException(t, e);
                } else {
                    handlerException(e);
                }
            }
        } catch (Exception ee) {

        }
    }

    private void handlerException(Throwable e) throws Exception {
        // A null throwable produces no report.
        if (e == null) {
            return;
        } else {

            ReportAnalyticsManager.reportCrashException(mContext, e.getMessage());


        }
    }

    public void setNeedSelfHandleCrash(boolean b) {
        mNeedSelfHandleCrash = b;
    }

    public boolean geteedSelfHandleCrash() {
        return mNeedSelfHandleCrash;

    }
}
