package events

import tv.athena.core.sly.SlyMessage

/** Posted when the refresh alarm fires: the config center refreshes on it. */
class RefreshAlarmEvent : SlyMessage
