/*
 * Hands out increasing long ids from one shared counter.
 */
package com.syroren.im._internals.utility;

import java.util.concurrent.atomic.AtomicLong;

public final class IdGenerator {

    public static AtomicLong counter = new AtomicLong(0);

    public static long nextId() {
        // The zero check lifts the counter to 1000 on first use, so the first id is 1001.
        if (counter.get() == 0) {
            counter.set(1000L);
        }
        return counter.incrementAndGet();
    }

}
