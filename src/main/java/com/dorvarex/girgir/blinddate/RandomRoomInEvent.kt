package com.dorvarex.girgir.blinddate

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the prepare screen sends the user into a random room instead of starting one.
 */
class RandomRoomInEvent : SlyMessage
