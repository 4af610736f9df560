/*
 * Mutable SlyMessage pairing a numeric code and text desc with a string-to-string info map.
 */
package event

import tv.athena.core.sly.SlyMessage

class ResultEvent(var code: Int, var desc: String, var info: Map<String, String>) : SlyMessage
