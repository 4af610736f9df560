/*
 * Holds one trace record of the recharge and payment flow and flattens it into string pairs for
 * the statistics reporter. Callers set optional fields one by one on Builder, and build() passes
 * every property to the constructor. toMap also reads the client version, package name and app id
 * from TraceReportImpl, so those values are empty strings until TraceReportImpl.init has run.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace

/**
 * 充值支付流程跟踪数据上报
 */
data class TraceInfo(
        val actType: String,
        val uid: Long,
        val traceId: String,
        val source: String = "",
        val appTime: Long = System.currentTimeMillis(),
        val returnCode: Int = 0,
        val result: String = "",
        val type: String = "",
        val completeTime: Long = 0,
        val paymentMsg: String = "",
        val appOrderId: String = "",
        val orderMsg: String = "",
        val paySourceOrderId: String = "",
        val purchaseTime: Long = 0,
        val prodMsg: String = "",
        val prodId: String = ""
) {

    /**
     * Every value becomes a string. Numbers go through toString, so an unset time is sent as "0",
     * not as an empty value; platform and sdkversion are fixed literals.
     */
    fun toMap(): Map<String, String> {
        return mapOf("source" to source,
                "uid" to uid.toString(),
                "traceid" to traceId,
                "platform" to "Android",
                "result" to result,
                "returncode" to returnCode.toString(),
                "paymentmsg" to paymentMsg,
                "type" to type,
                "ordermsg" to orderMsg,
                "apporderid" to appOrderId,
                "paysourceorderid" to paySourceOrderId,
                "sdkversion" to "3.8.0.19",
                "clientversion" to TraceReportImpl.clientVer,
                "purchasetime" to purchaseTime.toString(),
                "completetime" to completeTime.toString(),
                "packagename" to TraceReportImpl.appName,
                "acttype" to actType,
                "apptime" to appTime.toString(),
                "prodmsg" to prodMsg,
                "prodid" to prodId,
                "appid" to TraceReportImpl.appId)
    }

    /**
     * The three constructor values are required, and every other field starts with the same
     * default as the data class.
     */
    class Builder(val actType: String, val uid: Long, val traceId: String) {

        var source = ""
        /**
         * The time is taken when the Builder is created, not when build() is called.
         */
        var appTime = System.currentTimeMillis()
        var returnCode = 0
        var result = ""
        var type = ""
        var completeTime = 0L
        var paymentMsg = ""
        var appOrderId = ""
        var orderMsg = ""
        var paySourceOrderId = ""
        var purchaseTime = 0L
        var prodMsg = ""
        var prodId = ""

        fun build(): TraceInfo {
            // Arguments are positional and must follow the constructor's parameter order; swapping
            // two String fields would still compile but would put values under the wrong keys.
            return TraceInfo(actType, uid, traceId, source, appTime,
                    returnCode, result,
                    type, completeTime, paymentMsg,
                    appOrderId, orderMsg, paySourceOrderId, purchaseTime, prodMsg, prodId)
        }
    }
}
