/*
 * Data holder for a mutable msgUuid and richTextString, plus an optional ResultReceiver that
 * defaults to null.
 */
package com.dorvarex.girgir.schemalaunch

import android.os.ResultReceiver
import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class UriParam(var msgUuid: String,
                    var richTextString: String,
                    val result : ResultReceiver? = null)
