package tv.athena.util

import java.util.concurrent.TimeUnit

/** Units of the app's default intervals. */
object TimeDefaults {
    /** The config refresh interval is counted in hours. */
    val Interval: TimeUnit = TimeUnit.HOURS
}
