/*
 * Shows a themed dialog with a gift icon and description text that closes on any tap of its root
 * layout or outside it, and then runs the callback that the caller registered through
 * setDismissCallBack.
 */
package com.norvino.zenlara.chat.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norvino.zenlara.R
import com.norvino.zenlara.util.AvatarLoader

class GuideOpenBoxDialog(
    context: Context,
    var type: Int = 0,
    themeResId: Int = R.style.groupchat_dialog_bottom_full
):Dialog(context, themeResId){
    init {
        setContentView(R.layout.groupchat_dialog_guide_boxopen)
        setCanceledOnTouchOutside(true)
        findViewById<ConstraintLayout>(R.id.clGuideBoxOpen).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Runs the callback after the base dismiss. setDismissCallBack must be called before the
     * dialog can close, because reading an unset lateinit throws.
     */
    override fun dismiss() {
        super.dismiss()
        dismissListener()
    }

    fun setData(iconUrl:String?,desc:String?) {
        val ivGiftIcon = findViewById<ImageView>(R.id.ivGiftIcon)
        AvatarLoader.load(iconUrl, ivGiftIcon)
        val tvCcontent = findViewById<TextView>(R.id.tvContent)
        tvCcontent.text = desc?:""
    }

    lateinit var dismissListener:()->Unit

    fun setDismissCallBack(block:()->(Unit)) {
        dismissListener = block
    }


}
