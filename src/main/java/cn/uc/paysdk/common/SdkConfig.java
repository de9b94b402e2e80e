/*
 * Holds process-wide static settings that Request reads on every post, namely the Android context
 * and payApiUrl; set them before the first request.
 */
package cn.uc.paysdk.common;

import android.content.Context;

/**
 * Values the integrating game sets before it pays.
 */
public class SdkConfig {
    public static Context context;
    public static String gameId = "";
    public static String keyHead = "";
    public static String keyMid = "";
    public static String keyTail = "";
    /** The pay API address that every request is posted to. */
    public static String payApiUrl = "https://pay.example/game/psdk/api.htm";
}
