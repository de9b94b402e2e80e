/*
 * Base of the SDK's Robolectric tests. Before each test it starts a fresh PayServerStub and points
 * SdkConfig at the app context, game id 1001 and the stub's URL. It also makes a set-up activity
 * the current one, and stops the stub after the test. waitFor and column let tests poll background
 * work and read the order database. Results collects pay callbacks in arrival order.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.common.Ut;
import cn.uc.paysdk.core.model.callback.PayCallback;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.stubs.PayServerStub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sets the SDK up as an integrating game does, against the pay-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
    protected PayServerStub server;
    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        // Made first, because payApiUrl below is read from it.
        server = new PayServerStub();
        // DaoFactory reopens its helper whenever this object differs from the one it last saw.
        SdkConfig.context = RuntimeEnvironment.getApplication();
        SdkConfig.gameId = "1001";
        SdkConfig.payApiUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ut.currentActivity = activity;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s. Past the deadline the assertion fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The first column of each row that sql selects from the order database. */
    protected static String column(String sql, String... args) {
        StringBuilder values = new StringBuilder();
        try (Cursor cursor = DaoFactory.getOrderDB().openDatabase(0).rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Joins values with commas and no leading comma. Rows T1 and T2 give "T1,T2", and
                // no rows give "". A null cell appends "null".
                values.append(values.length() == 0 ? "" : ",").append(cursor.getString(0));
            }
        }
        return values.toString();
    }

    /** A PayCallback that keeps each result for the test to take. */
    public static class Results implements PayCallback {
        /**
         * A thread-safe queue, so callbacks from any thread and the test's take() can meet.
         */
        private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onResult(int resultCode, Bundle data) {
            results.add(new Object[] {resultCode, data});
        }

        /** The next result as {code, bundle}, failing after ten seconds. */
        public Object[] take() throws InterruptedException {
            Object[] result = results.poll(10, TimeUnit.SECONDS);
            assertTrue("no callback", result != null);
            return result;
        }

        public boolean isEmpty() {
            return results.isEmpty();
        }
    }
}
