package tv.athena.util.common

/** Another name of the screen-size helper. */
typealias DisplayUtils = ScreenUtils
