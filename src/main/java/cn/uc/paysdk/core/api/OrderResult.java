/*
 * Carries the outcome of creating an order and is built only inside its package, by OrderClient.
 * Code 0 means the order was created, with the data as the server sent it; that data can still be
 * null when the answer had no data object.
 */
package cn.uc.paysdk.core.api;

import org.json.JSONObject;

/** What creating an order gave: its data, or null with the failure's code and message. */
public class OrderResult {
    private final int code;
    private final String message;
    private final JSONObject data;

    OrderResult(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** trade_id, order_time and pay_info of the created order. */
    public JSONObject getData() {
        return data;
    }
}
