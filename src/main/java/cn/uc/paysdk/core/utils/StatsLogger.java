/*
 * Builds statistics log lines as key=value pairs joined by & and passes them to Logs.aPP, but only
 * when the shared business id is "PP"; for any other id logEvent does nothing. Each line appends
 * the product id, an encoded device uuid, the log type, IP, device id and app version to the
 * caller's parameters. getPayTypeCode gives pay types a numeric code for such reports.
 */
package cn.uc.paysdk.core.utils;

import android.text.TextUtils;

import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.common.codec.DataCodec;
import cn.uc.paysdk.common.device.DeviceInfo;
import cn.uc.paysdk.common.device.NetworkInfo;
import cn.uc.paysdk.core.model.PayType;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.AppInfo;

public class StatsLogger {

    private static final String BIZ_PP = "PP";
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;

    /**
     * 获取支付方式对应的code
     *
     * @param payType
     * @return
     */
    public static int getPayTypeCode(PayType payType) {
        int payTypeCode = 0;
        if (payType != null) {
            switch (payType) {
                case OPERATOR_CHINA_MOBILE:
                    payTypeCode = 1;
                    break;
                case OPERATOR_CHINA_UNICOM:
                    payTypeCode = 2;
                    break;
                case OPERATOR_CHINA_TELECOM:
                    payTypeCode = 3;
                    break;
                case ALIPAY_201:
                case ALIPAY_202:
                case ALIPAY_207:
                    payTypeCode = 4;
                    break;
                case ALIPAY_BANK:
                    payTypeCode = 5;
                    break;
                case WECHAT:
                    payTypeCode = 6;
                    break;
                case NOW_WECHAT_SDK:
                    payTypeCode = 11;
                    break;
                default:
                    break;
            }
        }
        return payTypeCode;
    }

    /**
     * 获取自定义的uuid
     *
     * @return
     */
    private static String getUuid() {
        String uuid = "";
        try {
            uuid = DataCodec.encode(SdkConfig.keyHead + SdkConfig.keyMid
                    + DeviceInfo.getDeviceId(SdkConfig.context)
                    + SdkConfig.keyTail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * 记录事件
     *
     * @param moduleName
     * @param eventName
     * @param eventParams
     */
    public static void logEvent(String moduleName, String eventName, String eventParams) {
        logEvent(moduleName, eventName, eventParams, "event");
    }

    /**
     * 记录事件
     *
     * @param moduleName
     * @param eventName
     * @param eventParams
     */
    public static void logEvent(String moduleName, String eventName, String eventParams, String logType) {
        if (BIZ_PP.equals(IShareVarsOperater.getGAME_BIZ_ID())) {
            StringBuilder builder = new StringBuilder();
            builder.append(eventParams);
            appendParam(builder, "productid", "2007", !TextUtils.isEmpty(eventParams));
            appendParam(builder, "uuid", getUuid());
            appendParam(builder, "logtype", logType);
            appendParam(builder, "ip", NetworkInfo.getIp());
            appendParam(builder, "sn", DeviceInfo.getDeviceId(SdkConfig.context));
            appendParam(builder, "gm_ver_name", AppInfo.getVersionName(SdkConfig.context));
            appendParam(builder, "gm_ver_code", AppInfo.getVersionCode(SdkConfig.context));

            Logs.aPP(moduleName, eventName, builder.toString());
        }
    }

    private static void appendParam(StringBuilder builder, String key,
                                    String value) {
        appendParam(builder, key, value, true);
    }

    /**
     * A pair with an empty key or value is skipped entirely, so missing device data only shortens
     * the line.
     */
    private static void appendParam(StringBuilder builder, String key,
                                    String value, boolean hasParams) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (hasParams) {
                builder.append("&");
            }
            builder.append(key).append("=").append(value);
        }
    }

    /**
     * Same as logEvent, but tagged with logtype click instead of event.
     */
    public static void logClick(String moduleName, String eventName, String eventParams) {
        logEvent(moduleName, eventName, eventParams, "click");
    }
}
