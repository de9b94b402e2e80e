/*
 * Maps the pay type codes that orders carry to named constants.
 */
package cn.uc.paysdk.core.model;

public enum PayType {
    OPERATOR_CHINA_MOBILE("101"),
    OPERATOR_CHINA_UNICOM("102"),
    OPERATOR_CHINA_TELECOM("103"),
    ALIPAY_201("201"),
    ALIPAY_202("202"),
    ALIPAY_207("207"),
    ALIPAY_BANK("203"),
    WECHAT("301"),
    NOW_WECHAT_SDK("302");

    private final String code;

    PayType(String code) {
        this.code = code;
    }

    /** The type with this code, null when there is none. */
    public static PayType fromCode(String code) {
        // Scans the nine values in order. A null code returns null because equals(null) is false,
        // and an unknown code such as "999" also returns null.
        for (PayType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
