/*
 * Drives a game's pay flow from start to finish under Robolectric. It points the SDK's static
 * settings at a local PayServerStub, registers an Alipay plugin under id 5 and a Now WeChat
 * handler under id 6, then runs an Alipay payment and an SMS payment in turn. Each PayCallback
 * result goes into a blocking queue and is printed after a wait of up to ten seconds, so a missing
 * callback prints null instead of hanging. SdkConfig must be filled before any transaction starts,
 * because Request reads its context and URL when it posts.
 */
package cn.uc.paysdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.common.Ut;
import cn.uc.paysdk.core.api.SmsPayment;
import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.model.callback.PayCallback;
import cn.uc.paysdk.core.request.PayChannelManager;
import cn.uc.paysdk.core.request.PluginManager;
import cn.uc.paysdk.core.transaction.AlipayTransaction;
import cn.uc.paysdk.core.transaction.HandlerController;
import cn.uc.paysdk.core.transaction.OperatorPayTransaction;
import cn.uc.paysdk.stubs.AlipayPluginStub;
import cn.uc.paysdk.stubs.NowWechatHandlerStub;
import cn.uc.paysdk.stubs.PayServerStub;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The example: a game integrating the SDK, with Robolectric as its Android host and the stand-ins
 * of stubs/ as the pay server and the channels. It asserts nothing; it prints each callback.
 * Run it with: mvn -q test -Dtest=IntegratingGame
 */
@RunWith(RobolectricTestRunner.class)
public class IntegratingGame {
    @Test
    public void play() throws Exception {
        PayServerStub server = new PayServerStub();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConfig.context = activity.getApplicationContext();
        SdkConfig.gameId = "1001";
        SdkConfig.payApiUrl = server.url();
        Ut.currentActivity = activity;
        AlipayPluginStub alipay = new AlipayPluginStub();
        PluginManager.getInstance().registerPlugin(5, alipay);
        PayChannelManager.getInstance().registerHandler(6, new NowWechatHandlerStub());
        new HandlerController().start(activity);

        // The queue lets the test wait, with a time limit, for a callback that comes from
        // whichever thread runs it.
        BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        PayCallback callback = (code, bundle) -> results.add("code " + code + ", bundle " + bundle);

        // The player pays with Alipay, and the pay server has the stand-in's first trade paid.
        alipay.setResultStatus("9000");
        server.markPaid("T1");
        new AlipayTransaction(activity, new OrderInfo("G1001", "P1", "6.00", "201", "level 3"), "201")
                .startPay(callback);
        System.out.println("Alipay: " + results.poll(10, TimeUnit.SECONDS));

        // The player pays by SMS; the phone sends it, and the server has order S1 paid.
        server.markPaid("S1");
        OperatorPayTransaction sms = new OperatorPayTransaction(activity,
                new OrderInfo("G1002", "P2", "2.00", "101", ""));
        // The SMS order id S1 matches the order marked paid above, and the SMS order id serves as
        // the trade id when the order is queried.
        sms.setSmsConfig(new SmsPayment.Config("S1", "20261215120000",
                Collections.singletonList(new SmsPayment.Item("10086", "PAY S1"))));
        sms.startPay(callback);
        ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
        // Polls every 20 ms until the shadow SmsManager has recorded a sent text, because the send
        // may come after startPay returns.
        while (phone.getLastSentTextMessageParams() == null) {
            Thread.sleep(20);
        }
        // Fires the message's sent PendingIntent with RESULT_OK, as the phone does after a
        // successful send.
        phone.getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);
        // Runs the work queued on the main looper, where Robolectric delivers the resulting
        // broadcast, before the test waits on the queue.
        shadowOf(getMainLooper()).idle();
        System.out.println("SMS: " + results.poll(10, TimeUnit.SECONDS));
        server.stop();
    }
}
