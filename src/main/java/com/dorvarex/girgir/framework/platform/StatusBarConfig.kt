package com.dorvarex.girgir.framework.platform

/** How a page wants the status bar drawn: with dark (true) or light foreground (icons and text). */
class StatusBarConfig private constructor(val statusBarForegroundDark: Boolean) {

    class Builder {
        private var foregroundDark = true

        fun configStatusBarForegroundColor(dark: Boolean) = apply { foregroundDark = dark }

        fun build() = StatusBarConfig(foregroundDark)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
