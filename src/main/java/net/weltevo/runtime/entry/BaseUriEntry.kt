/*
 * Turns an entry's route into a regex when the entry is built, then uses that regex to match
 * incoming URIs and pull out their parameters. The init block parses route() and normalizes its
 * scheme-host-path. It then collects the names written between %7B and %7D and swaps each such
 * placeholder for a value pattern, with an end anchor added. match() and getPathParameterMap()
 * both test that regex against the input's normalized scheme-host-path.
 * getPathAndQueryParameterMap() then writes the query values over the path values.
 */
package net.weltevo.runtime.entry

import androidx.annotation.Keep
import net.weltevo.common.GoUri
import net.weltevo.common.UriLog
import net.weltevo.common.UriUtils
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 直接访问的入口的基类
 */
@Keep
abstract class BaseUriEntry : UriEntry {

    val uri: GoUri
    val schemeHostPath: String
    val pathParameter: Set<String>
    val schemeHostPathRegexString: String
    val regex: Pattern

    companion object {
        /**
         * A placeholder name must start with a letter, followed by letters, digits, underscores or
         * hyphens.
         */
        private const val PARAM = "([a-zA-Z][a-zA-Z0-9_-]*)"
        /**
         * The value class has no '/', so one placeholder value cannot span more than one path
         * segment.
         */
        private const val PARAM_VALUE = "([a-zA-Z0-9_#'!+%~,\\-\\.\\@\\$\\:]+)"
        /**
         * The name is captured twice by the nested groups; group 1 is the one read.
         */
        private const val PARAM_REGEX = "%7B(($PARAM))%7D"
        private val PARAM_PATTERN = Pattern.compile(PARAM_REGEX)
        private fun parsePathParameters(name: String): Set<String> {
            val paramPattern: Matcher = PARAM_PATTERN.matcher(name)
            val pathParams = mutableSetOf<String>()
            while (paramPattern.find()) {
                pathParams.add(paramPattern.group(1))
            }
            return pathParams
        }
    }

    init {
        uri = GoUri.parse(route())
            ?: throw  IllegalArgumentException("route is invalidate uri: ${this.route()}")
        schemeHostPath = UriUtils.normalize(uri.schemeHostPath())
        pathParameter = parsePathParameters(schemeHostPath)
        // For a route whose normalized path ends in /user/%7Bid%7D, the pattern ends in /user/
        // followed by the value group and $, so an input ending in /user/42 matches with group 1 =
        // "42".
        schemeHostPathRegexString = schemeHostPath.replace(PARAM_REGEX.toRegex(), PARAM_VALUE) + "$"
        regex = Pattern.compile(schemeHostPathRegexString)
    }

    fun match(uri: GoUri): Boolean {
        val schemeHostPathNormalized = UriUtils.normalize(uri.schemeHostPath())
        UriLog.logger.log("match check [" + schemeHostPathNormalized + "] -> regex:" + schemeHostPathRegexString + " actual(" + uri + ")")
        // matches() requires the whole input to fit the pattern, so extra leading text is rejected.
        return regex.matcher(schemeHostPathNormalized).matches()
    }

    // 获取(path中的)参数的map
    fun getPathParameterMap(inputUri: GoUri): MutableMap<String, String> {
        val pathParameterMap = linkedMapOf<String, String>()

        // Like match(), this requires a full match on the normalized schemeHostPath. With no
        // match the map is empty.
        val m: Matcher = regex.matcher(UriUtils.normalize(inputUri.schemeHostPath()))
        if (m.matches()) {
            var i = 1
            //注意： 目前Map<String, String> pathParameterMap的参数顺序应该跟pathParameter顺序一致
            for (pp in pathParameter) {
                val found: String? = m.group(i++)
                // A null or blank capture leaves that name out of the map instead of storing an
                // empty value.
                if (!found.isNullOrBlank()) {
                    pathParameterMap[pp] = found
                }
            }
        }

        return pathParameterMap
    }
    
    //获取所有参数的集合
    fun getPathAndQueryParameterMap(inputUri: GoUri): MutableMap<String, String> {
        val pathMap = getPathParameterMap(inputUri)
        val queryNames = inputUri.queryNames()
        // Query values overwrite path values of the same name. When one query name has several
        // values, each put replaces the last one, so the final value wins and a duplicate is
        // logged for each value.
        queryNames.forEach { queryName ->
            inputUri.queryValues(queryName).forEach { queryValue ->
                if (pathMap.containsKey(queryName)) {
                    UriLog.logger
                        .log("Duplicate parameter name in path and query param: $queryName")
                }
                pathMap.put(queryName, queryValue)
            }
        }
        return pathMap
    }
}
