/*
 * Computes a 32-bit string hash: start at 5381, then for each char multiply by 33 and add it.
 */
package com.syroren.im._internals.utility;

public class Djb2Hash {
    public static long hash(String s) {
        long hash = 5381L;
        for (int i = 0; i < s.length(); i++) {
            // Each step is masked to 32 bits, so the result stays in 0..2^32-1; for "a", 5381 * 33
            // + 97 = 177670.
            hash = ((((hash << 5L) & 0xFFFFFFFFL) + hash) & 0xFFFFFFFFL) + s.charAt(i);
            hash = hash & 0xFFFFFFFFL;
        }
        return hash;
    }
}
