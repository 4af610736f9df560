package tv.athena.kmm.feedback.impl.crypt

/** Copies [length] bytes of [src] from [srcPos] into [dest] at [destPos]. */
internal fun arraycopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int) {
    src.copyInto(dest, destPos, srcPos, srcPos + length)
}
