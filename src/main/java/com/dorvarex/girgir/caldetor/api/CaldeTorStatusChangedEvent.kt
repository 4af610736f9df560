package com.dorvarex.girgir.caldetor.api

/**
 * Posted on Sly after the face check status was refreshed from the server.
 */
class CaldeTorStatusChangedEvent : tv.athena.core.sly.SlyMessage
