package tv.athena.live.base.arch

/**
 * What a live room component offers to the others; other components look it up by its key.
 */
interface IComponentApi {
    /** The interface the API is registered under. */
    fun getApiKey(): Class<out IComponentApi>
}
