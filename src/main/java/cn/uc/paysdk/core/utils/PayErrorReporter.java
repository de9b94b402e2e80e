package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.core.status.PayStatus;
import cn.uc.paysdk.stats.StatsReporter;

/**
 * 支付错误上报
 */
public class PayErrorReporter {

    /**
     * 上报错误
     *
     * @param statId 打点的事件ID
     * @param status 返回的状态
     */
    public static void reportError(String statId, PayStatus status) {
        reportError(statId, status, false, 0);
    }

    /**
     * 上报错误
     *
     * @param statId
     * @param status
     */
    public static void reportError(String statId, PayStatus status, long consume) {
        reportError(statId, status, false, consume);
    }

    /**
     * 上报错误
     *
     * @param statId      打点的事件ID
     * @param status      返回的状态
     * @param isIgnoreNet 未使用
     */
    public static void reportError(String statId, PayStatus status,
                                   boolean isIgnoreNet) {
        reportError(statId, status, isIgnoreNet, 0);
    }

    /**
     * 上报错误
     *
     * @param statId      打点的事件ID
     * @param status      返回的状态
     * @param isIgnoreNet 未使用
     * @param consume     耗时统计
     */
    public static void reportError(String statId, PayStatus status,
                                   boolean isIgnoreNet, long consume) {
        // Null or successful statuses send nothing. isIgnoreNet does not change what is sent;
        // consume is passed on as given, 0 from the shorter overloads.
        if (status != null && !status.isSuccess()) {
            int code = status.getCode();
            String ext1 = "";
            // Each code maps to a category in ext1, e.g. code 5 sends "verify_sign_error".
            // Unlisted codes are still reported, with an empty ext1.
            switch (code) {
                case 2:
                case 3:
                case 4:
                case 7:
                    ext1 = "parse_error";
                    break;
                case 1:
                case 8:
                    ext1 = "no_network";
                    break;
                case 5:
                case 6:
                    ext1 = "verify_sign_error";
                    break;
                default:
                    break;
            }
            StatsReporter.report(statId, ext1, consume);
        }
    }

}
