/*
 * Maps numeric service ids to Request objects.
 */
package cn.uc.paysdk.core.net;

import android.os.Bundle;

public class RequestFactory {
    /** Request ids 1 to 4, in this order. */
    private static final String[] SERVICES = {Request.CREATE_ORDER, Request.REPORT_STATUS,
            Request.QUERY_ORDER, Request.SYNC_ORDER};

    /** The request of service id with the bundle's values, null for an unknown id. */
    public static Request create(int id, Bundle values) {
        // Ids run from 1 to 4. For example, create(3, b) gives an order.query request, and 0 or 5
        // gives null.
        if (id < 1 || id > SERVICES.length) {
            return null;
        }
        return new Request(SERVICES[id - 1], values);
    }
}
