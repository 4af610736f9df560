package com.dorvarex.girgir.game

/** A game emotion (a dice throw, a finger guess…) a user played in the room; [extend] holds its values as JSON. */
class EmotionNotify(var extend: String = "")
