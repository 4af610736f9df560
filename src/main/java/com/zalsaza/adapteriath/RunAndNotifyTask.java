/*
 * Runs task while holding the done monitor, so waiters woken by notifyAll resume only after done
 * is true.
 */
package com.zalsaza.adapteriath;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 执行某一段代码，然后通知等待者并写完毕标志
 */
class RunAndNotifyTask implements Runnable {

  public AtomicBoolean done;
  public Runnable task;

  @Override
  public void run() {
    synchronized (done) {
      task.run();
      done.notifyAll();
      done.set(true);
    }
  }
}
