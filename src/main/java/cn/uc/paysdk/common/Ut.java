/*
 * A static holder that the game fills in before it pays.
 */
package cn.uc.paysdk.common;

import android.app.Activity;

public class Ut {
    /** The integrating game's current Activity. */
    public static Activity currentActivity;
}
