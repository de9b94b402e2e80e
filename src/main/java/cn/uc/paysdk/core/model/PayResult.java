/*
 * Parses the pay server's JSON answer and turns a non-zero code into an SDKError, so callers only
 * ever get a parsed answer with code 0.
 */
package cn.uc.paysdk.core.model;

import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay server's answer: {"status":"ok","code":0,"message":"","data":{...}}.
 */
public class PayResult {
    private final String status;
    private final JSONObject data;

    private PayResult(String status, JSONObject data) {
        this.status = status;
        this.data = data;
    }

    /** A non-zero code throws SDKError with the server's code and message. */
    public static PayResult parse(String answer) throws SDKError, JSONException {
        JSONObject json = new JSONObject(answer);
        // optInt gives 0 when code is missing or not a number, so an answer without a code counts
        // as success.
        int code = json.optInt("code");
        if (code != 0) {
            throw new SDKError(code, json.optString("message"));
        }
        // status is "" and data is null when they are absent; status is kept but never checked.
        return new PayResult(json.optString("status"), json.optJSONObject("data"));
    }

    public String getStatus() {
        return status;
    }

    public JSONObject getData() {
        return data;
    }
}
