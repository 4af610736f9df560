package com.dorvarex.girgir.framework.dataconfig.data

/** The main screen's tabs and sub-tabs; [value] is the tab name in the tab config. */
enum class FragmentTab(val value: String) {
    HOME("home"),
    PARTNER("partner"),
    RECOMMEND("recommend"),
    VIDEO("video"),
    ROOM("room"),
    DYNAMIC("dynamic"),
    DYNAMIC_SQUARE("dynamic_square"),
    DYNAMIC_ENERGY("dynamic_energy"),
    DYNAMIC_ME("dynamic_me"),
    IM("im"),
    IM_CHAT("im_chat"),
    IM_INTIMATE("im_intimate"),
    IM_RECORD("im_record"),
    ME("me")
}
