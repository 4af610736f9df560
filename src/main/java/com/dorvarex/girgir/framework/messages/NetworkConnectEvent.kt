package com.dorvarex.girgir.framework.messages

/** Posted on the bus when the device's network connection comes or goes. */
class NetworkConnectEvent(val isConnected: Boolean)
