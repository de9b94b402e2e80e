/*
 * Exposes one Handler, made when the class loads, bound to the main looper.
 */
package cn.uc.paysdk.lib.thread;

import android.os.Handler;
import android.os.Looper;

public class MainExecutor {
    /** Runs what is posted to it on the main thread. */
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
