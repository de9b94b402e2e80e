/*
 * Declares the call through which a registered channel handler starts paying for a request.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.os.Bundle;

/** A pay channel handler, which the integrating game registers with PayChannelManager. */
public interface PayHandler {
    void pay(Activity activity, Bundle request);
}
