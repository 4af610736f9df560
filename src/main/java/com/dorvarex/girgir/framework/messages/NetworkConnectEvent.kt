package com.dorvarex.girgir.framework.messages

import tv.athena.core.sly.SlyMessage

/** Posted on the bus when the device's network connection comes or goes. */
class NetworkConnectEvent(val isConnected: Boolean) : SlyMessage
