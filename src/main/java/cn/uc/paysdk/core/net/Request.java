/*
 * Builds the form of one pay API call and posts it. The constructor merges HttpCommon's base
 * parameters for a service with the caller's values into one string map. execute posts that map to
 * SdkConfig.payApiUrl through HttpRequester. Equality and the hash code use the whole map, base
 * parameters included.
 */
package cn.uc.paysdk.core.net;

import android.os.Bundle;

import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.common.net.HttpRequester;
import cn.uc.paysdk.core.model.PayResult;
import cn.uc.paysdk.core.utils.HttpCommon;
import cn.uc.paysdk.face.commons.SDKError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * A request of one of the pay API's services: HttpCommon's base parameters and the given values.
 * Two requests of the same service with the same values are equal.
 */
public class Request {
    public static final String CREATE_ORDER = "order.create";
    public static final String REPORT_STATUS = "order.report";
    public static final String QUERY_ORDER = "order.query";
    public static final String SYNC_ORDER = "order.sync";

    private final HashMap<String, String> params;

    public Request(String service, Bundle values) {
        params = HttpCommon.buildBaseParams(service);
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // Every value becomes a string: a null value becomes "" and an int 5 becomes "5".
                // A key that repeats a base parameter replaces it.
                params.put(key, value == null ? "" : String.valueOf(value));
            }
        }
    }

    /**
     * Posts to SdkConfig.payApiUrl and returns the answer's body; an error code in the answer
     * throws SDKError.
     */
    public String execute() throws IOException, SDKError, JSONException {
        // SdkConfig is read when execute runs, not at construction, so changing payApiUrl in
        // between changes where the request goes.
        byte[] bytes = new HttpRequester(SdkConfig.context).post(SdkConfig.payApiUrl, params);
        // The body is decoded as UTF-8 whatever charset the answer declares.
        String answer = new String(bytes, "UTF-8");
        // Parsed only so that an error code or a body that is not JSON throws; the raw text is
        // returned for the caller to parse again.
        PayResult.parse(answer);
        return answer;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Request && params.equals(((Request) o).params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }
}
