/*
 * Names the secure_mode value sent with requests that carry no signature.
 */
package cn.uc.paysdk.common.security;

public class SecurityModes {
    /** secure_mode of a plain, unsigned request. */
    public static final String DEFAULT = "0";
}
