/*
 * Runs OperatorPayTransaction's SMS payment against a shadowed SmsManager and the stub server.
 * Each test sets up trade S1 with two SMS and pays. It then fires the recorded sent PendingIntents
 * with chosen result codes and idles the main looper so SmsSender's receivers run. Method "1" asks
 * the server. Method "2" succeeds once both SMS are sent, and after a 12000 ms timeout with no
 * result it queries instead.
 */
package cn.uc.paysdk.core.transaction;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;

import cn.uc.paysdk.PayTestBase;
import cn.uc.paysdk.core.api.SmsPayment;
import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.service.report.config.DeliveryConfig;
import cn.uc.paysdk.core.utils.Reflect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/* SmsManager's default instance takes the shadow of the sandbox it is first made in; a package of
 * its own to instrument gives this class a sandbox of its own, where that shadow is Sms. */
@Config(shadows = OperatorPayTransactionTest.Sms.class, instrumentedPackages = "cn.uc.paysdk.sms")
public class OperatorPayTransactionTest extends PayTestBase {
    /**
     * Number and text in turn for the two SMS. This is the order in which the shadow records them
     * and the failure bundle returns them.
     */
    private static final List<String> SMS = Arrays.asList("10086", "PAY 1", "10010", "PAY 2");
    /**
     * A non-OK result code, so the send counts as failed.
     */
    private static final int FAILED = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
    private OperatorPayTransaction tx;

    /** Keeps every SMS. The second send returns only when the gate opens, so sent results can come
     *  back before the job goes on, as they may on a phone. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        /**
         * Static, so setUpSms clears them before each test.
         */
        static final List<String> texts = new CopyOnWriteArrayList<String>();
        static final List<PendingIntent> sent = new CopyOnWriteArrayList<PendingIntent>();
        static volatile CountDownLatch gate;

        @Implementation
        protected void sendTextMessage(String to, String from, String text, PendingIntent sentIntent,
                PendingIntent delivered) {
            texts.addAll(Arrays.asList(to, text));
            sent.add(sentIntent);
            try {
                // The second send waits until the gate opens or 10 s pass; other sends wait 0 s
                // and return at once. sent is filled before the wait, so its size reads 2 while
                // the job is held.
                gate.await(sent.size() == 2 ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
    }

    @Before
    public void setUpSms() {
        Sms.texts.clear();
        Sms.sent.clear();
        // Each test gets a fresh closed gate; resetSms opens the old one.
        Sms.gate = new CountDownLatch(1);
        tx = new OperatorPayTransaction(activity, new OrderInfo("G1", "P1", "6.00", "301", "extra 1"));
        tx.setSmsConfig(new SmsPayment.Config("S1", "20240101120000", Arrays.asList(
                new SmsPayment.Item(SMS.get(0), SMS.get(1)), new SmsPayment.Item(SMS.get(2), SMS.get(3)))));
    }

    @After
    public void resetSms() {
        // DeliveryConfig is static, so the method goes back to "1" for the next test. Opening the
        // gate frees a send that is still held.
        DeliveryConfig.setDeliveryMethod("1");
        Sms.gate.countDown();
    }

    private Results pay() throws InterruptedException {
        Results results = new Results();
        tx.startPay(results);
        // Returns while the second send is still held at the gate, with both PendingIntents
        // recorded.
        waitFor(() -> Sms.sent.size() == 2);
        return results;
    }

    /** SMS i's sent result comes back. */
    private void sent(int i, int resultCode) throws Exception {
        // PendingIntent.send with a result code delivers the sent broadcast. Idling the main
        // looper then runs the receiver.
        Sms.sent.get(i).send(activity, resultCode, null);
        shadowOf(getMainLooper()).idle();
    }

    /** The 12000 ms timeout's looper thread has ended. */
    private void timeoutThreadEnds() throws Exception {
        // The timeout handler runs on its own looper thread, and the join waits up to 5 s for it.
        Thread thread = Reflect.<Handler>getField(tx, "timeoutHandler").getLooper().getThread();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    /** Lets the job go on: the timeout's thread ends with the result, and no callback follows. */
    private void noSecondCallback(Results results) throws Exception {
        // Opening the gate lets the job pass the second send, where a second callback could arise.
        Sms.gate.countDown();
        timeoutThreadEnds();
        Thread.sleep(500);
        assertTrue(results.isEmpty());
    }

    @Test
    public void sentSmsArePaidWhenTheServerHasTheOrder() throws Exception {
        server.markPaid("S1");
        Results results = pay();
        assertEquals(SMS, Sms.texts);
        sent(0, Activity.RESULT_OK);
        sent(1, Activity.RESULT_OK);
        // The 0 comes from the server's query for S1, which is marked paid.
        assertEquals(0, results.take()[0]);
        assertEquals("S1", server.requests("order.query").get(0).get("trade_id"));
    }

    @Test
    public void sentSmsAreUnpaidWhileTheServerHasNotTheOrder() throws Exception {
        Results results = pay();
        sent(0, Activity.RESULT_OK);
        sent(1, Activity.RESULT_OK);
        // S1 is not marked paid, so the query answers unpaid and the code is 1.
        assertEquals(1, results.take()[0]);
    }

    @Test
    public void deliveryTwoPaysWhenBothAreSentAndReportsTheOrder() throws Exception {
        DeliveryConfig.setDeliveryMethod("2");
        Results results = pay();
        sent(0, Activity.RESULT_OK);
        // One sent SMS is not enough under method 2.
        assertTrue(results.isEmpty());
        sent(1, Activity.RESULT_OK);
        // It succeeds although S1 is not paid on the server, since method 2 does not query.
        assertEquals(0, results.take()[0]);
        waitFor(() -> server.requests("order.report").size() == 1);
        // The report holds one item whose fields mirror the order and trade, with result_code 00.
        JSONArray items = new JSONArray(server.requests("order.report").get(0).get("items"));
        assertEquals(1, items.length());
        JSONObject item = items.getJSONObject(0);
        String[] fields = {"result_code", "00", "trade_id", "S1", "order_id", "G1", "amount", "6.00",
                "pay_type", "301", "product_id", "P1", "extra", "extra 1"};
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i + 1], item.getString(fields[i]));
        }
        // report_time has 14 digits, matching a yyyyMMddHHmmss stamp.
        assertTrue(item.getString("report_time").matches("\\d{14}"));
        noSecondCallback(results);
    }

    @Test
    public void deliveryTwoQueriesWhenNoSentResultComesWithinTheTimeout() throws Exception {
        DeliveryConfig.setDeliveryMethod("2");
        server.markPaid("S1");
        Results results = pay();
        Sms.gate.countDown();
        Handler timeout = Reflect.getField(tx, "timeoutHandler");
        // Idling the timeout looper for 13 s passes 12000 ms with no sent result. The job then
        // queries and finds S1 paid.
        shadowOf(timeout.getLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(0, results.take()[0]);
        timeoutThreadEnds();
    }

    @Test
    public void aFailedSendReturnsTheSmsOnceAndStopsTheTimeout() throws Exception {
        DeliveryConfig.setDeliveryMethod("2");
        Results results = pay();
        sent(0, FAILED);
        sent(1, FAILED);
        Object[] result = results.take();
        // Two failed sends give one callback with code 2 and the SMS back, numbers and texts in
        // turn.
        assertEquals(2, result[0]);
        assertEquals(SMS, ((Bundle) result[1]).getStringArrayList("sms"));
        noSecondCallback(results);
    }

    @Test
    public void anEmptySmsListFailsAtOnceAndSendsNothing() throws Exception {
        tx.setSmsConfig(new SmsPayment.Config("S1", "20240101120000", new ArrayList<SmsPayment.Item>()));
        Results results = new Results();
        tx.startPay(results);
        // The failure arrives before startPay returns.
        assertFalse(results.isEmpty());
        assertEquals(1, results.take()[0]);
        assertTrue(Sms.texts.isEmpty());
    }

    @Test
    public void cancelledSendersCallBackNoMore() throws Exception {
        Results results = pay();
        // cancel reaches the senders, so their receivers stay silent even for failures.
        tx.cancel();
        sent(0, FAILED);
        sent(1, FAILED);
        assertTrue(results.isEmpty());
    }
}
