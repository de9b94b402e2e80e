/*
 * Builds the common request parameters for the pay API and posts order data to
 * SdkConfig.payApiUrl, turning the reply into a true or false sync result. buildBaseParams returns
 * a fresh map on each call with service, version, game, security mode and business id entries, so
 * callers may add entries to it. Each sync outcome is logged together with the order id.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.common.net.HttpRequester;
import cn.uc.paysdk.common.security.SecurityModes;
import cn.uc.paysdk.core.model.PayResult;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class HttpCommon {

    private static final String TAG = "HttpCommon";
    private static final String VERSION = "1.0";

    /**
     * 构建基本参数
     *
     * @param service
     * @return
     */
    public static HashMap<String, String> buildBaseParams(String service) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service", service);
        params.put("version", VERSION);
        params.put("game_id", SdkConfig.gameId);
        params.put("secure_mode", SecurityModes.DEFAULT);
        params.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
        return params;
    }

    /**
     * Returns true when the UTF-8 reply has status "ok" in any letter case, or when an SDKError
     * with code 4108 is caught. An empty reply, any other status, or any other exception gives
     * false. oid is used only in log lines.
     */
    public static boolean syncOrder(HashMap<String, String> params, String oid) {

        try {

            HttpRequester requester = new HttpRequester(SdkConfig.context);
            byte[] bytes = requester.post(SdkConfig.payApiUrl, params);
            if (bytes == null || bytes.length == 0) {
                Logs.a(TAG, "SyncResult", "oid=" + oid + "&rs=Fail&desc=Fail For Network Error");
                return false;
            }
            String response = new String(bytes, "UTF-8");
            PayResult payResult = PayResult.parse(response);
            Logs.d(TAG, "运营商sdk支付订单同步服务器成功" + payResult.getStatus());
            // A status other than ok leaves the try block and reaches the final return false.
            if (payResult.getStatus().equalsIgnoreCase("ok")) {
                Logs.a(TAG, "SyncResult", "oid=" + oid + "&rs=Succ&desc=Sync Success");
                return true;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logs.a(TAG, "SyncResult", "oid=" + oid
                    + "&rs=Fail&desc=Sync Fail For:Unsupport Encoding");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logs.a(TAG, "SyncResult", "oid=" + oid
                    + "&rs=Fail&desc=Sync Fail For:Network Occur Error");
        } catch (IOException e) {
            e.printStackTrace();
            Logs.a(TAG, "SyncResult", "oid=" + oid
                    + "&rs=Fail&desc=Sync Fail For:IOException");
        } catch (SDKError e) {
            if (e.getCode() == 4108) {
                Logs.d(TAG, "SyncResult: oid=" + oid
                        + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
                return true;
            } else {
                Logs.a(TAG, "SyncResult", "oid=" + oid
                        + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
                return false;
            }

        } catch (Exception e) {
            Logs.a(TAG, "SyncResult", "oid=" + oid
                    + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return false;
    }
}
