package tv.athena.live.api.wath

/** What a mic's change is about: the seat's user came back to the app, changed, or went to the background. */
enum class MicStatusV2(val value: Int) {
    SEAT_FOREGROUND(0),
    SEAT_CHANGE(1),
    SEAT_BACKGROUND(2)
}
