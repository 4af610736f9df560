package com.dorvarex.girgir.framework.util

/*
 * The app's resource helper goes by several names in its callers; all of them are the one in
 * AppContextHolder.
 */
typealias ResourceHelper = AppContextHolder.ResourceHelper

typealias ResourceUtil = AppContextHolder.ResourceHelper

typealias ResourceUtils = AppContextHolder.ResourceHelper

typealias ContextHolder = AppContextHolder.ResourceHelper
