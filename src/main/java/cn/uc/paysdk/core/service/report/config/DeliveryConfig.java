/*
 * Keeps the SMS delivery method as one process-wide static that reads "1" until set. Each set
 * replaces it for every later reader, tests included.
 */
package cn.uc.paysdk.core.service.report.config;

/**
 * How SMS payments are delivered: "2" reports success as soon as every SMS is sent; any other
 * method asks the pay server.
 */
public class DeliveryConfig {
    private static String deliveryMethod = "1";

    public static String getDeliveryMethod() {
        return deliveryMethod;
    }

    public static void setDeliveryMethod(String method) {
        deliveryMethod = method;
    }
}
