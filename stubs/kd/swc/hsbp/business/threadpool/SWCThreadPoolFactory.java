/*
 * Stand-in for the salary base layer's thread pools: one pool of daemon threads for business data.
 */
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SWCThreadPoolFactory {
    private static final ExecutorService BIZDATA_SYNC_THREADPOOL = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "bizdata-sync");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getBizdataSyncThreadpool() {
        return BIZDATA_SYNC_THREADPOOL;
    }
}
