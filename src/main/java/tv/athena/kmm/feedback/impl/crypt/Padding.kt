/*
 * Lists block-cipher padding schemes and pads a byte array to a whole number of blocks.
 */
package tv.athena.kmm.feedback.impl.crypt

import kotlin.random.Random

/**
 * Padding schemes for block ciphers.
 */
enum class Padding {
    NoPadding,
    PKCS7Padding,
    ANSIX923Padding,
    ISO10126Padding,
    ZeroPadding;

    companion object {

        /** Apply the padding to data given the block size. */
        fun applyPadding(data: ByteArray, blockSize: Int, padding: Padding): ByteArray {
            // Padded schemes always add 1 to blockSize bytes. For example, 20 bytes with blockSize
            // 16 gets 12 bytes, and 32 bytes gets a full extra 16.
            val bytesNeeded = if (padding == NoPadding) 0 else blockSize - data.size % blockSize
            val dest = ByteArray(data.size + bytesNeeded)
            arraycopy(data, 0, dest, 0, data.size)

            when (padding) {
                // The tail of dest is already zero-filled.
                NoPadding, ZeroPadding -> {}
                PKCS7Padding ->
                    for (i in data.size until dest.size) {
                        // In PKCS7, every pad byte holds the count, e.g. twelve bytes of 12.
                        dest[i] = bytesNeeded.toByte()
                    }
                ANSIX923Padding ->
                    dest[dest.size - 1] = bytesNeeded.toByte()
                ISO10126Padding ->
                    Random.nextBytes(bytesNeeded).apply {
                        set(bytesNeeded - 1, bytesNeeded.toByte())
                        arraycopy(this, 0, dest, data.size, this.size)
                    }
            }
            return dest
        }
    }
}
