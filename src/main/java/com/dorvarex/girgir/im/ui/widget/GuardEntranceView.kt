/*
 * A text view that upData makes visible with a guard relation and whose taps go to one of two
 * callbacks.
 */
package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.girgir.proto.relation.nano.Guard

/** The guard entry of the chat: opens the guard info, or the invite when there is no guard yet. */
class GuardEntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var onInvite: (() -> Unit)? = null
    private var onGuard: (() -> Unit)? = null
    private var relation: Guard.QueryGuardRelationResp? = null

    init {
        // The choice is made at tap time. Before upData, or when the relation's guardStatus is
        // null, the invite callback runs; otherwise the guard callback runs. A callback that was
        // never set does nothing.
        setOnClickListener { if (relation?.guardStatus == null) onInvite?.invoke() else onGuard?.invoke() }
    }

    fun setClickInviteGuardListen(listener: () -> Unit) {
        onInvite = listener
    }

    fun setClickGuardListen(listener: () -> Unit) {
        onGuard = listener
    }

    fun upData(targetUid: Long, resp: Guard.QueryGuardRelationResp) {
        relation = resp
        visibility = View.VISIBLE
    }
}
