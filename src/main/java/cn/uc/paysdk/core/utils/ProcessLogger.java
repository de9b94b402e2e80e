/*
 * Writes one log record per pay step through Logs.record under the tag ProcessLogger.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.core.api.OrderResult;
import cn.uc.paysdk.lib.logger.Logs;

public class ProcessLogger {
    private static final String TAG = "ProcessLogger";

    /** Records a step's result code, message and time. */
    public static void logProcess(String processId, OrderResult result, long millis) {
        // Joins the fields as a query string. For example, code 0, message ok and 120 ms give
        // code=0&msg=ok&time=120. result must not be null.
        Logs.record(TAG, processId, "code=" + result.getCode() + "&msg=" + result.getMessage()
                + "&time=" + millis);
    }
}
