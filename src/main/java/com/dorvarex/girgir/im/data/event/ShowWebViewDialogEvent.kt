package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A chat row asks for the charge dialog. */
class ShowWebViewDialogEvent(val url: String = "") : SlyMessage
