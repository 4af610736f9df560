/*
 * Holds one text piece of a highlighted message as a serializable value.
 */
package com.dorvarex.girgir.im.data.entity.info

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

data class HighLightInfoBody(var text: String = "") : Serializable {
    companion object {
        fun covertFromPb(pb: SpfImcustom.HighlightMsgBody?): HighLightInfoBody = HighLightInfoBody()
    }
}
