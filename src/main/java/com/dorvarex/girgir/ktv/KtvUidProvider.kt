package com.dorvarex.girgir.ktv

/** What the KTV module asks the room for when it starts (the uids it plays for). */
interface KtvUidProvider
