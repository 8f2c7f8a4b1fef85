/*
 * Holds one cached thread pool for all HTTP work. The instance is created lazily under the class
 * lock. The pool starts new threads as needed and reuses idle ones, so tasks run at the same time
 * with no ordering between them.
 */
package com.sysavan.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static ThreadPoolManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
