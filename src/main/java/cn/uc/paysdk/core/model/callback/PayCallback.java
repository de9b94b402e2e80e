/*
 * Declares the single method through which a payment's outcome returns to the game.
 */
package cn.uc.paysdk.core.model.callback;

import android.os.Bundle;

/** The integrating game's callback: 0 paid, 1 not paid or failed, 2 send the SMS by hand. */
public interface PayCallback {
    void onResult(int resultCode, Bundle data);
}
