package config

/** What the turnover statistics carry about the app: its id, the user, and extra fields. */
interface ReportParams {
    fun appId(): Int
    fun userId(): Long
    fun count(): Int
    fun extra(): Map<String, String>
}
