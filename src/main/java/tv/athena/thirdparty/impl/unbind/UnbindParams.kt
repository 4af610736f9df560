/*
 * Builds the unbind page URL: it appends the fixed path to url and then adds six query parameters.
 * For example, base "B" and appId "a" give "B/thirdlgn/unbind/index.do?appid=a&otpTicket=…". The
 * values are inserted exactly as given.
 */
package tv.athena.thirdparty.impl.unbind

class UnbindParams(
   private val appId: String,
   private val deviceId: String,
   private val otpTicket: String,
   private val region: String,
   private val clientSys: String,
   private val channel: String,
   private val url: String) {

   private val path = "/thirdlgn/unbind/index.do"

   fun buildUrl(): String {
      val urlString = "$url$path"
      return String.format("%s?appid=%s&otpTicket=%s&deviceid=%s&region=%s" +
              "&clientSys=%s&channel=%s",
         urlString, appId, otpTicket, deviceId, region, clientSys, channel)
   }
}
