package tv.athena.service.api.event

/** The service layer's name for a change of the channel's state. */
typealias ConnectStatusEvent = event.ResourceHelper
