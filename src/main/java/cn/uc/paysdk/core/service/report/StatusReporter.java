/*
 * Sends order status to the pay API's report service. Both report methods only build a bundle and
 * pass it to send, which posts it as a REPORT_STATUS request on TaskExecutor. Callers therefore
 * return at once and never learn the outcome; failures are only logged.
 */
package cn.uc.paysdk.core.service.report;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.entity.OrderStatusReport;
import cn.uc.paysdk.core.net.Request;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.TaskExecutor;

import org.json.JSONArray;

/** Sends order status to the pay API's report service, off the caller's thread. */
public class StatusReporter {
    private static final String TAG = "StatusReporter";

    /** The status of an Alipay order; tradeId is null when the order was not created. */
    public static void report(Context context, String tradeId, String productId) {
        Bundle values = new Bundle();
        // A null tradeId is sent as "", because Request turns null values into empty strings.
        values.putString("trade_id", tradeId);
        values.putString("product_id", productId);
        send(values);
    }

    /** @param sync unused: the report always goes off the caller's thread */
    public static void report(Context context, OrderStatusReport report, boolean sync) {
        JSONArray items = new JSONArray();
        for (OrderStatusReport.Item item : report.getItems()) {
            items.put(item.json);
        }
        Bundle values = new Bundle();
        // All items travel as one JSON array string under the items key; an empty report sends
        // "[]".
        values.putString("items", items.toString());
        send(values);
    }

    private static void send(final Bundle values) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new Request(Request.REPORT_STATUS, values).execute();
                } catch (Exception e) {
                    Logs.e(TAG, "订单状态上报失败: " + e.getMessage());
                }
            }
        });
    }
}
