package tv.athena.platform

import android.app.Application

/** The application base of the athena components. */
open class BaseApplication : Application()
