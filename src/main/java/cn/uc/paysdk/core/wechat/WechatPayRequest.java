/*
 * Holds the fields of a WeChat pay request as public strings and serializes them into a JSONObject
 * under the KEY_ constants.
 */
package cn.uc.paysdk.core.wechat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：微信支付请求参数
 * <p/>
 */
public class WechatPayRequest {

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PARTNER_ID = "partner_id";
    public static final String KEY_PACKAGE_VALUE = "package_value";
    public static final String KEY_PREPAY_ID = "prepay_id";
    public static final String KEY_NONCE_STR = "nonce_str";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SIGN = "sign";

    public String appId; // 应用APPID
    public String partnerId; // 商户号
    public String packageValue;
    public String prepayId; // 支付交易会话ID
    public String nonceStr; // 随机字符串
    public String timestamp; // 时间戳
    public String sign; // 签名

    /**
     * Returns null for a null request. org.json's put removes a key whose value is null, so unset
     * fields are absent from the JSON rather than stored as null. A JSONException is printed, and
     * the partly filled object is still returned.
     */
    public static JSONObject toJson(WechatPayRequest request) {
        JSONObject reqJsonObject = null;
        if (request != null) {
            reqJsonObject = new JSONObject();
            try {
                reqJsonObject.put(KEY_APP_ID, request.appId);
                reqJsonObject.put(KEY_PARTNER_ID, request.partnerId);
                reqJsonObject.put(KEY_PACKAGE_VALUE, request.packageValue);
                reqJsonObject.put(KEY_PREPAY_ID, request.prepayId);
                reqJsonObject.put(KEY_NONCE_STR, request.nonceStr);
                reqJsonObject.put(KEY_TIMESTAMP, request.timestamp);
                reqJsonObject.put(KEY_SIGN, request.sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return reqJsonObject;
    }
}
