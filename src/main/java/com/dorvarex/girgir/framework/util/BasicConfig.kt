package com.dorvarex.girgir.framework.util

/** The app context holder under the name some callers use. */
typealias BasicConfig = AppContextHolder.ResourceHelper
