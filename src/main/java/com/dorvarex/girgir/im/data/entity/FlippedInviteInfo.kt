/*
 * Reading keeps only whether an InviteMsg was present, and writing always builds a fresh empty
 * InviteMsg.
 */
package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * Carries SpfImcustom.InviteMsg, which holds no fields yet.
 */
class FlippedInviteInfo(var received: Boolean = false) : Serializable {
    fun covertFromPb(pb: SpfImcustom.InviteMsg?): FlippedInviteInfo {
        // A null pb sets received to false, so reading is also how the flag gets cleared.
        received = pb != null
        return this
    }

    fun covertToInviteMsg(): SpfImcustom.InviteMsg = SpfImcustom.InviteMsg()
}
