package com.dorvarex.girgir.core

/** A feature of a room (gifts, user card, link, …) that the room's view model hands out by its type. */
interface IBaseApi
