package com.dorvarex.girgir.im.ui.guard.record.snaphelper

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Snaps the card gallery to the centred card, except while it rests at either end. */
class CardLinearSnapHelper : LinearSnapHelper() {

    /** Set while the gallery rests on its first or last card; no snap happens then. */
    var atEdge = false

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        return if (atEdge) intArrayOf(0, 0) else super.calculateDistanceToFinalSnap(layoutManager, targetView)
    }
}
