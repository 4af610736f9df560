package com.dorvarex.girgir.dynamic.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The JSON a failed publish or comment answers with: the text to show and a code. */
@DontProguardClass
data class PostDynamicFailedData(val content: String, val code: String)
