package com.dorvarex.girgir.share

/** What a [ShareBuilder] shares: plain text (a link) or media (an image file or uri). */
enum class ShareType { TEXT, MEDIA }
