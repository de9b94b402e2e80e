/*
 * Collects report items for StatusReporter, which puts the JSON of every item into one array. Each
 * Item builds its JSONObject as its setters are called, under the key names the report service
 * reads.
 */
package cn.uc.paysdk.core.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A report of orders' status to the pay server. */
public class OrderStatusReport {
    private final List<Item> items;

    /** Null starts an empty report. */
    public OrderStatusReport(List<Item> items) {
        // A list passed in is used as it is, not copied. addItem therefore writes into the
        // caller's list, which must allow add; Collections.emptyList() would throw.
        this.items = items == null ? new ArrayList<Item>() : items;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        /** The fields under the names the report service reads; a null field is left out. */
        public final JSONObject json = new JSONObject();

        private void set(String key, String value) {
            try {
                // JSONObject.put with a null value removes the key, and that is how a null field
                // gets left out.
                json.put(key, value);
            } catch (JSONException e) {
                // The keys are fixed, non-null names, so put has nothing here to reject.
                e.printStackTrace();
            }
        }

        public void setResultCode(String resultCode) {
            set("result_code", resultCode);
        }

        public void setReportTime(String reportTime) {
            set("report_time", reportTime);
        }

        public void setTradeId(String tradeId) {
            set("trade_id", tradeId);
        }

        public void setOrderId(String orderId) {
            set("order_id", orderId);
        }

        public void setAmount(String amount) {
            set("amount", amount);
        }

        public void setPayType(String payType) {
            set("pay_type", payType);
        }

        public void setProductId(String productId) {
            set("product_id", productId);
        }

        public void setExtra(String extra) {
            set("extra", extra);
        }
    }
}
