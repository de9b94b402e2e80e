/*
 * Thin wrappers over android.util.Log that fix the SDK's line formats.
 */
package cn.uc.paysdk.lib.logger;

import android.util.Log;

/**
 * The SDK's log lines, on android.util.Log. record, a and aPP write one "name: content" record
 * each, at info level.
 */
public class Logs {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Prefixes the code at error level. For example, 4108 and synced give "4108: synced".
     */
    public static void e(String tag, int code, String msg) {
        Log.e(tag, code + ": " + msg);
    }

    public static void record(String tag, String name, String content) {
        Log.i(tag, name + ": " + content);
    }

    public static void a(String tag, String name, String content) {
        record(tag, name, content);
    }

    /** A statistics record of the PP business: module, event and its parameters. */
    public static void aPP(String module, String event, String params) {
        // Prefixes the tag. For example, module pay, event start and params x=1 log "start: x=1"
        // under tag PP.pay.
        record("PP." + module, event, params);
    }
}
