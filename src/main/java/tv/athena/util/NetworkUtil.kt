package tv.athena.util

/** Another name of the network state helper. */
typealias NetworkUtil = NetworkUtils
