package privacy

import tv.athena.core.sly.SlyMessage

/** The device id (hdid) changed after privacy consent. */
class PrivacyHdidChangeEvent : SlyMessage
