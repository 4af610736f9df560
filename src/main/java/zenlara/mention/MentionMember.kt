package zenlara.mention

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.chat.memberselect.data.MentionType
import com.norvino.zenlara.role.RoleManager

/**
 * <p> @人成员item model。
 *
 */
class MentionMember : MultiItemEntity {

    var memberInfo : FamilySvcAggregation.FamilyMemberInfo? = null
    var selected = false
    var mentionType = MentionType.TYPE_MEMBER
    var displayName: String = ""
    var searchKey: String = ""

    /**
     * The adapter picks the layout from mentionType, so changing mentionType changes how this item
     * is rendered.
     */
    override fun getItemType(): Int {
        return mentionType.type
    }

    /**
     * True only when the role id is strictly greater than the default.
     */
    fun isRoleAboveDefault(): Boolean {
        // Without member info the default role id is used, so the result is false
        val roleId = memberInfo?.groupUserInfo?.roleId ?: RoleManager.getDefaultRoleId()

        return roleId > RoleManager.getDefaultRoleId()
    }
}
