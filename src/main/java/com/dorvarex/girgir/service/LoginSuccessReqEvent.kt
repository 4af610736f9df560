package com.dorvarex.girgir.service

/** The RPC monitor's name for the event posted when a login finishes. */
typealias LoginSuccessReqEvent = event.LoginSuccessEvent
