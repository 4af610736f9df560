package model

/** What the group's dynamic panel reports to the detail page: a refresh finished, or its item count changed. */
enum class DynamicEventType {
    REFRESH_FINISH,
    countChanged
}
