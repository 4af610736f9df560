/*
 * The setters fill in the app's identity; the ReportParams getters then pass it to the reporting
 * setup. The user id is read from the account on each call, and count is always 1.
 */
package turnoverinit

import account.AccountHelper
import config.ReportParams

/** The app's turnover setup: app id, package, version and alias, carried in the statistics. */
class TurnoverConfig : ReportParams {
    private var appId = 0
    private var packageName = ""
    private var version = ""
    private var appAlias = ""

    fun setAppId(appId: Int) { this.appId = appId }
    fun setPackageName(packageName: String) { this.packageName = packageName }
    fun setVersion(version: String) { this.version = version }
    fun setAppAlias(appAlias: String) { this.appAlias = appAlias }

    override fun appId(): Int = appId
    override fun userId(): Long = AccountHelper.getUid()
    override fun count(): Int = 1
    /**
     * The map is built anew on each call, and an unset field goes out as an empty string.
     */
    override fun extra(): Map<String, String> =
        mapOf("package" to packageName, "version" to version, "app_alias" to appAlias)

    override fun toString(): String = "TurnoverConfig(appId=$appId, package=$packageName, version=$version, alias=$appAlias)"
}
