package com.dorvarex.girgir.event

import tv.athena.core.sly.SlyMessage

/** Posted on the Sly bus when the user logs out of this device, so per-account state is dropped. */
class LocalLogoutMessage : SlyMessage
