/*
 * Holds one process-wide registry of pay channel handlers keyed by integer id. Both calls
 * synchronize on the single instance, so registration and lookup can come from different threads.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.PayHandler;

import java.util.HashMap;

/** The pay channel handlers by id; 6 is the Now WeChat SDK. */
public class PayChannelManager {
    private static final PayChannelManager instance = new PayChannelManager();
    private final HashMap<Integer, PayHandler> handlers = new HashMap<Integer, PayHandler>();

    public static PayChannelManager getInstance() {
        return instance;
    }

    /** A null handler takes the id's handler away. */
    public synchronized void registerHandler(int id, PayHandler handler) {
        // Registering an id again replaces its handler.
        handlers.put(id, handler);
    }

    public synchronized PayHandler getHandler(int id) {
        // An unregistered id gives null.
        return handlers.get(id);
    }
}
