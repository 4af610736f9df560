package com.lorranex.turnover.protocol.service

import protocolresult.ProtocolEvent

/** Receives the turnover messages the server pushes, undecoded. */
interface ProtocolMessageListener {
    fun onRecv(event: ProtocolEvent)
}
