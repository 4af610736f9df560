package com.norvino.zenlara.api

import android.content.Context

/** Opens the group chat pages. */
interface IGroupNavigationService {
    fun toGroupDetailActivity(context: Context, groupId: String, inviterUid: Long)
}
