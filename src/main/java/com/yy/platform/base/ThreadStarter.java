/*
 * Running it starts a new thread for target, so run returns at once without waiting for target to
 * finish.
 */
package com.yy.platform.base;

final class ThreadStarter implements Runnable {

    public Runnable target;

    @Override
    public void run() {
        new Thread(target).start();
    }
}
