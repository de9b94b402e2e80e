/*
 * Tests ApiServiceManager, which runs numbered requests against the pay server and answers
 * listeners on its own handler thread. Each test resets the singleton through reflection.
 * holdServer keeps the stub busy so requests pile up. Heard records which thread called back and
 * what it said.
 */
package cn.uc.paysdk.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;

import cn.uc.paysdk.PayTestBase;
import cn.uc.paysdk.core.net.Request;
import cn.uc.paysdk.core.net.RequestFactory;
import cn.uc.paysdk.core.utils.Reflect;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class ApiServiceManagerTest extends PayTestBase {
    private ApiServiceManager manager;

    /** A new manager with its own handler thread: release() quits the old one. */
    @Before
    public void newManager() throws Exception {
        // Clearing the private static instance makes getInstance build a new manager for this
        // test.
        Field instance = ApiServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = ApiServiceManager.getInstance();
    }

    /** Holds the stand-in until closed: its one dispatcher thread waits for this request's body. */
    private Socket holdServer() throws Exception {
        URL url = new URL(server.url());
        Socket hold = new Socket(url.getHost(), url.getPort());
        // Sends Expect: 100-continue and a one-byte length but never writes the byte. The hold
        // lasts until the socket closes.
        hold.getOutputStream().write(
                "POST /api HTTP/1.1\r\nContent-Length: 1\r\nExpect: 100-continue\r\n\r\n".getBytes());
        hold.getInputStream().read(); // 100 Continue: the stand-in is in this request
        return hold;
    }

    private static Bundle trade(String tradeId) {
        Bundle values = new Bundle();
        values.putString("trade_id", tradeId);
        return values;
    }

    @Test
    public void requestCarriesBaseParamsAndAnswersOnHandlerThread() throws Exception {
        IShareVarsOperater.setGAME_BIZ_ID("PP");
        Heard heard = new Heard();
        // Request id 3 is an order query. Its answer arrives on the thread named handler_thread,
        // not the test's thread.
        manager.sendRequest(3, trade("T5"), heard);
        assertEquals("handler_thread ok {\"status\":\"ok\",\"code\":0,\"message\":\"\","
                + "\"data\":{\"trade_id\":\"T5\",\"paid\":false}}", heard.take());
        // A TreeMap sorts the keys, so the string is stable. The base params biz_id, game_id,
        // secure_mode, service and version join trade_id, and biz_id takes the value set above.
        assertEquals("{biz_id=PP, game_id=1001, secure_mode=0, service=order.query, trade_id=T5,"
                + " version=1.0}", new TreeMap<>(server.requests("order.query").get(0)).toString());
        Bundle free = new Bundle();
        free.putString("amount", "0");
        // Id 1 with amount "0" is refused. The refusal comes through onError on handler_thread,
        // with its text as statusDesc.
        manager.sendRequest(1, free, heard);
        assertEquals("handler_thread error amount must be a positive number", heard.take());
    }

    @Test
    public void sameRequestInFlightRunsOnceAndUnregisteredListenerHearsNothing() throws Exception {
        Heard first = new Heard();
        Heard second = new Heard();
        Heard gone = new Heard();
        // While the stub is held, three equal requests and one unregistration happen. Closing the
        // socket lets the query through.
        try (Socket hold = holdServer()) {
            manager.sendRequest(3, trade("T6"), first);
            manager.sendRequest(3, trade("T6"), second);
            manager.sendRequest(3, trade("T6"), gone);
            manager.unregisterListener(gone);
        }
        assertTrue(first.take().contains("T6"));
        assertTrue(second.take().contains("T6"));
        Thread.sleep(300);
        // Equal requests in flight share one server call, and both remaining listeners get its
        // answer.
        assertEquals(1, server.requests("order.query").size());
        // After the takes, no listener got a second call and gone got none.
        assertEquals(0, first.calls.size() + second.calls.size() + gone.calls.size());
    }

    @Test
    public void unknownIdIsRejected() {
        // Ids 0 and 5 are rejected at once, while ids 1 and 3 above are accepted.
        assertThrows(IllegalArgumentException.class, () -> manager.sendRequest(0, null, new Heard()));
        assertThrows(IllegalArgumentException.class, () -> manager.sendRequest(5, null, new Heard()));
    }

    @Test
    public void releaseDropsResultsStillQueuedAndEndsItsThread() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch free = new CountDownLatch(1);
        // This listener blocks the handler thread in onSuccess until free opens, so later results
        // can only queue behind it.
        manager.sendRequest(3, trade("T7"), new Heard() {
            @Override
            public void onSuccess(Request request, String data) {
                busy.countDown();
                try {
                    free.await();
                } catch (InterruptedException e) {
                }
            }
        });
        assertTrue(busy.await(10, TimeUnit.SECONDS));
        Heard queued = new Heard();
        manager.sendRequest(3, trade("T8"), queued);
        // Finds T8's handler with a fresh but equal Request, so the map matches requests by value.
        // Waiting for message 1 shows T8's result is queued.
        Map<Request, Handler> handlers = Reflect.getField(manager, "handlers");
        Handler handler = handlers.get(RequestFactory.create(3, trade("T8")));
        waitFor(() -> handler.hasMessages(1));
        // Released while that message still waits. Unblocking afterwards must not deliver it.
        manager.release();
        free.countDown();
        Thread.sleep(300);
        assertEquals(0, queued.calls.size());
        Thread thread = Reflect.getField(manager, "handlerThread");
        thread.join(5000);
        assertFalse(thread.isAlive());
        Heard after = new Heard();
        // getInstance after release builds a manager that still serves requests.
        ApiServiceManager.getInstance().sendRequest(3, trade("T9"), after);
        assertTrue(after.take().contains("T9"));
    }

    /** Keeps each call as "thread ok body" or "thread error statusDesc". */
    private static class Heard implements ApiServiceManager.RequestListener {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

        @Override
        public void onSuccess(Request request, String data) {
            // The thread name lets the tests check where callbacks run.
            calls.add(Thread.currentThread().getName() + " ok " + data);
        }

        @Override
        public void onError(Request request, String error, int errorCode, int statusCode, String statusDesc) {
            calls.add(Thread.currentThread().getName() + " error " + statusDesc);
        }

        String take() throws InterruptedException {
            String call = calls.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback", call);
            return call;
        }
    }
}
