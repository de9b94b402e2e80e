/*
 * Robolectric tests for the shared utilities. They cover copying an asset to a file, the event and
 * error records written to the log, and reflective calls. The log-based tests read their results
 * back from ShadowLog through records, so they check the exact message text, including field
 * order.
 */
package cn.uc.paysdk.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import cn.uc.paysdk.PayTestBase;
import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.common.device.NetworkInfo;
import cn.uc.paysdk.core.status.PayStatus;
import cn.uc.paysdk.core.ui.ViewUtils;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UtilsTest extends PayTestBase {
    /** The records of tag that start with start, each on a line. */
    private static String records(String tag, String start) {
        StringBuilder records = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // An empty start matches every message, so records("tag", "") returns the whole log
            // for that tag.
            records.append(item.msg.startsWith(start) ? item.msg + "\n" : "");
        }
        return records.toString();
    }

    @Test
    public void assetIsCopiedIntoANewFolder() throws Exception {
        // The new/dir folders do not exist in the cache dir beforehand, so the copy must create
        // them.
        File target = new File(activity.getCacheDir(), "new/dir/banner.png");
        assertTrue(AssetsReleaseUtil.copyAssetToFile("paysdk/images/banner.png", target.getPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/paysdk/images/banner.png")),
                Files.readAllBytes(target.toPath()));
        // A missing asset makes the copy return false instead of throwing.
        assertFalse(AssetsReleaseUtil.copyAssetToFile("paysdk/images/none.png", target.getPath()));
    }

    @Test
    public void ppEventIsLoggedWithItsParametersInOrder() {
        // With the biz id set to PP, events are logged under the tag "PP." plus the category, here
        // PP.pay.
        IShareVarsOperater.setGAME_BIZ_ID("PP");
        // The key parts and the device id are fixed so that the uuid in the expected record stays
        // the same on every run.
        SdkConfig.keyHead = "h";
        SdkConfig.keyMid = "m";
        SdkConfig.keyTail = "t";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        app.versionName = "2.1";
        app.versionCode = 3;
        StatsLogger.logEvent("pay", "open", "a=1");
        // Empty params add no leading "&", so the record starts straight with productid.
        StatsLogger.logEvent("pay", "open", "");
        String ip = NetworkInfo.getIp();
        // The ip field appears only when NetworkInfo reports a non-empty address, so the expected
        // text follows the host.
        String rest = "productid=2007&uuid=aG1kZXYxdA==&logtype=event" + (ip.isEmpty() ? "" : "&ip=" + ip)
                + "&sn=dev1&gm_ver_name=2.1&gm_ver_code=3\n";
        assertEquals("open: a=1&" + rest + "open: " + rest, records("PP.pay", ""));
        // Once the biz id is UC, the event leaves no record under the PP tag.
        IShareVarsOperater.setGAME_BIZ_ID("UC");
        StatsLogger.logEvent("other", "open", "a=1");
        assertEquals("", records("PP.other", ""));
    }

    @Test
    public void payErrorsAreReportedWithTheirCategory() {
        // Codes 0 to 9 plus a null status are reported. In the expected log, 1 and 8 map to
        // no_network, 2, 3, 4 and 7 to parse_error, 5 and 6 to verify_sign_error, and 9 to an
        // empty ext1. Code 0 and the null status leave no record at all.
        for (int code = 0; code < 10; code++) {
            PayErrorReporter.reportError("err" + code, new PayStatus(code));
        }
        PayErrorReporter.reportError("err", null);
        assertEquals("err1: ext1=no_network&time=0\nerr2: ext1=parse_error&time=0\nerr3: ext1=parse_error&time=0\n"
                + "err4: ext1=parse_error&time=0\nerr5: ext1=verify_sign_error&time=0\n"
                + "err6: ext1=verify_sign_error&time=0\nerr7: ext1=parse_error&time=0\nerr8: ext1=no_network&time=0\n"
                + "err9: ext1=&time=0\n", records("StatsReporter", "err"));
    }

    @Test
    public void reflectFindsPrimitiveParametersFromBoxedArguments() {
        ViewUtils.scaleFactor = 2f;
        // A boxed Integer 100 still resolves to scale's int parameter, and a factor of 2 gives
        // 200.
        assertEquals(200, Reflect.invokeStatic(ViewUtils.class, "scale", 100));
        PayStatus status = Reflect.newInstance(PayStatus.class, 5);
        // The name that does not exist is passed over, and the value of code, 5, is returned.
        assertEquals(Integer.valueOf(5), Reflect.getField(status, "missing", "code"));
    }
}
