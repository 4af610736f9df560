/*
 * Signs and sends one JSON POST to the music library. The body is serialized with Gson and hashed
 * into a canonical request. A key derived in steps from the date, the service and tc3_request then
 * signs the resulting string, and the signature goes out in the Authorization header. When no HTTP
 * service is registered, the call returns an error Observable instead.
 */
package com.dorvarex.girgir.txmusic.service

import com.google.gson.Gson
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService

/** One call of the music library's cloud API (service "ame"), signed TC3-HMAC-SHA256 as the play lists page signs. */
object TxMusicRequest {
    private const val SERVICE = "ame"
    private const val HOST = "$SERVICE.tencentcloudapi.com"
    private const val VERSION = "2019-09-16"

    fun call(action: String, body: Any): Observable<String> {
        val signer = TencentCloudSigner
        val payload = Gson().toJson(body)
        // Seconds since the epoch; the same value feeds the timestamp header, the string to sign
        // and the date, so all three agree.
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // Formatted in UTC, so the scope's date matches the timestamp whatever the device's time
        // zone.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(timestamp.toLong() * 1000))
        val signedHeaders = "content-type;host"
        // The canonical headers must match the Content-Type the interface sends character for
        // character, or the signature computed here will not be the one the server computes.
        val canonicalRequest = "POST\n/\n\ncontent-type:application/json; charset=utf-8\nhost:$HOST\n\n" +
            "$signedHeaders\n${signer.hashHex(payload)}"
        val scope = "$date/$SERVICE/tc3_request"
        val stringToSign = "TC3-HMAC-SHA256\n$timestamp\n$scope\n${signer.hashHex(canonicalRequest)}"
        // Each hmac takes the previous result as its key: first the date, then the service, then
        // tc3_request, giving the key that signs stringToSign.
        val secretDate = signer.hmac(("TC3" + "YOUR_SECRET_KEY").toByteArray(signer.charset()), date)
        val signing = signer.hmac(signer.hmac(secretDate, SERVICE), "tc3_request")
        val signature = signer.toHex(signer.hmac(signing, stringToSign)).lowercase()
        val authorization = "TC3-HMAC-SHA256 Credential=YOUR_SECRET_ID/$scope, SignedHeaders=$signedHeaders, Signature=$signature"
        // Returns an error Observable rather than null when Axis has no HTTP service, so a
        // subscriber gets either the body or an error.
        return Axis.getService(IHttpService::class.java)?.create(IMusicHttpService::class.java)
            ?.searchRecommendMusicListDetail("https://$HOST/", payload, action, VERSION, timestamp, "", authorization)
            ?: Observable.error(IllegalStateException("no http service"))
    }
}
