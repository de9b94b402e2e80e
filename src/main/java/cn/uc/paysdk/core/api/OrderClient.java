/*
 * Turns an order-create call into an OrderResult and folds every failure into a code, so callers
 * test getCode() instead of catching exceptions.
 */
package cn.uc.paysdk.core.api;

import android.content.Context;

import cn.uc.paysdk.core.model.PayResult;
import cn.uc.paysdk.face.commons.SDKError;

import java.io.IOException;

import org.json.JSONException;

public class OrderClient {
    /**
     * Creates the order on the pay server. Never null: a failure has null data with the server's
     * code and message, or -257 for a network fault and -258 for an answer that is not JSON.
     */
    public static OrderResult createOrder(Context context, CreateOrderRequest request) {
        try {
            // execute has already rejected non-zero codes, so this parse only extracts the data.
            // The data is null when the answer has no data object.
            return new OrderResult(0, "", PayResult.parse(request.execute()).getData());
        } catch (SDKError e) {
            return new OrderResult(e.getCode(), e.getMessage(), null);
        } catch (IOException e) {
            return new OrderResult(-257, e.getMessage(), null);
        } catch (JSONException e) {
            return new OrderResult(-258, e.getMessage(), null);
        }
    }
}
