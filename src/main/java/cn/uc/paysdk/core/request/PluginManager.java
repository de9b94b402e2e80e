/*
 * Holds one process-wide registry of channel plugins keyed by integer id, with both calls
 * synchronized on the single instance.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.Plugin;

import java.util.HashMap;

/** The pay channel plugins by id; 5 is Alipay. */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();
    private final HashMap<Integer, Plugin> plugins = new HashMap<Integer, Plugin>();

    public static PluginManager getInstance() {
        return instance;
    }

    /** A null plugin takes the id's plugin away. */
    public synchronized void registerPlugin(int id, Plugin plugin) {
        // Registering an id again replaces its plugin.
        plugins.put(id, plugin);
    }

    public synchronized Plugin getPlugin(int id) {
        // An unregistered id gives null.
        return plugins.get(id);
    }
}
