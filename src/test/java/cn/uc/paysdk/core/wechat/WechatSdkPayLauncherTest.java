/*
 * Tests that pay info handed to WechatSdkPayLauncher reaches the pay handler registered under id 6
 * on the main looper, and that WechatPayRequest serializes to JSON with snake_case keys.
 */
package cn.uc.paysdk.core.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.paysdk.PayTestBase;
import cn.uc.paysdk.core.request.PayChannelManager;
import cn.uc.paysdk.stubs.NowWechatHandlerStub;

import org.junit.Test;

public class WechatSdkPayLauncherTest extends PayTestBase {
    @Test
    public void payInfoReachesNowWechatOnTheMainLooper() {
        NowWechatHandlerStub nowWechat = new NowWechatHandlerStub();
        // Registers the stub under id 6, the id the launcher looks up.
        PayChannelManager.getInstance().registerHandler(6, nowWechat);
        WechatSdkPayLauncher.sendPayInfo(activity, "trade_id=T1");
        // Delivery is posted to the main looper, so it must be idled before payInfo can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("trade_id=T1", nowWechat.payInfo);
        // After id 6 is cleared, T2 has no handler to go to, and the stub keeps T1.
        PayChannelManager.getInstance().registerHandler(6, null);
        WechatSdkPayLauncher.sendPayInfo(activity, "trade_id=T2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("trade_id=T1", nowWechat.payInfo);
    }

    @Test
    public void toJsonUsesTheKeyNamesAndLeavesNullsOut() {
        WechatPayRequest request = new WechatPayRequest();
        request.appId = "wx1";
        request.partnerId = "p1";
        request.packageValue = "Sign=WXPay";
        request.prepayId = "pre1";
        request.nonceStr = "n1";
        request.timestamp = "1700000000";
        assertEquals("{\"app_id\":\"wx1\",\"partner_id\":\"p1\",\"package_value\":\"Sign=WXPay\","
                + "\"prepay_id\":\"pre1\",\"nonce_str\":\"n1\",\"timestamp\":\"1700000000\"}",
                WechatPayRequest.toJson(request).toString());
        // A null request gives null, not an empty object.
        assertNull(WechatPayRequest.toJson(null));
    }
}
