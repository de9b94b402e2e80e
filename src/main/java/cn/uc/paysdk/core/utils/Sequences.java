package cn.uc.paysdk.core.utils;

/**
 * 描述：事件定义
 *
 */
public class Sequences {
    /** 支付事件 */
    public static final String PAY_SEQUENCE = "PaySequence";
    /** 初始化事件 */
    public static final String INIT_SEQUENCE = "InitSequence";
}
