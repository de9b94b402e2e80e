/*
 * A checked exception that carries the pay server's numeric error code beside its message, read
 * back with getCode.
 */
package cn.uc.paysdk.face.commons;

/**
 * An error code of the pay server, such as 4108 for an order already synced.
 */
public class SDKError extends Exception {
    private final int code;

    public SDKError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
