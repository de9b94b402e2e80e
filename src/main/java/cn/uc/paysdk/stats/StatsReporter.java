/*
 * Formats statistics events as log records under the tag StatsReporter through Logs.record.
 */
package cn.uc.paysdk.stats;

import cn.uc.paysdk.lib.logger.Logs;

/** Records each statistics event as a log record. */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void recordEvent(String name) {
        // Delegates with an empty ext, so the record reads "name: ext=".
        recordEvent(name, "");
    }

    public static void recordEvent(String name, String ext) {
        Logs.record(TAG, name, "ext=" + ext);
    }

    public static void recordDuration(String name, long millis) {
        Logs.record(TAG, name, "time=" + millis);
    }

    public static void report(String statId, String ext1, long millis) {
        // For example, statId pay, ext1 ok and 300 ms log "pay: ext1=ok&time=300".
        Logs.record(TAG, statId, "ext1=" + ext1 + "&time=" + millis);
    }
}
