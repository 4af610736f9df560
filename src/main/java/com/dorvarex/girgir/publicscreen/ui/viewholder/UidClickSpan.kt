package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.usercard.IUserCard

/** A user's name in a public screen line, drawn in its colour; a click opens the user's card in the room. */
class UidClickSpan : ClickableSpan() {
    var uid: Long = 0L

    /** A colour resource. */
    var color: Int = 0

    override fun onClick(widget: View) {
        if (uid > 0) LiveExitHelper.instance.getApi(IUserCard::class.java)?.showUserCard(uid, 2)
    }

    override fun updateDrawState(ds: TextPaint) {
        if (color != 0) ds.color = ContextCompat.getColor(tv.athena.util.AppContextUtil.getAppContext(), color)
        ds.isUnderlineText = false
    }
}
