/*
 * Wraps one immutable int status code and tests it against zero.
 */
package cn.uc.paysdk.core.status;

/** A pay step's status code; 0 is success. */
public class PayStatus {
    private final int code;

    public PayStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any code other than 0 counts as failure, negative codes included.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
