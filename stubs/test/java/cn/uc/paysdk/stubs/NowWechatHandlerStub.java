// Stand-in for the Now WeChat SDK channel (handler 6, billing), which is not rebuilt: it keeps the
// pay_info it was handed and pays nothing.
package cn.uc.paysdk.stubs;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.PayHandler;

public class NowWechatHandlerStub implements PayHandler {
    public volatile String payInfo;

    @Override
    public void pay(Activity activity, Bundle request) {
        payInfo = request.getString("pay_info");
    }
}
