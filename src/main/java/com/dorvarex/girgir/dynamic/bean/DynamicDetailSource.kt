package com.dorvarex.girgir.dynamic.bean

/** Which list a dynamic's detail page was opened from; [source] travels in the intent. */
enum class DynamicDetailSource(val source: Int) {
    DYNAMIC_LIST(1),
    MY_DYNAMIC_LIST(2),
    PROFILE_ME(3),
    PROFILE_OTHER(4),
    NOTIFY_PAGE(5);

    companion object {
        fun from(source: Int): DynamicDetailSource = values().firstOrNull { it.source == source } ?: DYNAMIC_LIST
    }
}
