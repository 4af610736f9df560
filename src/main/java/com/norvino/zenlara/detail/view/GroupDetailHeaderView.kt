package com.norvino.zenlara.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.R
import com.norvino.zenlara.util.AvatarLoader
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.show

/** The group's head on its detail page: logo, name, intro, family title, and the edit icon for managers. */
class GroupDetailHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.groupchat_view_detail_header, this, true)
    }

    /** Shows the group; a name or intro waiting for review is shown in place of the current one. */
    fun setData(info: FamilySvcAggregation.FamilyInfo) {
        val group = info.groupInfo
        findViewById<TextView>(R.id.tvGroupName).text = group.pendingName.ifEmpty { group.name }
        findViewById<TextView>(R.id.tvGroupIntro).text = group.pendingIntro.ifEmpty { group.intro }
        AvatarLoader.load(group.pendingLogoUrl.ifEmpty { group.logoUrl }, findViewById(R.id.ivGroupLogo))
    }

    fun showEditIcon(show: Boolean) {
        findViewById<ImageView>(R.id.ivGroupEdit).apply { if (show) show() else hide() }
    }

    fun updateFamilyTitle(imageUrl: String) {
        val title = findViewById<ImageView>(R.id.ivFamilyTitle)
        title.show()
        AvatarLoader.load(imageUrl, title, isCircle = false)
    }
}
