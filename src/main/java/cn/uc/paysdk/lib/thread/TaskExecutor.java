/*
 * Hands tasks to one static pool shared by all callers.
 */
package cn.uc.paysdk.lib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks off the caller's thread, on a shared pool. */
public class TaskExecutor {
    /**
     * A cached pool creates threads as needed and reuses idle ones. Tasks start at once, run
     * concurrently and keep no set order.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        pool.execute(task);
    }
}
