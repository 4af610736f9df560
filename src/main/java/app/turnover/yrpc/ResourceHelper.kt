package app.turnover.yrpc

/** Names the service that answers the gift (prop) list calls of the turnover protocol. */
object ResourceHelper {
    @JvmStatic
    var propServiceName: String = "TurnoverPropSvcYrpcService"

    @JvmStatic
    fun serviceName(): String = propServiceName
}
