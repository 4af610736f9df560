package tv.athena.service.api

/** A response that decodes itself from the answer's bytes; false when it cannot. */
interface IUnPack {
    fun unPack(data: ByteArray): Boolean
}
