package com.duowan.voice.room.chat.view.viewholder

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.duowan.voice.zeus.ZeusViewModel

/** A nickname in a public screen message, drawn in its colour; a click opens the user's card. */
class ClickNickSpan : ClickableSpan() {
    var uid: Long = 0L

    /** A colour resource. */
    var nickNameColor: Int = 0

    override fun onClick(widget: View) {
        val activity = widget.context as? FragmentActivity ?: return
        if (uid != 0L) ViewModelProvider(activity).get(ZeusViewModel::class.java).showUserDialog(uid)
    }

    override fun updateDrawState(ds: TextPaint) {
        if (nickNameColor != 0) ds.color = ContextCompat.getColor(tv.athena.util.AppContextHolder.appContext, nickNameColor)
        ds.isUnderlineText = false
    }
}
