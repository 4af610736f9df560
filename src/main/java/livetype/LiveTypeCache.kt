package livetype

import storage.AppStorage

/** The live business type of the owner's channel as the server gave it last. */
object LiveTypeCache {
    private const val KEY_LAST_LIVE_BZ_TYPE = "key_last_live_bz_type"

    fun saveLastLiveBzType(liveBzType: Int) {
        AppStorage.getConfigStore()?.putInt(KEY_LAST_LIVE_BZ_TYPE, liveBzType)
    }
}
