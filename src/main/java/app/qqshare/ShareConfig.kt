package app.qqshare

/**
 * Fallback credentials, read only when the manifest has no non-empty CONSUMER_KEY meta-data.
 */
object ShareConfig {
    /**
     * QQ AUTHORITIES_KEY
     */
    var authorities: String = ""
    /**
     * QQ CONSUMER_KEY
     */
    var appId: String = ""
}
