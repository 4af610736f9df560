/*
 * Reading keeps only whether a DynamicMsg was present, and writing always builds a fresh empty
 * DynamicMsg.
 */
package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * Carries SpfImcustom.DynamicMsg, which holds no fields yet.
 */
class DynamicInfo(var received: Boolean = false) : Serializable {
    fun convertFromPb(pb: SpfImcustom.DynamicMsg?): DynamicInfo {
        // A null pb sets received to false, so reading is also how the flag gets cleared.
        received = pb != null
        return this
    }

    fun convertToDynamicMsg(): SpfImcustom.DynamicMsg = SpfImcustom.DynamicMsg()
}
