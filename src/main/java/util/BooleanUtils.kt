package util

/** Another name of the app's Boolean helpers. */
typealias BooleanUtils = com.dorvarex.girgir.framework.util.BooleanUtils
