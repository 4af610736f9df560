package com.norvino.zenlara.chat.memberselect.data

/** How the member picker's list takes taps: NONE picks the tapped member at once, EDIT ticks members. */
enum class EditMode {
    NONE,
    EDIT
}
