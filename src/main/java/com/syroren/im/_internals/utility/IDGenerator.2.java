/*
 * Builds 64-bit IDs that pack a type flag, a seconds timestamp, a per-instance node value and a
 * 10-bit counter; the static instance backs generateId(). The constructor fixes the node value
 * once by hashing a random UUID string. nextId() then reads and advances the shared timestamp and
 * counter fields with no locking.
 */
package com.syroren.im._internals.utility;

import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.Trace;

import java.util.UUID;

public final class IDGenerator {
    public long epochSeconds, nodeId, sequence;

    public static final IDGenerator instance = new IDGenerator();

    public static long generateId() {
        return instance.nextId();
    }

    public IDGenerator() {
        epochSeconds = System.currentTimeMillis() / 1000L;
        nodeId = 0L;
        sequence = 0L;

        try {
            UUID uuid = UUID.randomUUID();
            nodeId = hash(uuid.toString().getBytes());
        } catch (Throwable ex) {
            Log.e("LogId", Trace.method("LogId")
                    .msg("Failed constructing IDGenerator")
                    .info("exception", ex.getMessage()));
        }
    }

    public final long nextId() {
        // The timestamp only moves once the counter reaches 1023, so up to 1023 IDs (counter
        // 0–1022) share one seconds value; taking the max with epochSeconds + 1 makes the new
        // value strictly greater even if the clock has not advanced.
        if (sequence >= 1023L) {
            epochSeconds = Math.max(System.currentTimeMillis() / 1000L, epochSeconds + 1L);
            sequence = 0L;
        }

        long header = (typeMessage << 28L);
        long timestamp = 0x7fffffff00000000L & (epochSeconds << 32L);
        long node = 0xffffc00L & (nodeId << 10);
        long seq = 0x03ffL & sequence++;

        // Example: epochSeconds 5, nodeId 3, sequence 2 gives (5 << 32) | 0x10000000 | 0xC00 | 2;
        // the masks hold the timestamp in bits 32–62, the node in bits 10–27 and the counter in
        // bits 0–9, with the type flag at bit 28.
        return header | timestamp | node | seq;
    }

    private static final long typeMessage = 0x1L;

    private static final long prime = 0x40000L;

    public final long hash(byte[] key) {
        long hash = 5381;
        // A null key or one whose first byte is zero hashes to 0; otherwise the value is reduced
        // modulo 0x40000 to match the 18-bit node field.
        if (null != key && key[0] != 0) {
            for (byte b : key) {
                hash = ((hash << 5) + hash) ^ b;
            }
            return hash % prime;
        } else {
            return 0;
        }
    }

    public final class Holder {}
}
