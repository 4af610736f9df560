package net.weltevo.common

import android.net.Uri

/** A route's URI: scheme, host and path, and its query parameters. Equal when the text is. */
data class GoUri(private val uri: Uri) {
    fun schemeHostPath(): String = "${uri.scheme}://${uri.host ?: ""}${uri.path ?: ""}"

    fun queryNames(): Set<String> = uri.queryParameterNames

    fun queryValues(name: String): List<String> = uri.getQueryParameters(name)

    override fun toString() = uri.toString()

    companion object {
        /** Null unless [text] has a scheme. */
        @JvmStatic
        fun parse(text: String?): GoUri? {
            val uri = Uri.parse(text ?: return null)
            return if (uri.scheme.isNullOrEmpty()) null else GoUri(uri)
        }
    }
}
