package tv.athena.service.api.event

import tv.athena.core.sly.SlyMessage

/** A broadcast whose payload [data] came from [serviceName]. */
class DataBroadcastEvent(val serviceName: String, val data: ByteArray) : SlyMessage
