/*
 * Reading keeps only whether a ShareMsg was present, and writing always builds a fresh empty
 * ShareMsg.
 */
package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * Carries SpfImcustom.ShareMsg, which holds no fields yet.
 */
class ShareInfo(var received: Boolean = false) : Serializable {
    fun convertFromPb(pb: SpfImcustom.ShareMsg?): ShareInfo {
        // A null pb sets received to false, so reading is also how the flag gets cleared.
        received = pb != null
        return this
    }

    fun convertToShareMsg(): SpfImcustom.ShareMsg = SpfImcustom.ShareMsg()
}
