package com.dorvarex.girgir.core

/** A room feature that the room's screen hands out as a service to its parts. */
interface IRoomServiceApi
