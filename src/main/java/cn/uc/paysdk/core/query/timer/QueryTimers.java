/*
 * Runs periodic work on dedicated HandlerThreads. createTimer returns a Handler that, on message
 * 0, runs the tick, logs any RuntimeException and schedules itself again intervalMs later.
 * createOrderQueryHandler uses it to ask the server again about thirty-minute orders every five
 * minutes and to store each answer. Nothing starts until a caller sends message 0, and sending it
 * twice runs two interleaved chains on the same thread.
 */
package cn.uc.paysdk.core.query.timer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.history.OrderRecord;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONObject;

public class QueryTimers {
    private static final String TAG = "QueryTimers";
    private static final long INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Message 0 asks the pay server about each thirty-minute order and stores each answer.
     */
    public static Handler createOrderQueryHandler(Context context) {
        return createTimer("OrderQueryTimer", INTERVAL_MS, new Runnable() {
            @Override
            public void run() {
                for (OrderRecord order : HistoryOrderDao.queryThirtyMinuteOrders()) {
                    // A failed ask gives null and leaves the stored result as it was.
                    JSONObject answer = RealtimeQuery.ask(order.tradeId);
                    if (answer != null) {
                        HistoryOrderDao.updateQueryResult(order.tradeId, answer.toString());
                    }
                }
            }
        });
    }

    /**
     * A Handler on a thread of its own: message 0 runs tick, then comes again after intervalMs.
     */
    static Handler createTimer(String name, final long intervalMs, final Runnable tick) {
        HandlerThread thread = new HandlerThread(name);
        // The thread must be started before getLooper, which waits until the looper exists.
        thread.start();
        return new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        tick.run();
                    } catch (RuntimeException e) {
                        Logs.e(TAG, getLooper().getThread().getName() + " 失败: " + e.getMessage());
                    }
                    // Scheduled after the tick finishes, so ticks are intervalMs apart from the
                    // end of one to the start of the next, not at a fixed rate.
                    sendEmptyMessageDelayed(0, intervalMs);
                }
            }
        };
    }
}
