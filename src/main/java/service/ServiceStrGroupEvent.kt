package service

import tv.athena.core.sly.SlyMessage

/** A broadcast to a named (string) group: which service (module) and function (command) sent it, and its body. */
class ServiceStrGroupEvent(
    val module: String,
    val command: String,
    val payload: ByteArray,
    val group: String = ""
) : SlyMessage
