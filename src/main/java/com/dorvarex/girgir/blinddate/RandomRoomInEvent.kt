package com.dorvarex.girgir.blinddate

/**
 * Posted when the prepare screen sends the user into a random room instead of starting one.
 */
class RandomRoomInEvent
