/*
 * Runs AlipayTransaction against the stub server and AlipayPluginStub, registered under plugin id
 * 5. Each pay uses order G1, product P1, pay type 201 and ext info "extra 1". The server hands out
 * trade ids T1 and then T2. The stub's result status picks the outcome.
 */
package cn.uc.paysdk.core.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import cn.uc.paysdk.PayTestBase;
import cn.uc.paysdk.common.codec.DataCodec;
import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.request.PluginManager;
import cn.uc.paysdk.stubs.AlipayPluginStub;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;

public class AlipayTransactionTest extends PayTestBase {
    private AlipayPluginStub alipay;

    @Before
    public void registerAlipay() {
        alipay = new AlipayPluginStub();
        PluginManager.getInstance().registerPlugin(5, alipay);
    }

    private Object[] pay(String amount) throws InterruptedException {
        Results results = new Results();
        new AlipayTransaction(activity, new OrderInfo("G1", "P1", amount, "201", "extra 1"), "201")
                .startPay(results);
        return results.take();
    }

    @Test
    public void cancelledPaymentStoresTheOrderAndReportsIt() throws Exception {
        Object[] result = pay("6.00");
        // With the stub's default status the pay fails with code 1 and error 6001 carrying the
        // cancel message.
        assertEquals(1, result[0]);
        assertEquals("6001", ((Bundle) result[1]).getString("error_code"));
        assertEquals("支付取消", ((Bundle) result[1]).getString("error_msg"));
        // The plugin receives the server's trade id and the amount as a query string.
        assertEquals("trade_id=T1&amount=6.00", alipay.payInfo);
        // ext_info is stored DataCodec-encoded and then URL-encoded, and is decoded here in
        // reverse.
        assertEquals("extra 1", DataCodec.decode(URLDecoder.decode(
                column("select ext_info from t_HistoryOrder where tradeId = ?", "T1"))));
        // The report reaches the server in the background, so the test polls for it.
        waitFor(() -> server.requests("order.report").size() == 1);
        assertEquals("P1", server.requests("order.report").get(0).get("product_id"));

        // Status 4000 passes through as error code 4000 with its own message.
        alipay.setResultStatus("4000");
        result = pay("6.00");
        assertEquals("4000", ((Bundle) result[1]).getString("error_code"));
        assertEquals("支付遇到错误", ((Bundle) result[1]).getString("error_msg"));
    }

    @Test
    public void paidOrderIsFoundByTheRealtimeQuery() throws Exception {
        alipay.setResultStatus("9000");
        server.markPaid("T1");
        // Status 9000 with T1 paid succeeds, and T1 is not flagged as a thirty-minute order.
        assertEquals(0, pay("6.00")[0]);
        assertEquals("0", column("select isThirtyMinsOrder from t_HistoryOrder"));

        Object[] result = pay("6.00");
        assertEquals(1, result[0]);
        assertNull(result[1]);
        // T2 is unpaid, so the callback has code 1 and no bundle. It comes after three queries for
        // T2 beyond T1's one, and T2 is flagged for the thirty-minute history.
        assertEquals(3, server.requests("order.query").size() - 1);
        assertEquals("1", column("select isThirtyMinsOrder from t_HistoryOrder where tradeId = 'T2'"));
    }

    @Test
    public void refusedOrderIsNotStoredOrPaid() throws Exception {
        // The server refuses an amount of "0" with 4001 before any row is stored or the plugin is
        // called.
        Object[] result = pay("0");
        assertEquals(1, result[0]);
        assertEquals("4001", ((Bundle) result[1]).getString("error_code"));
        assertEquals("amount must be a positive number", ((Bundle) result[1]).getString("error_msg"));
        assertEquals("", column("select tradeId from t_HistoryOrder"));
        assertNull(alipay.payInfo);
    }

    @Test
    public void withoutThePluginTheQueryStillRuns() throws Exception {
        // Without a plugin the order query still runs, finds T1 paid and succeeds.
        PluginManager.getInstance().registerPlugin(5, null);
        server.markPaid("T1");
        assertEquals(0, pay("6.00")[0]);
        assertEquals("T1", server.requests("order.query").get(0).get("trade_id"));
    }
}
