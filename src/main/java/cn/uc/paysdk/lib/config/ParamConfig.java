/*
 * Holds a process-wide mutable setting as a public static field that starts empty.
 */
package cn.uc.paysdk.lib.config;

public class ParamConfig {
    /** The reduced amount the integrating game sets; it goes into the order records. */
    public static String reduceAmount = "";
}
