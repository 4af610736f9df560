package tv.athena.service.api

/**
 * State of the channel to the servers, as the service layer reports it.
 */
enum class ConnectStatus {
    UNKNOWN,
    INIT,
    CONNECTING,
    CONNECT_TIMEOUT,
    CONNECTED,
    BINDED,
    CLOSE,
    CLOSED
}
