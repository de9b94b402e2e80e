/*
 * Builds the five-minute timer that sends the sync state of history orders to the pay server
 * through HttpCommon.syncOrder, then deletes the orders that synced. Like every timer from
 * QueryTimers.createTimer, it runs nothing until message 0 is sent, and after that it repeats on
 * its own thread.
 */
package cn.uc.paysdk.core.query.timer;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.history.OrderRecord;
import cn.uc.paysdk.core.net.Request;
import cn.uc.paysdk.core.utils.HttpCommon;

import java.util.ArrayList;
import java.util.HashMap;

public class HistorySyncTimers {
    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Message 0 syncs the orders notified to the game and the SDK's unsynced orders with the pay
     * server, then deletes those that synced.
     */
    public static Handler createHandler(Context context) {
        return QueryTimers.createTimer("HistorySyncTimer", INTERVAL_MS, new Runnable() {
            @Override
            public void run() {
                ArrayList<OrderRecord> orders = HistoryOrderDao.queryCpNotifiedOrders();
                orders.addAll(HistoryOrderDao.queryUnsyncedSdkOrders());
                for (OrderRecord order : orders) {
                    HashMap<String, String> params = HttpCommon.buildBaseParams(Request.SYNC_ORDER);
                    params.put("trade_id", order.tradeId);
                    params.put("is_query", String.valueOf(order.isQuery));
                    params.put("cp_resp", order.cpResp);
                    // Only orders the server accepted are marked, so a failed order stays and is
                    // tried again on the next tick.
                    if (HttpCommon.syncOrder(params, order.tradeId)) {
                        HistoryOrderDao.markServerSynced(order.tradeId);
                    }
                }
                // Runs once, after every order has been tried.
                HistoryOrderDao.deleteServerSynced();
            }
        });
    }
}
