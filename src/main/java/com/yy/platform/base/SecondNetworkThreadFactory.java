/*
 * Creates threads with the same yyloginlite-network name as NetworkThreadFactory, so threads from
 * the two factories look alike in a dump.
 */
package com.yy.platform.base;

import java.util.concurrent.ThreadFactory;

final class SecondNetworkThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread result = new Thread(r);
        result.setName("yyloginlite-network");
        return result;
    }

    public SecondNetworkThreadFactory() {
    }
}
