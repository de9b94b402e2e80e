/*
 * Declares a channel plugin's contract: invoke answers a request bundle with a result bundle, and
 * getVersion reports the plugin's version.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.os.Bundle;

/** A pay channel plugin, which the integrating game registers with PluginManager. */
public interface Plugin {
    Bundle invoke(Activity activity, Bundle request);

    String getVersion();
}
