package com.dorvarex.girgir.revenue

import android.os.Looper
import android.util.Base64
import com.hydra.ServerStandIn
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.DeflaterOutputStream
import org.robolectric.Shadows.shadowOf

/** Lets the requests a test started finish, so none reaches a later test's server log. */
fun drainRequests() {
    var last = -1
    var stable = 0
    while (stable < 10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
        val now = ServerStandIn.received().size
        if (now == last) stable++ else stable = 0
        last = now
    }
    ServerStandIn.clearReceived()
}

/** Runs the main looper until [done] or 5 s. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** [json] zlib-packed in Base64, as the gift list answers carry it. */
fun packed(json: String): String {
    val out = ByteArrayOutputStream()
    DeflaterOutputStream(out).use { it.write(json.toByteArray()) }
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

/** The server stand-in's answer to [service]/[function]: a TurnoverProto [message] with [body]. */
fun answerTurnover(dataDir: File, service: String, function: String, message: String, body: String, resCode: String? = null) {
    val headers = resCode?.let { """, "headers": {"x-ResCode": "$it"}""" } ?: ""
    File(dataDir, service).apply { mkdirs() }.resolve("$function.json").writeText(
        """{"message": "com.lorranex.turnover.proto.nano.TurnoverProto${'$'}$message", "body": $body$headers}"""
    )
}

/** Two gifts (20 Rose, 21 Heart) in the channel's list, and 120 diamonds. */
fun answerGiftsAndBalance(dataDir: File) {
    val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
    val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {},
        "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
        {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
    answerTurnover(dataDir, "TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", "GetPropSimpleByAppIdResponse", """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
    answerTurnover(dataDir, "TurnoverPropSvcYrpcService", "GetPropDetailByAppId", "GetPropDetailByAppIdResponse", """{"compressedData": "${packed(details)}"}""")
    answerTurnover(dataDir, "TurnoverSvcYrpcService", "GetUserAccount", "GetUserAccountResponse", """{"uid": 7, "accountList": [{"currencyType": 58, "amount": 120}]}""")
}
