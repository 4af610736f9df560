/*
 * Creates plain threads for an executor, each named yyloginlite-network and otherwise taking the
 * creating thread's daemon status and priority.
 */
package com.yy.platform.base;

import java.util.concurrent.ThreadFactory;

final class NetworkThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread result = new Thread(r);
        result.setName("yyloginlite-network");
        return result;
    }

    public NetworkThreadFactory() {
    }
}
