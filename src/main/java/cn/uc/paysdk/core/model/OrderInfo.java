/*
 * Holds the game's order as five fields fixed at construction plus one mutable trade id, which
 * stays null until setTradeId fills it.
 */
package cn.uc.paysdk.core.model;

/** The integrating game's order. */
public class OrderInfo {
    private final String orderId;
    private final String productId;
    private final String amount;
    /**
     * Kept with the order; CreateOrderRequest sends its own payType argument instead.
     */
    private final String payType;
    private final String extra;
    private String tradeId;

    public OrderInfo(String orderId, String productId, String amount, String payType, String extra) {
        this.orderId = orderId;
        this.productId = productId;
        this.amount = amount;
        this.payType = payType;
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayType() {
        return payType;
    }

    public String getExtra() {
        return extra;
    }

    /** The pay server's id for this order, once it is created. */
    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }
}
