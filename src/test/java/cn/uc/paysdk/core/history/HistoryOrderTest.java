/*
 * Drives the history-order rows and their timers against the stub server. One test runs the whole
 * HandlerController, one ticks the sync timer by hand, and one checks which rows count as
 * thirty-minute orders. Rows are written through HistoryOrderDao and read back with raw SQL
 * through column.
 */
package cn.uc.paysdk.core.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import cn.uc.paysdk.PayTestBase;
import cn.uc.paysdk.common.codec.DataCodec;
import cn.uc.paysdk.common.util.DateUtils;
import cn.uc.paysdk.core.query.timer.HistorySyncTimers;
import cn.uc.paysdk.core.transaction.HandlerController;
import cn.uc.paysdk.core.utils.HttpCommon;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class HistoryOrderTest extends PayTestBase {
    /**
     * Stamps the date as yyyyMMddHHmmss. The long factor matters: 25 days is 2,160,000,000 ms,
     * past the int limit of 2,147,483,647.
     */
    private static String daysAgo(int days) {
        return DateUtils.format(new Date(System.currentTimeMillis() - days * 86400000L), "yyyyMMddHHmmss");
    }

    @Test
    public void timersQueryAndSyncTheHistory() throws Exception {
        // T1 carries ext info, T2 gets a CP response, and S1 is inserted as pending. Only T1 is
        // marked paid on the stub.
        HistoryOrderDao.insertOrder("T1", daysAgo(0), "x");
        HistoryOrderDao.insertOrder("T2", daysAgo(0), "");
        HistoryOrderDao.updateCpNotify("T2", "cp ok");
        HistoryOrderDao.insertPendingOrder("S1");
        server.markPaid("T1");
        HandlerController controller = new HandlerController();
        controller.start(activity);
        // The wait ends only when T2 and S1 are gone and T1 holds a query result. Both the query
        // work and the sync work must have run.
        waitFor(() -> column("select tradeId from t_HistoryOrder").equals("T1")
                && !column("select queryResult from t_HistoryOrder where queryResult is not null").isEmpty());
        // queryResult is stored DataCodec-encoded and then URL-encoded, so it is undone in the
        // reverse order.
        String answer = DataCodec.decode(URLDecoder.decode(column("select queryResult from t_HistoryOrder")));
        assertTrue(new JSONObject(answer).getBoolean("paid"));
        assertEquals("1", column("select isThirtyMinsOrder from t_HistoryOrder"));
        // The first sync request carries T2's stored CP response as cp_resp; the second is S1's.
        assertEquals("cp ok", server.requests("order.sync").get(0).get("cp_resp"));
        assertEquals("S1", server.requests("order.sync").get(1).get("trade_id"));

        controller.stop(activity);
        // The count before the clock moves. With the controller stopped, six minutes of fake time
        // and a half-second wait must add no query.
        int queries = server.requests("order.query").size();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        Thread.sleep(500);
        assertEquals(queries, server.requests("order.query").size());
        // Starting again resumes querying.
        controller.start(activity);
        waitFor(() -> server.requests("order.query").size() > queries);
    }

    @Test
    public void syncCountsError4108AsSyncedAndKeepsFailedRows() throws Exception {
        // S1 is then synced once directly, so the tick syncs an order the server already has.
        // SDKError names that case as code 4108.
        HistoryOrderDao.insertPendingOrder("S1");
        HistoryOrderDao.insertPendingOrder("S2");
        HashMap<String, String> params = HttpCommon.buildBaseParams("order.sync");
        params.put("trade_id", "S1");
        assertTrue(HttpCommon.syncOrder(params, "S1"));
        Handler sync = HistorySyncTimers.createHandler(activity);
        tick(sync);
        // After one tick both rows are gone, S1 included.
        assertEquals("", column("select tradeId from t_HistoryOrder"));

        HistoryOrderDao.insertPendingOrder("S3");
        // With the stub stopped the sync fails, and S3 keeps isServerSync at 0.
        server.stop();
        tick(sync);
        assertEquals("0", column("select isServerSync from t_HistoryOrder where tradeId = 'S3'"));
    }

    /** Runs one tick of a timer and waits for its end. */
    private static void tick(Handler timer) throws InterruptedException {
        // The posted countDown runs after message 0 on the same looper. The latch opens only once
        // that message's handling has returned.
        CountDownLatch done = new CountDownLatch(1);
        timer.sendEmptyMessage(0);
        timer.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void thirtyMinuteOrderRules() {
        // OLD1 and OLD2 are eight days old, and only OLD1 has a query result. NEW is from today.
        HistoryOrderDao.insertOrder("OLD1", daysAgo(8), "");
        HistoryOrderDao.updateQueryResult("OLD1", "{}");
        HistoryOrderDao.insertOrder("OLD2", daysAgo(8), "");
        HistoryOrderDao.insertOrder("NEW", daysAgo(0), "");
        HistoryOrderDao.markAsThirtyMinuteOrder("NEW");
        // Marking by trade id flags only NEW's row.
        assertEquals("NEW", column("select tradeId from t_HistoryOrder where isThirtyMinsOrder = 1"));
        HistoryOrderDao.markAsThirtyMinuteOrder("");

        ArrayList<String> found = new ArrayList<String>();
        for (OrderRecord record : HistoryOrderDao.queryThirtyMinuteOrders()) {
            found.add(record.tradeId);
        }
        // OLD1, the only row with a query result, is left out. OLD2 comes before NEW.
        assertEquals("[OLD2, NEW]", found.toString());
        HistoryOrderDao.markAsThirtyMinuteOrder("");
        // In historyOrderId order, OLD1 ends at 2 while OLD2 and NEW end at 1. The flag takes
        // values beyond 0 and 1.
        assertEquals("2,1,1", column("select isThirtyMinsOrder from t_HistoryOrder order by historyOrderId"));
    }
}
