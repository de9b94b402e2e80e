/*
 * Starts a payment through the pay handler registered under id 6. The work is posted to
 * MainExecutor.handler, so the lookup and pay call run later on that handler's thread and
 * sendPayInfo returns at once.
 */
package cn.uc.paysdk.core.wechat;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.PayHandler;
import cn.uc.paysdk.core.request.PayChannelManager;
import cn.uc.paysdk.lib.thread.MainExecutor;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 描述：调起现在微信
 * <p/>
 */
public class WechatSdkPayLauncher {

    private static final String TAG = "NowWechatSDKPay";

    /**
     * 发送支付信息
     *
     * @param activity
     * @param payInfo
     */
    public static void sendPayInfo(final Activity activity, final String payInfo) {

        MainExecutor.handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // A missing handler or any exception is only logged, so the caller gets no
                    // failure signal.
                    PayHandler handler = PayChannelManager.getInstance().getHandler(6);
                    if (handler == null) {
                        Logs.e(TAG, "现在微信支付方式不存在!");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("pay_info", payInfo);
                    handler.pay(activity, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
