package tv.athena.service.api

/**
 * Why a request failed. [resultCode] is the channel's or server's code (-1 when the channel gave
 * none), [sdkCode] a local code such as [CivilizationHolder.parseFail] when the answer could not be
 * decoded.
 */
open class ServiceFailResult(
    @get:JvmName("resultCodeValue") val resultCode: Int,
    val srvCode: Int,
    val sdkCode: Int,
    val resultDesc: String = "",
    val reqId: Long = 0L,
    val traceId: String = ""
) {
    /** Local failure codes. */
    enum class CivilizationHolder(val code: Int) {
        parseFail(-2),
        notReady(-3)
    }

    val code: Int
        get() = resultCode

    val message: String
        get() = resultDesc

    @get:JvmName("descriptionValue")
    val description: String
        get() = resultDesc

    fun getResultCode(): Int = resultCode

    fun getDescription(): String = resultDesc

    override fun toString(): String =
        "ServiceFailResult(resultCode=$resultCode, srvCode=$srvCode, sdkCode=$sdkCode, " +
            "resultDesc='$resultDesc', reqId=$reqId, traceId='$traceId')"
}
