/*
 * Copies bytes between a FileChannel and an okio Buffer starting at a given file position, looping
 * until the requested count has moved. Both methods keep their own offset and remaining count and
 * pass the offset to each call, so the channel's own position is not used.
 */
package io.transfer

import okio.Buffer
import java.io.IOException
import java.nio.channels.FileChannel

class FileChannelHolder(private val channel: FileChannel) {

    @Throws(IOException::class)
    fun transferTo(position: Long, sink: Buffer, count: Long) {
        // A negative count is rejected, and zero skips the loop so nothing is copied.
        if (count < 0) throw IndexOutOfBoundsException()
        var offset = position
        var leftCount = count
        // One transferTo call may copy fewer bytes than asked: with a count of 8192 and a first
        // result of 4096, the next pass asks for the other 4096 at offset+4096.
        while (leftCount > 0L) {
            val n =
                channel.transferTo(offset, leftCount, sink)
            offset += n
            leftCount -= n
        }
    }

    /**
     * Same partial-transfer loop as transferTo; count is bounded by source.size before any write.
     */
    @Throws(IOException::class)
    fun transferFrom(position: Long, source: Buffer, count: Long) {
        // The upper bound stops the loop from asking for more bytes than the buffer holds.
        if (count < 0 || count > source.size) {
            throw IndexOutOfBoundsException()
        }
        var offset = position
        var leftCount = count
        while (leftCount > 0) {
            val n = channel.transferFrom(source, offset, leftCount)
            offset += n
            leftCount -= n
        }
    }
}
