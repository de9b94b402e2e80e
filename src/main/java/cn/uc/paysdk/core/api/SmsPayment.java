/*
 * Groups the SMS pay order that a game supplies. A Config holds the order id, the order time and
 * the messages to send, and each Item pairs a destination number with the message text. Both are
 * fixed once built, but the list is kept as it was passed, so changes the caller makes to it show
 * through.
 */
package cn.uc.paysdk.core.api;

import java.util.List;

/** The SMS pay order that the integrating game hands in. */
public class SmsPayment {
    public static class Config {
        private final String orderId;
        private final String orderTime;
        private final List<Item> smsList;

        public Config(String orderId, String orderTime, List<Item> smsList) {
            this.orderId = orderId;
            this.orderTime = orderTime;
            this.smsList = smsList;
        }

        public List<Item> getSmsList() {
            return smsList;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderTime() {
            return orderTime;
        }
    }

    public static class Item {
        private final String number;
        private final String content;

        public Item(String number, String content) {
            this.number = number;
            this.content = content;
        }

        public String getNumber() {
            return number;
        }

        public String getContent() {
            return content;
        }
    }
}
