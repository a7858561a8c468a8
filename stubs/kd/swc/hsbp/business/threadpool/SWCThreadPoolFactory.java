/*
 * Stand-in for the salary base layer's thread pools: the business-data pool runs each task in the
 * calling thread, so a push is done when the operation that started it returns.
 */
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.MoreExecutors;

public class SWCThreadPoolFactory {
    private static final ExecutorService BIZDATA_SYNC_THREADPOOL = MoreExecutors.newDirectExecutorService();

    public static ExecutorService getBizdataSyncThreadpool() {
        return BIZDATA_SYNC_THREADPOOL;
    }
}
