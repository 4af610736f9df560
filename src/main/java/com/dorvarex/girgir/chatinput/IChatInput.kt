package com.dorvarex.girgir.chatinput

/** The room's chat input. */
interface IChatInput {
    /** The uids the user @-mentioned in the text being sent, as a JSON array; empty when none. */
    val altaUidsJsonString: String?
}
