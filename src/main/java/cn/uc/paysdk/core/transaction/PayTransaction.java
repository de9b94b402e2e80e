/*
 * Base class for paying one order. Subclasses implement startPay, which reports through the given
 * callback, and cancel. They share the context and order fixed at construction.
 */
package cn.uc.paysdk.core.transaction;

import android.content.Context;

import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.model.callback.PayCallback;

/** One payment of an order. */
public abstract class PayTransaction {
    protected final Context context;
    protected final OrderInfo order;

    public PayTransaction(Context context, OrderInfo order) {
        this.context = context;
        this.order = order;
    }

    public abstract void startPay(PayCallback callback);

    public abstract void cancel();
}
