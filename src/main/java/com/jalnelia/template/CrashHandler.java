/*
 * Installs a process-wide uncaught-exception handler that calls OnCrash in two phases.
 * onPreTerminate runs on a new thread while the crashing thread sleeps for the configured
 * milliseconds, then onTerminate runs on the crashing thread. Nothing is installed until init is
 * called, and init replaces any earlier default handler.
 */
package com.jalnelia.template;

import android.os.SystemClock;

public class CrashHandler
{
    private final String fTag = "CrashHandler";
    private final String mTag;
    private long mPreTerminateMillis;
    private OnCrash mOnCrash;

    public CrashHandler(final String tag)
    {
        this.mTag = tag;
    }

    public void init(final long preTerminateMillis, final OnCrash onCrash)
    {
        this.mPreTerminateMillis = preTerminateMillis;
        this.mOnCrash = onCrash;

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(final Thread thread, final Throwable ex)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        if (mOnCrash != null)
                            mOnCrash.onPreTerminate(thread, ex);
                    }
                }.start();

                // This sleep is the only wait, because the pre-terminate thread is never joined,
                // so onPreTerminate may still be running when onTerminate starts.
                SystemClock.sleep(mPreTerminateMillis);
                if (mOnCrash != null)
                    mOnCrash.onTerminate(thread, ex);
            }
        });
    }

    public interface OnCrash
    {
        void onPreTerminate(Thread thread, Throwable ex);

        void onTerminate(Thread thread, Throwable ex);
    }
}
