/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver.
 */
package cn.uc.paysdk.common.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
