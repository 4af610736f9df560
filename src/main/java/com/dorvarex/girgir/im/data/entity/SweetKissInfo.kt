/*
 * Reading keeps only whether a SweetKissMsg was present, and writing always builds a fresh empty
 * SweetKissMsg.
 */
package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * Carries SpfImcustom.SweetKissMsg, which holds no fields yet.
 */
class SweetKissInfo(var received: Boolean = false) : Serializable {
    fun convertFromPb(pb: SpfImcustom.SweetKissMsg?): SweetKissInfo {
        // A null pb sets received to false, so reading is also how the flag gets cleared.
        received = pb != null
        return this
    }

    fun convertToDynamicMsg(): SpfImcustom.SweetKissMsg = SpfImcustom.SweetKissMsg()
}
