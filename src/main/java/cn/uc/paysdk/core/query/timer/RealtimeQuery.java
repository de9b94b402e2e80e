/*
 * Asks the pay server whether orders are paid. query hands each order to TaskExecutor as a
 * separate task, which asks the order-query service up to three times, one second apart, and stops
 * at the first answer whose data has paid true. An order still unpaid after that is marked as a
 * thirty-minute order for the slower poll in QueryTimers. The order's callback gets the outcome
 * either way. ask is shared with QueryTimers and turns every failure into null.
 */
package cn.uc.paysdk.core.query.timer;

import android.os.Bundle;

import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.model.PayResult;
import cn.uc.paysdk.core.net.Request;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server whether orders are paid, off the caller's thread. Each order is a trade id
 * with a JSON item whose "callback" is a Callback&lt;Boolean&gt;.
 */
public class RealtimeQuery {
    private static final String TAG = "RealtimeQuery";
    private static final int TIMES = 3;
    private static final long INTERVAL_MS = 1000;

    /** Orders keyed by their Alipay trade id. */
    public static void queryAlipay(HashMap<String, JSONObject> orders) {
        query(orders);
    }

    /** Orders keyed by the SMS order id, which stands as their trade id. */
    public static void queryOperator(HashMap<String, JSONObject> orders) {
        query(orders);
    }

    /**
     * Asks up to TIMES times, INTERVAL_MS apart. Paid calls back true; still unpaid makes the
     * order a thirty-minute order and calls back false.
     */
    private static void query(HashMap<String, JSONObject> orders) {
        for (final Map.Entry<String, JSONObject> order : orders.entrySet()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String tradeId = order.getKey();
                    boolean paid = false;
                    // With TIMES 3 and INTERVAL_MS 1000, an order that stays unpaid is asked at
                    // about 0, 1 and 2 seconds, plus request time, and then given up.
                    for (int i = 0; i < TIMES && !paid; i++) {
                        if (i > 0) {
                            try {
                                Thread.sleep(INTERVAL_MS);
                            } catch (InterruptedException e) {
                                // An interrupt ends the retries early, and the order is treated as
                                // unpaid.
                                break;
                            }
                        }
                        JSONObject answer = ask(tradeId);
                        // A failed ask, or an answer without paid, counts as unpaid; optBoolean
                        // also accepts the string "true".
                        paid = answer != null && answer.optBoolean("paid");
                    }
                    if (!paid) {
                        // The marking is done on the task's thread before the callback runs.
                        HistoryOrderDao.markAsThirtyMinuteOrder(tradeId);
                    }
                    @SuppressWarnings("unchecked")
                    Callback<Boolean> callback = (Callback<Boolean>) order.getValue().opt("callback");
                    callback.onResult(paid);
                }
            });
        }
    }

    /** The order-query service's data for a trade, null on any failure. */
    static JSONObject ask(String tradeId) {
        Bundle values = new Bundle();
        values.putString("trade_id", tradeId);
        try {
            // Both execute and parse reject a non-zero code; the data returned is null when the
            // answer has none.
            return PayResult.parse(new Request(Request.QUERY_ORDER, values).execute()).getData();
        } catch (Exception e) {
            Logs.e(TAG, 6022, "订单:" + tradeId + " 查询失败: " + e.getMessage());
            return null;
        }
    }
}
