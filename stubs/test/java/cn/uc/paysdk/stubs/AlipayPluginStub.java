// Stand-in for the Alipay channel (plugin 5, billing), which is not rebuilt: it answers
// resultStatus 6001 (unpaid) unless a test's own call to setResultStatus sets another code.
package cn.uc.paysdk.stubs;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.Plugin;

public class AlipayPluginStub implements Plugin {
    private volatile String resultStatus = "6001";
    /** The pay_info of the last payment. */
    public volatile String payInfo;

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    @Override
    public Bundle invoke(Activity activity, Bundle request) {
        payInfo = request.getString("pay_info");
        Bundle result = new Bundle();
        result.putString("result", "resultStatus={" + resultStatus + "};memo={};result={" + payInfo + "}");
        return result;
    }

    @Override
    public String getVersion() {
        return "stub";
    }
}
