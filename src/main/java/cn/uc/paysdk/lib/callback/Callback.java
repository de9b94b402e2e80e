/*
 * A one-method result listener; SmsSender passes it whether an SMS was sent.
 */
package cn.uc.paysdk.lib.callback;

public interface Callback<T> {
    void onResult(T result);
}
