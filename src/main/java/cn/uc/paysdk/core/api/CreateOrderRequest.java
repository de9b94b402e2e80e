/*
 * Builds an order.create request from the game's order and a pay type, for OrderClient to execute.
 */
package cn.uc.paysdk.core.api;

import android.os.Bundle;

import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.net.Request;

/** The order-create request of an order paid with payType. */
public class CreateOrderRequest extends Request {
    public CreateOrderRequest(OrderInfo order, String payType) {
        // These values are added after HttpCommon's base parameters, so any key here replaces a
        // base parameter of the same name.
        super(CREATE_ORDER, values(order, payType));
    }

    private static Bundle values(OrderInfo order, String payType) {
        Bundle values = new Bundle();
        values.putString("order_id", order.getOrderId());
        values.putString("product_id", order.getProductId());
        values.putString("amount", order.getAmount());
        // The payType argument is sent, not the order's own payType, so a caller can pay with a
        // type other than the one the order holds.
        values.putString("pay_type", payType);
        values.putString("extra", order.getExtra());
        return values;
    }
}
