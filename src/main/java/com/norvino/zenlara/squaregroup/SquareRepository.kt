package com.norvino.zenlara.squaregroup

import com.duowan.voice.family.protocol.svc.FamilySvcSquare
import java.util.concurrent.CopyOnWriteArrayList

/** The group square's groups as last shown; dropped when the user signs out. */
object SquareRepository {
    val groups = CopyOnWriteArrayList<FamilySvcSquare.FamilyDetail>()

    fun reset() {
        groups.clear()
    }
}
