package com.dorvarex.girgir.framework.dataconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The home page's part of the page config; the home page reads no settings from it yet. */
@DontProguardClass
class HomeConfig
